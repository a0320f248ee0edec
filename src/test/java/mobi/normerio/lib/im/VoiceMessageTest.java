/*
 * Checks recording and playback of voice messages under Robolectric. The recorder is fed a
 * synthetic microphone, and every byte written to audio tracks is captured. The handler turns each
 * callback into a string in events, which awaitEvent polls for while idling the main looper so
 * posted callbacks run. writeFrames uses the same iLBC codec to build the expected file and
 * playback bytes, so results compare byte for byte. tearDown stops any recording and waits for the
 * recorder's static keepRunning flag to drop so tests do not overlap.
 */
package mobi.normerio.lib.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talkray.arcvoice.ArcAudioRecorderHandler;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClient;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mobi.normerio.lib.audio.AudioPipeline;
import mobi.normerio.lib.audio.IlbcCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Recording and playing voice messages (AudioRecorder, AudioPlayer, AudioLevel). */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Total samples the fake microphone has produced, used to work out how many frames were
     * recorded.
     */
    private final AtomicInteger samplesFed = new AtomicInteger();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    private final ArcAudioRecorderHandler handler = new ArcAudioRecorderHandler() {
        public void onAudioRecordingStartSuccess(String path) { events.add("start " + path); }
        public void onAudioRecordingFailed(String path, ArcError error) { events.add(path + " " + error); }
        public void onAudioPlaybackFailed(String path, ArcError error) { events.add(path + " " + error); }
        public void onAudioPlaybackFinished(String path, boolean full) {
            // Appends " off main" when the callback runs off the main looper, so the expected
            // strings also check the thread.
            events.add("finished " + path + " " + full + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }
    };

    private static short sample(int t) {
        // A 440 Hz tone with amplitude 8000 at 8000 Hz sampling.
        return (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
    }

    @Before
    public void setUp() {
        ArcClient.INSTANCE.context = RuntimeEnvironment.getApplication();
        // The microphone: a 440 Hz tone, 160 samples every 20 ms like a device.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Sleeping 20 ms per read paces the source like a device that delivers 160 samples
                // every 20 ms.
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                // getAndAdd gives each read the next stretch of the tone, so the signal continues
                // across reads and recordings.
                int t = samplesFed.getAndAdd(size);
                for (int i = 0; i < size; i++) data[offset + i] = sample(t + i);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
    }

    @After
    public void tearDown() {
        AudioRecorder.stopRecording();
        await(() -> !AudioFileRecorder.keepRunning);
    }

    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails after five seconds and lists the events seen, to show what did arrive.
            if (System.currentTimeMillis() > end) fail("timed out; events " + events);
            // Runs the tasks posted to the main looper so that callbacks delivered there reach the
            // handler.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
    }

    private void awaitEvent(String event) {
        await(() -> events.contains(event));
    }

    /** Writes the tone as iLBC frames; returns what playing them at full volume writes to the track. */
    private byte[] writeFrames(File file, int count) throws Exception {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (FileOutputStream out = new FileOutputStream(file)) {
            short[] frame = new short[160];
            byte[] ilbc = new byte[38];
            for (int f = 0; f < count; f++) {
                for (int i = 0; i < 160; i++) frame[i] = sample(f * 160 + i);
                // Each frame is encoded and then decoded, so the returned PCM is what the decoder
                // gives rather than the raw tone.
                IlbcCodec.encodeFrame(frame, AudioPipeline.USE_ILBC, ilbc, 160);
                out.write(ilbc);
                IlbcCodec.decodeFrame(ilbc, frame, 38);
                // Little-endian order, low byte then high byte; write keeps only the low 8 bits of
                // its int.
                for (short s : frame) { pcm.write(s); pcm.write(s >> 8); }
            }
        }
        return pcm.toByteArray();
    }

    @Test
    public void recordsToFileAndPreview() throws Exception {
        String path = tmp.getRoot() + "/voice.ilbc", preview = tmp.getRoot() + "/preview.pcm";
        AudioFileRecorder withPreview = new AudioFileRecorder(tmp.getRoot() + "/first.ilbc", preview, handler);
        withPreview.startRecording();
        await(() -> samplesFed.get() >= 160 * 5);
        withPreview.stopRecording();
        await(() -> !AudioFileRecorder.keepRunning);
        ByteBuffer pcm16k = ByteBuffer.wrap(Files.readAllBytes(Paths.get(preview))).order(ByteOrder.LITTLE_ENDIAN);
        // Each recorded 160-sample frame adds 640 preview bytes, which is 320 samples. Every even
        // sample, found every 4 bytes, equals the raw tone exactly.
        assertEquals(640 * (samplesFed.get() / 160), pcm16k.capacity());
        for (int i = 0; i < 160; i++) assertEquals(sample(i), pcm16k.getShort(4 * i));

        // Reset so the frame counts below refer to the second recording alone.
        samplesFed.set(0);
        AudioRecorder.startRecording2("us#4155550100", path, handler);
        awaitEvent("start " + path);
        await(() -> samplesFed.get() >= 160 * 50);
        // 0.17 is the tone's RMS relative to full scale: 8000 divided by the square root of 2 is
        // about 5657, and 5657 over 32768 is about 0.17.
        assertEquals(0.17, AudioRecorder.getCurrentRecordingVolume(), 0.01);
        AudioRecorder.stopRecording();
        await(() -> !AudioFileRecorder.keepRunning);

        // Whole frames fed, by integer division; the file must equal those frames encoded in
        // order.
        int frames = samplesFed.get() / 160;
        File expected = tmp.newFile("expected.ilbc");
        writeFrames(expected, frames);
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(Paths.get(path)));
        // At 20 ms per frame; for example, 52 frames give 1040 ms, which truncates to 1 second.
        assertEquals(frames * 20 / 1000, AudioRecorder.getDurationSeconds(new File(path)));
    }

    @Test
    public void recordingFailuresAreReported() throws Exception {
        String path = tmp.getRoot() + "/voice.ilbc";
        AudioRecorder.startRecording2("us#4155550100", path, handler);
        // A second start during a recording is refused. The failure callback carries the first
        // recording's path, not the new one.
        AudioRecorder.startRecording2("us#4155550100", tmp.getRoot() + "/other.ilbc", handler);
        awaitEvent(path + " AUDIO_MESSAGE_ALREADY_RECORDING");
        awaitEvent("start " + path);
        AudioRecorder.stopRecording();
        await(() -> !AudioFileRecorder.keepRunning);

        // A path whose directory does not exist yields INVALID_FILE.
        String unwritable = tmp.getRoot() + "/no/such/dir/voice.ilbc";
        AudioRecorder.startRecording2("us#4155550100", unwritable, handler);
        awaitEvent(unwritable + " INVALID_FILE");
        await(() -> !AudioFileRecorder.keepRunning);
    }

    @Test
    public void playsFileToItsEnd() throws Exception {
        File file = tmp.newFile("voice.ilbc");
        byte[] expected = writeFrames(file, 10);
        // Ensures the decoded tone is not all zero, so the comparison below cannot pass on
        // silence.
        assertFalse(Arrays.equals(new byte[expected.length], expected));
        // The volume is set through a static method, so it is set here explicitly rather than left
        // as another test may have left it.
        AudioPlayer.setVolume(1.0);
        AudioPlayer.play(file.getPath(), handler);
        // true marks playback that reached the end of the file. The missing " off main" suffix
        // shows the callback ran on the main looper.
        awaitEvent("finished " + file.getPath() + " true");
        assertArrayEquals(expected, played.toByteArray());
    }

    @Test
    public void stopEndsPlaybackEarly() throws Exception {
        File file = tmp.newFile("voice.ilbc");
        writeFrames(file, 10);
        // This listener stops playback at the first write, so exactly one frame of 320 bytes is
        // played and the finish flag is false.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> AudioPlayer.stop());
        AudioPlayer.play(file.getPath(), handler);
        awaitEvent("finished " + file.getPath() + " false");
        assertEquals(320, played.size());
    }

    @Test
    public void setVolumeClampsToZeroAndOne() throws Exception {
        File file = tmp.newFile("voice.ilbc");
        byte[] expected = writeFrames(file, 2);
        // -0.5 clamps to 0, so the track gets zero bytes of the full length; 3.0 clamps to 1 and
        // matches full volume.
        AudioPlayer.setVolume(-0.5);
        AudioPlayer.play(file.getPath(), handler);
        awaitEvent("finished " + file.getPath() + " true");
        assertArrayEquals(new byte[expected.length], played.toByteArray());

        events.clear();
        played.reset();
        AudioPlayer.setVolume(3.0);
        AudioPlayer.play(file.getPath(), handler);
        awaitEvent("finished " + file.getPath() + " true");
        assertArrayEquals(expected, played.toByteArray());
    }

    @Test
    public void playbackFailuresAreReported() {
        AudioPlayer.play(null, handler);
        // A null path is reported at once, before any polling, while a missing file is reported
        // later.
        assertTrue(events.contains("null INVALID_FILE"));
        String missing = tmp.getRoot() + "/missing.ilbc";
        AudioPlayer.play(missing, handler);
        awaitEvent(missing + " RECORDING_PLAYBACK_FAILURE");
    }
}
