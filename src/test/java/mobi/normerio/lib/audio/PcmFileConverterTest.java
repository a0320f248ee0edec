/*
 * Checks the conversion of iLBC voice files into 16-bit PCM. AudioFileSender converts either in
 * the background through submit or directly through run. PcmFileConverter and
 * AudioEngine.FrameFileConverter convert synchronously and must produce identical bytes. ilbcTone
 * builds inputs by encoding a 100 Hz tone frame by frame, and samples reads an output back as
 * little-endian shorts. Each 38-byte frame becomes 640 output bytes, which is 320 samples from 160
 * decoded ones.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PcmFileConverterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An iLBC file of a 100 Hz tone, frames coded by IlbcCodec; tail bytes are appended. */
    private File ilbcTone(int frames, int tail) throws Exception {
        // Makes room for the whole frames plus the tail bytes, which stay zero and form a partial
        // frame.
        byte[] file = new byte[frames * 38 + tail];
        short[] pcm = new short[160];
        byte[] frame = new byte[38];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < 160; i++) pcm[i] = tone(f * 160 + i);
            IlbcCodec.encodeFrame(pcm, AudioPipeline.USE_ILBC, frame, 38);
            System.arraycopy(frame, 0, file, f * 38, 38);
        }
        File in = tmp.newFile();
        Files.write(in.toPath(), file);
        return in;
    }

    private static short tone(int i) {
        // The amplitude is 10000, and at 100 Hz with 8000 Hz sampling one cycle spans 80 samples.
        return (short) (10000 * Math.sin(2 * Math.PI * 100 * i / 8000));
    }

    private static short[] samples(File f) throws Exception {
        short[] s = new short[(int) f.length() / 2];
        ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    @Test
    public void senderTurnsVoiceMessageIntoPcm() throws Exception {
        File in = ilbcTone(3, 0), out = new File(tmp.getRoot(), "out.pcm");
        new AudioFileSender(in.getPath(), out.getPath()).submit();
        // submit returns at once, so the test polls for up to five seconds until the 1920 bytes of
        // three frames appear.
        long end = System.currentTimeMillis() + 5000;
        while (out.length() < 3 * 640 && System.currentTimeMillis() < end) Thread.sleep(10);
        short[] s = samples(out);
        assertEquals(3 * 320, s.length);
        for (int i = 0; i < 480; i++) {
            // Odd output samples carry the decoded tone within 1000 of the input. Each even sample
            // is the integer mean of its odd neighbours, with 0 before the first; for example, at
            // i=1 s[2] must equal (s[1]+s[3])/2.
            assertEquals(tone(i), s[2 * i + 1], 1000);
            short prev = i == 0 ? 0 : s[2 * i - 1];
            assertEquals((prev + s[2 * i + 1]) / 2, s[2 * i]);
        }
    }

    @Test
    public void partialLastFrameIsDroppedAndBothConvertersAgree() throws Exception {
        File in = ilbcTone(2, 20), a = tmp.newFile(), b = tmp.newFile();
        // The 20 trailing bytes are less than a frame, so only 2 frames are converted, and 0
        // signals success.
        assertEquals(0, PcmFileConverter.convertIlbcFile(in.getPath(), a.getPath()));
        assertEquals(0, AudioEngine.FrameFileConverter.convertIlbcFile(in.getPath(), b.getPath()));
        assertEquals(2 * 640, a.length());
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        String missing = new File(tmp.getRoot(), "none").getPath();
        // A missing input gives -1 from both converters.
        assertEquals(-1, PcmFileConverter.convertIlbcFile(missing, a.getPath()));
        assertEquals(-1, AudioEngine.FrameFileConverter.convertIlbcFile(missing, b.getPath()));
    }

    @Test
    public void senderConvertsUpToThirtySecondsOnly() throws Exception {
        File longIn = tmp.newFile(), in = tmp.newFile(), out = new File(tmp.getRoot(), "o");
        // 31 seconds at 50 frames per second and 38 bytes per frame. The frames are all zero, and
        // the 30-second case shows such frames are still converted.
        Files.write(longIn.toPath(), new byte[31 * 50 * 38]);
        new AudioFileSender(longIn.getPath(), out.getPath()).run();
        // Past 30 seconds the sender writes no output file at all.
        assertFalse(out.exists());
        Files.write(in.toPath(), new byte[30 * 50 * 38]);
        new AudioFileSender(in.getPath(), out.getPath()).run();
        assertTrue(out.exists());
        // 1500 frames times 640 bytes.
        assertEquals(30 * 50 * 640, out.length());
    }
}
