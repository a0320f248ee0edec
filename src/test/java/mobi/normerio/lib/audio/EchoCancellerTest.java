/*
 * Checks two static echo-canceller holders, EchoCanceller and NativeEchoCanceller, against
 * Robolectric's effect registry. Availability turns on once an AEC descriptor is registered.
 * Enabling then attaches a canceler to an AudioRecord, and a release or a second enable releases
 * the canceler held before. Each holder keeps its current canceler in a static myEc field that the
 * tests read directly.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioEffect;

@RunWith(RobolectricTestRunner.class)
public class EchoCancellerTest {
    private AudioRecord recorder;

    @Before
    public void setUp() {
        // A 3200-byte buffer at 8000 Hz mono 16-bit holds 1600 samples, which is 200 ms.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200);
    }

    @Test
    public void cancellersEnableOnRecorder() {
        // No descriptor has been registered yet, so no canceler is reported as available.
        assertFalse(EchoCanceller.isEchoCancelerAvailable());
        // The descriptor's type is the standard AEC type. Its implementation UUID is random,
        // because the test depends on the type alone.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "AEC", "device"));
        assertTrue(EchoCanceller.isEchoCancelerAvailable());
        assertTrue(NativeEchoCanceller.isAvailable());
        assertTrue(EchoCanceller.enableEchoCanceller(recorder));
        assertTrue(NativeEchoCanceller.enableEchoCancel(recorder));
        EchoCanceller.releaseEchoCanceller();
        NativeEchoCanceller.releaseEchoCancel();
        // A released AudioEffect throws IllegalStateException on use, which is how the test tells
        // that each held canceler was released.
        assertThrows(IllegalStateException.class, EchoCanceller.myEc::getEnabled);
        assertThrows(IllegalStateException.class, NativeEchoCanceller.myEc::getEnabled);
    }

    @Test
    public void enablingAgainReleasesTheEarlierCanceller() {
        EchoCanceller.enableEchoCanceller(recorder);
        NativeEchoCanceller.enableEchoCancel(recorder);
        AcousticEchoCanceler first = EchoCanceller.myEc, nativeFirst = NativeEchoCanceller.myEc;
        assertTrue(EchoCanceller.enableEchoCanceller(recorder));
        assertTrue(NativeEchoCanceller.enableEchoCancel(recorder));
        // The second enable must release the cancelers from the first one rather than leave them
        // attached.
        assertThrows(IllegalStateException.class, first::getEnabled);
        assertThrows(IllegalStateException.class, nativeFirst::getEnabled);
        assertTrue(EchoCanceller.myEc.getEnabled());
    }
}
