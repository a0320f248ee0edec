package mobi.normerio.lib.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog for setting the audio latency.
 */
public final class LatencyDialog {
    /**
     * Starts at 230 ms. Once the bar moves, the value is always a multiple of 10 between 0 and
     * 490.
     */
    public static int audioLatency = 200 + 30;


	/**
	 * Shows a dialog with a seek bar that sets the audio latency in steps of 10.
	 * @param context
	 */
	public static void show(Context context) {
		final SeekBar latencyBar = new SeekBar(context);
		
		// 49 steps of 10 give a range of 0 to 490 ms.
		latencyBar.setMax(49);
		// Set before the listener is attached, so it neither overwrites audioLatency nor changes
		// the text; the bar starts at the stored latency.
		latencyBar.setProgress(audioLatency / 10);
		
		latencyBar.setVisibility(View.VISIBLE);
		latencyBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Text view for current value.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set Latency");
        builder.setMessage("...");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView latencyText = new TextView(context);
        latencyText.setText(Integer.toString(audioLatency));
        latencyText.setPadding(10, 10, 10, 10); // in pixels (left, top, right, bottom)
        layout.addView(latencyBar);
        layout.addView(latencyText);
        builder.setView(layout);
		latencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int latency = progress * 10;
				
				latencyText.setText(Integer.toString((latency)));
				// Applied on every change, including while dragging. Closing the dialog keeps the
				// last value.
				audioLatency = latency;
			}
		});
        builder.show();
	}
	

}
