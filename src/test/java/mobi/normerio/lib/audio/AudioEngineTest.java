/*
 * Checks the audio pipeline under Robolectric. The factory picks either the engine or a legacy
 * iLBC pipeline from the device build, and the engine paces its frame reads and writes. The
 * latency dialog changes the latency that new engines report, and the model string decides the
 * sample rate and latency. setUp gives the client singleton the application context before each
 * test. tearDown puts the static latency back to 230 so a value set through the dialog cannot leak
 * into later tests.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talkray.arcvoice.client.ArcClient;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {

    @Before
    public void setUp() {
        ArcClient.INSTANCE.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        LatencyDialog.audioLatency = 230;
    }

    @Test
    public void engineStreamsPacedDeviceFrames() {
        AudioPipeline engine = TalkrayAudio.createCodec();
        assertTrue(engine instanceof AudioEngine);
        assertTrue(engine.isOpus());
        engine.start();
        byte[] ilbc = new byte[5000], opus = new byte[5000];
        long start = System.nanoTime();
        // A read returns the frame length in bytes, and 38 is the size of one 20 ms iLBC frame.
        assertEquals(38, engine.readFrame(ilbc));
        for (int i = 0; i < 4; i++) {
            assertEquals(161, engine.writeFrame(opus));
        }
        // The timer starts before the read, so the read plus four writes must take at least 80 ms
        // together. That is 20 ms per frame, which shows the calls block at device pace instead of
        // returning at once.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 80);
        short[] pcm = new short[160];
        IlbcCodec.decodeFrame(ilbc, pcm, AudioPipeline.USE_ILBC);
        // Decoding the captured frame must give a sample above 5000 in magnitude, which shows the
        // frame is not silence.
        assertTrue(max(pcm) > 5000);
        engine.writeToBuffer(ilbc, 1);
        engine.playBuffer(opus, 161, 2);
        engine.stop();
    }

    /**
     * Returns the largest absolute sample and starts at 0, so an empty array gives 0; each short
     * widens to int first, so the absolute value of -32768 is 32768 without overflow.
     */
    private static int max(short[] pcm) {
        int m = 0;
        for (short s : pcm) m = Math.max(m, Math.abs(s));
        return m;
    }

    @Test
    public void amazonDeviceGetsLegacyIlbcPipeline() {
        // This manufacturer string makes createCodec return the legacy pipeline instead of the
        // engine.
        ShadowBuild.setManufacturer("Amazon");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                // Every captured sample is the constant 1000, so the decoded playback can be
                // checked at its first and last sample.
                Arrays.fill(a, off, off + n, (short) 1000);
                return n;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to any AudioTrack, in order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        AudioPipeline pipeline = TalkrayAudio.createCodec();
        assertTrue(pipeline instanceof LegacyAudioPipeline);
        assertFalse(pipeline.isOpus());
        pipeline.start();
        byte[] frame = new byte[5000];
        assertEquals(38, pipeline.readFrame(frame));
        pipeline.writeToBuffer(frame, 7);
        pipeline.stop();
        short[] pcm = new short[160];
        ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        // One 38-byte frame decodes to 160 samples, which is 320 little-endian bytes.
        assertEquals(320, played.size());
        assertEquals(1000, pcm[0]);
        assertEquals(1000, pcm[159]);
    }

    @Test
    public void latencyDialogMovesEngineLatency() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 230 is the starting latency, the same value tearDown restores.
        assertEquals(230, new AudioEngine().getLatencyOffset());
        LatencyDialog.show(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
        ((SeekBar) layout.getChildAt(0)).setProgress(12);
        // Progress 12 is shown as 120, ten times the seek bar value, and a newly built engine then
        // reports 120 as its latency.
        assertEquals("120", ((TextView) layout.getChildAt(1)).getText().toString());
        assertEquals(120, new AudioEngine().getLatencyOffset());
    }

    private static void assertModel(String model, int rate, int latency) {
        ShadowBuild.setModel(model);
        // The model string is the assertion message, so a failure names the row that broke.
        assertEquals(model, rate, TalkrayAudio.getSampleRate());
        assertEquals(model, latency, new AudioEngine().getLatencyOffset());
    }

    @Test
    public void sampleRateAndLatencyFollowModel() {
        // Each row pins one model string to a rate and a latency, and some rows differ from the
        // defaults in only one of the two.
        assertModel("gt-i9505", 48000, 230);
        assertModel("GT-N7100", 48000, 230);
        assertModel("GT-I9308", 44100, 230);
        assertModel("Pixel 9", 8000, 230);
        assertModel("Nexus 5", 48000, 50);
        assertModel("Nexus 5X", 8000, 340);
        assertModel("Galaxy Nexus", 44100, 50);
        assertModel("Nexus 10", 44100, 50);
        assertModel("MI 4W", 8000, 120);
    }
}
