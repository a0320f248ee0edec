/*
 * Wraps the platform AcousticEchoCanceler (API 16+) through one static instance that every caller
 * shares. enableEchoCancel attaches a new canceller to a recorder's audio session and releases any
 * earlier one first, and releaseEchoCancel frees the current one. The instance fields only hold
 * descriptive values.
 */
package mobi.normerio.lib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;

@TargetApi(16)
public final class NativeEchoCanceller {
    private static final String TAG = "NativeEchoCancel";

    static AcousticEchoCanceler myEc = null;

    String label;
    String description;
    int sampleRate;
    private int bufferSize;
    int channels;

    NativeEchoCanceller(String label, String description, int sampleRate, int channels, int bufferSize) {
        this.label = label;
        this.description = description;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public NativeEchoCanceller() {
    }

    public static boolean isAvailable() {
        // True when the device offers a platform echo canceller at all.
        if (AcousticEchoCanceler.isAvailable())
            return true;
        else
            return false;
    }

    public static boolean enableEchoCancel(AudioRecord rec) {
        boolean status = false;
        if (myEc != null)
            myEc.release();
        // create() returns null when no canceller can be attached, and the method then reports
        // false.
        myEc = AcousticEchoCanceler.create(rec.getAudioSessionId());
        if (myEc != null) {
            myEc.setEnabled(true);
            // Reports what the effect says after the enable request, so the result is true only if
            // enabling actually took effect.
            status = myEc.getEnabled();
        }
        return status;
    }

    public static void releaseEchoCancel() {
        if (myEc != null) {
            myEc.release();
        }
    }

}
