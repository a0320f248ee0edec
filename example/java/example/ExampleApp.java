/*
 * Runs a scripted walk through the SDK inside a Robolectric test, printing every event it
 * receives. The steps run in this order: start the client against StandIns' server, try two
 * sessions, send a chat message to its own number, record and play a voice message from a
 * synthetic microphone tone, then upload that file and download it again. Between steps, pause
 * runs Robolectric's main looper so that work posted to it can run. The listener proxy prints each
 * callback and keeps the upload URL, which the download step reads after its own pause.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talkray.arcvoice.ArcAudioRecorderHandler;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.client.ArcClientListener;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import mobi.normerio.app.ptt.client.SessionStarter;
import mobi.normerio.lib.im.AudioPlayer;
import mobi.normerio.lib.im.AudioRecorder;
import mobi.normerio.lib.im.ChatManager;
import mobi.normerio.lib.im.DirectMediaReceiver;
import mobi.normerio.lib.im.DirectMediaSender;
import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.MessageTypes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import stubs.StandIns;

/**
 * The app's part, as one short example: starts the stand-ins on this machine, starts the SDK
 * against them and uses its features, printing each event that the listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Passed to ArcClient.start, which parses it into the local number; the chat step addresses
     * its message to that parsed number.
     */
    private static final String ME = "us#16505550101";

    /**
     * Written on whatever thread calls the listener's onUploadComplete and read on the test
     * thread, so it needs cross-thread visibility.
     */
    private final AtomicReference<String> uploadedUrl = new AtomicReference<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes StandIns after every step has run and before "done" is
        // printed.
        try (StandIns standIns = new StandIns()) {
            // Must come first: it sets the context, local number and listener that getLocalNumber
            // and every ArcClientCallbacks forward depend on.
            ArcClient.INSTANCE.start(app, ME, printingListener(), standIns.server());
            SessionManager.INSTANCE.setAutoSpeaker(true);
            pause(2000);

            SessionStarter starter = new SessionStarter();
            System.out.println("-- call a number that is not online");
            // Per the printed label, a number that is not online, so this attempt is expected to
            // fail.
            starter.connectBySessionId("us#16505550199");
            pause(2000);
            System.out.println("-- join session 4711, talk, hang up");
            starter.connectToSession("4711");
            pause(3000);
            starter.releaseSession();
            pause(2000);

            System.out.println("-- send a chat message to myself");
            ChatMessage chat = new ChatMessage();
            // The source and the single recipient are the same number, so the message is addressed
            // back to this client.
            chat.source = ArcClient.INSTANCE.getLocalNumber();
            chat.recipients = new mobi.normerio.lib.phone.GlobalizedNumber[] {chat.source};
            ChatMessageWrapper message = new ChatMessageWrapper(chat);
            message.setMsgId(1);
            message.setPriority(MessageTypes.TEXT);
            message.setMessage("hello");
            ChatManager.INSTANCE.sendMessage(message);
            pause(2000);

            System.out.println("-- record and play a voice message (the microphone: a tone, 20 ms a read)");
            // Replaces the microphone for Robolectric's AudioRecord. Each read sleeps 20 ms, then
            // fills size samples with a 440 Hz sine at amplitude 8000, sampled at 8 kHz. For
            // example, i=2 gives 8000·sin(0.691) ≈ 5099. The phase restarts at i=0 on every read.
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupted read reports 0 samples. AudioLevel.readFrame throws only
                        // when read is negative, while LegacyAudioPipeline.readFrame treats 0 as a
                        // failure.
                        return 0;
                    }
                    for (int i = 0; i < size; i++) {
                        data[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
                    }
                    return size;
                }
            });
            String voice = new File(app.getCacheDir(), "voice.ilbc").getPath();
            AudioRecorder.startRecording2("us#16505550199", voice, printingHandler());
            // About 1500 / 20 = 75 microphone reads happen before recording stops.
            pause(1500);
            AudioRecorder.stopRecording();
            // Plays back the file just recorded, and the handler prints whether it finished.
            AudioPlayer.play(voice, printingHandler());
            pause(2500);

            System.out.println("-- upload the voice message and download it again");
            // The upload runs on its own thread, and its result comes back through the listener's
            // onUploadComplete, which fills uploadedUrl.
            new Thread(new DirectMediaSender(voice)).start();
            pause(3000);
            String copy = new File(app.getCacheDir(), "voice-copy.ilbc").getPath();
            // Reads the URL stored during the 3000 ms pause above, so the upload must have
            // completed within that time.
            new Thread(new DirectMediaReceiver(uploadedUrl.get(), copy, MessageTypes.VOICE_SPEEX)).start();
            pause(3000);
        }
        System.out.println("-- done");
    }

    private ArcClientListener printingListener() {
        // One handler serves every ArcClientListener method. It returns null, which fits because
        // every method of that interface is void.
        return (ArcClientListener) Proxy.newProxyInstance(ArcClientListener.class.getClassLoader(),
                new Class<?>[] {ArcClientListener.class}, (proxy, method, args) -> {
                    // args[0] is the url, since onUploadComplete takes (url, path).
                    if (method.getName().equals("onUploadComplete")) {
                        uploadedUrl.set((String) args[0]);
                    }
                    // Proxy passes a null args array for methods without parameters, such as
                    // onPeerJoined, so only the name is printed.
                    System.out.println("event: " + method.getName()
                            + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                });
    }

    private static ArcAudioRecorderHandler printingHandler() {
        return new ArcAudioRecorderHandler() {
            public void onAudioRecordingStartSuccess(String path) {
                System.out.println("recorder: started " + path);
            }

            public void onAudioRecordingFailed(String path, ArcError error) {
                System.out.println("recorder: failed " + path + " " + error);
            }

            public void onAudioPlaybackFinished(String path, boolean playedFully) {
                System.out.println("player: finished " + path + " fully=" + playedFully);
            }

            public void onAudioPlaybackFailed(String path, ArcError error) {
                System.out.println("player: failed " + path + " " + error);
            }
        };
    }

    /** Waits while the app's main looper runs what the SDK posts to it. */
    private static void pause(long millis) throws InterruptedException {
        // Loops until a wall-clock deadline. Each pass advances the paused main looper's clock by
        // 20 ms and runs what is due, then sleeps 20 ms of real time so background threads
        // progress. A 2000 ms pause is therefore at most about 100 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
