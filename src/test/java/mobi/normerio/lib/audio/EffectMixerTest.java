/*
 * Checks EffectMixer against the hold-music asset. exportRawFile writes the music as iLBC frames
 * to external storage, and mixInto adds the music to PCM sample by sample, starting again at the
 * beginning of the music after its end. holdMusic reads the first 16000 little-endian samples of
 * the asset as the reference for both tests.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectMixerTest {

    private static short[] holdMusic() throws Exception {
        // 32000 bytes make 16000 16-bit samples, and readFully throws if the asset is shorter.
        byte[] pcm = new byte[32000];
        new DataInputStream(AudioAssets.getInstance().openHoldMusic()).readFully(pcm);
        short[] s = new short[16000];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    @Test
    public void exportsHoldMusicAsIlbcFrames() throws Exception {
        new EffectMixer().exportRawFile();
        byte[] file = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "PleaseHold.raw").toPath());
        // 100 frames of 38 bytes, which is 16000 samples at 160 per frame.
        assertEquals(100 * 38, file.length);
        short[] music = holdMusic();
        byte[] frame = new byte[38];
        // Encodes the hundredth slice, samples 15840 to 15999, and compares it with the last 38
        // bytes of the file.
        IlbcCodec.encodeFrame(Arrays.copyOfRange(music, 99 * 160, 100 * 160), AudioPipeline.USE_ILBC, frame, 160);
        assertArrayEquals(frame, Arrays.copyOfRange(file, 99 * 38, 100 * 38));
    }

    @Test
    public void mixAddsSourceAndLoopsAtItsEnd() throws Exception {
        EffectMixer mixer = new EffectMixer();
        mixer.loadSource();
        // The input runs 50 samples past the music's 16000, so index 16000 must pick up music[0]
        // again.
        short[] in = new short[16000 + 50];
        Arrays.fill(in, (short) 100);
        mixer.mixInto(in);
        short[] music = holdMusic();
        for (int i = 0; i < in.length; i++) {
            assertEquals(100 + music[i % 16000], in[i]);
        }
    }
}
