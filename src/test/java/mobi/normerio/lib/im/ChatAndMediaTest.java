package mobi.normerio.lib.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.client.ArcClientListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.PersistentConnectionThreadPool;
import mobi.normerio.lib.system.BackgroundExecutor;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.testing.PeerPhone;
import mobi.raltetec.wire.control.ControlMessages;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HttpStandIn;
import stubs.StandIns;

/** Chat messages and acks, incoming dispatch, address checks, media upload and download. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndMediaTest {
    /**
     * The local address carries sub id a and the peer's carries b; registration is checked on the
     * number with the sub id removed.
     */
    private static final String ME = "us#6505550141:a";
    private static final String PEER = "us#6505550142:b";
    private static StandIns standIns;
    private static PeerPhone peer;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Copy-on-write, so callbacks on background threads can append while await iterates.
     */
    private final List<List<Object>> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Built once and reused, so later tests find registrations made by earlier ones. stop sets
        // it back to null for the next class.
        if (standIns == null) {
            standIns = new StandIns();
            peer = new PeerPhone(PEER, standIns.server());
        }
        ArcClientListener listener = (ArcClientListener) Proxy.newProxyInstance(
                ArcClientListener.class.getClassLoader(), new Class<?>[] {ArcClientListener.class},
                (proxy, method, args) -> {
                    // Each event is the method name followed by its arguments, which await and the
                    // tests match by prefix or by index.
                    List<Object> e = new ArrayList<>(List.of(method.getName()));
                    e.addAll(args == null ? List.of() : Arrays.asList(args));
                    events.add(e);
                    return null;
                });
        ArcClient.INSTANCE.start(RuntimeEnvironment.getApplication(), ME, listener, standIns.server());
        // Only a test that finds the number unregistered has to wait here.
        if (!registered(ME)) {
            PersistentConnectionThreadPool.INSTANCE.checkConnection();
            // Up to 500 polls of 20 ms, ten seconds in all, for both registration and a running
            // control connection.
            for (int i = 0; i < 500 && !(registered(ME) && ControlConnection.getInstance().isRunning()); i++) {
                Thread.sleep(20);
            }
            // upload URLs left from other servers
            while (UrlManager.INSTANCE.takeUrlWithin(0) != null) { }
        }
        assertTrue(registered(ME) && ControlConnection.getInstance().isRunning());
    }

    @AfterClass
    public static void stop() throws Exception {
        peer.close();
        standIns.close();
        standIns = null;
    }

    private static boolean registered(String number) {
        return standIns.control.registrations(GlobalizedNumber.parse(number).withoutSubId().toString()) > 0;
    }

    /** Waits for an event of the app's listener that begins with want; the paused clock runs meanwhile. */
    private List<Object> await(Object... want) throws InterruptedException {
        // Scans all events each round for up to 20 seconds and returns null on timeout, so callers
        // assert the result is not null.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            for (List<Object> e : events) {
                // want only has to match the start of an event. For example, ("onUploadFailed",
                // null, X) matches an event with those three elements and ignores anything after
                // them.
                if (e.size() >= want.length && e.subList(0, want.length).equals(Arrays.asList(want))) {
                    return e;
                }
            }
            // Each round moves the paused clock forward one second, so timers scheduled on it can
            // fire.
            SystemClock.sleep(1000);
            Thread.sleep(20);
        }
        return null;
    }

    private static ChatMessageWrapper chat(int msgId, int type, String... to) {
        ChatMessage msg = new ChatMessage();
        msg.recipients = new GlobalizedNumber[to.length];
        for (int i = 0; i < to.length; i++) {
            // Recipients are stored without their sub id.
            msg.recipients[i] = GlobalizedNumber.parse(to[i]).withoutSubId();
        }
        ChatMessageWrapper w = new ChatMessageWrapper(msg);
        w.setMsgId(msgId);
        w.setSender(ArcClient.INSTANCE.getLocalNumber());
        // The type code goes in the priority field; MessageTypesTest names these codes, for
        // example 0 as text and 11 as voice.
        w.setPriority(type);
        // The thread id is built from msgId, which lets the peer's log be matched on it, as with
        // thread7001.
        w.setThreadId("thread" + msgId);
        return w;
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the contents repeatable for a given size.
        new Random(size).nextBytes(data);
        return Files.write(tmp.getRoot().toPath().resolve(name), data).toFile();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Runs the ack timer that the last sendMessage scheduled, as if UNACK_RETRY had passed. */
    private static void fireAckTimer() throws Exception {
        // Reads BackgroundExecutor's private static executor by reflection to reach its queued
        // tasks.
        Field f = BackgroundExecutor.class.getDeclaredField("executor");
        f.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) f.get(null);
        Runnable timer = null;
        long delay = -1;
        // The queued task with the longest remaining delay is taken as the ack timer. Its delay
        // must lie within 5 seconds below UNACK_RETRY, which shows it was just scheduled for that
        // period.
        for (Runnable r : executor.getQueue()) {
            long d = ((ScheduledFuture<?>) r).getDelay(TimeUnit.MILLISECONDS);
            if (d > delay) {
                delay = d;
                timer = r;
            }
        }
        assertTrue(delay > ChatManager.UNACK_RETRY - 5000 && delay <= ChatManager.UNACK_RETRY);
        // Removing the task before running it keeps it from firing a second time when the clock
        // advances.
        executor.remove(timer);
        timer.run();
    }

    private static ControlMessages.AckMessage ack(int msgId) {
        return ControlMessages.AckMessage.newBuilder().setMsgId(msgId).build();
    }

    @Test
    public void textMessageReachesThePeerAndIsAcked() throws Exception {
        assertTrue(waitRegistered(PEER));
        ChatMessageWrapper msg = chat(7001, 0, PEER);
        ChatManager.INSTANCE.sendMessage(msg);
        // The peer's log line starts with the thread id, which shows the message arrived there.
        assertNotNull(peer.await("onMediaStart [deviceType:thread7001", 10000));
        assertNotNull(await("onMessageAcked", msg));
        // A timeout after the ack must not report the message as failed.
        ChatManager.INSTANCE.onAckTimeout(7001);
        assertTrue(events.stream().noneMatch(e -> e.get(0).equals("onMessageFailed")));
    }

    /**
     * Allows up to 1500 polls of 20 ms, 30 seconds, for the peer to register.
     */
    private boolean waitRegistered(String number) throws InterruptedException {
        for (int i = 0; i < 1500 && !registered(number); i++) {
            Thread.sleep(20);
        }
        return registered(number);
    }

    @Test
    public void unackedMessageTimesOutAndLateOrUnknownAcksAreDropped() throws Exception {
        // No device for this number registers in these tests, so only the timer can end the send.
        ChatMessageWrapper msg = chat(7002, 0, "us#6505550149");
        ChatManager.INSTANCE.sendMessage(msg);
        fireAckTimer();
        assertNotNull(await("onMessageFailed", msg, ArcError.TIMEOUT));
        // Both an ack after the timeout and an ack for an id never sent are dropped, so no
        // onMessageAcked appears.
        ChatManager.INSTANCE.handleAck(ack(7002));
        ChatManager.INSTANCE.handleAck(ack(7999));
        assertTrue(events.stream().noneMatch(e -> e.get(0).equals("onMessageAcked")));
    }

    @Test
    public void groupMessageAsksForPresenceAndAnotherDeviceIsAMismatch() throws Exception {
        assertTrue(waitRegistered(PEER));
        // Addressed both to the peer and to this device's own number.
        ChatMessageWrapper msg = chat(7003, 0, PEER, ME);
        ChatManager.INSTANCE.sendMessage(msg);
        assertNotNull(await("onMessageAcked", msg));
        // The peer reports a mismatch for 7003 that names this device's full address with its sub
        // id, and it gets no media start within half a second.
        assertNotNull(peer.await("onAddressMismatch [7003, us#6505550141:a]", 10000));
        assertNull(peer.await("onMediaStart", 500));

        ControlMessages.AddressMessage.Builder address = ControlMessages.AddressMessage.newBuilder().setMsgId(7004);
        // An address equal to the local number with its sub id raises no mismatch. The same number
        // without the sub id does, and the listener gets the msg id and the parsed number.
        ChatManager.INSTANCE.handleAddress(address.setAddress(number("6505550141:a")).build());
        assertTrue(events.stream().noneMatch(e -> e.get(0).equals("onAddressMismatch")));
        ChatManager.INSTANCE.handleAddress(address.setAddress(number("6505550141")).build());
        assertEquals(List.of("onAddressMismatch", 7004, GlobalizedNumber.parse("us#6505550141")),
                events.get(events.size() - 1));
    }

    private static ControlMessages.Number number(String n) {
        return ControlMessages.Number.newBuilder().setCountry("us").setNumber(n).build();
    }

    @Test
    public void incomingMessagesAreDispatchedByType() throws Exception {
        // The msg id is 7100 plus the type, so ids stay distinct. The seven messages must yield
        // exactly four listener events, in the order asserted below.
        int[] types = {0, 20, 30, 1000, -1, 11, 10};
        for (int type : types) {
            ChatManager.INSTANCE.onMessage(chat(7100 + type, type, ME));
        }
        List<String> names = new ArrayList<>();
        events.forEach(e -> names.add((String) e.get(0)));
        assertEquals(List.of("onMediaStart", "onMediaError", "onMediaProgress", "onMediaEnd"), names);
    }

    @Test
    public void mediaMessageIsUploadedSentAndDownloadedByThePeer() throws Exception {
        assertTrue(waitRegistered(PEER));
        File voice = file("voice.ogg", 3800);
        File preview = file("preview.png", 700);
        MediaMessage holder = new MediaMessage(false);
        holder.packet = chat(7005, 11, PEER);
        holder.localPath = voice.getPath();
        // remoteUrl is given a local file path. The fetch below shows it ends up uploaded as the
        // packet's nickname URL.
        holder.remoteUrl = preview.getPath();
        // Runs on the test thread rather than on a background one.
        new MediaSender(new PendingChatMsgDescriptor(holder)).run();

        assertNotNull(await("onMessageAcked", holder.packet));
        ChatMessageWrapper sent = holder.packet;
        assertTrue(sent.getUrl().endsWith("/" + sent.getAvatar()));
        assertTrue(sent.getNickname().endsWith("/" + sent.getLabel()));
        assertEquals(3800, sent.getCount());
        assertEquals(700, sent.getOffset());
        File fetched = new File(tmp.getRoot(), "preview.back");
        // The nickname holds a download URL for the preview, since fetching it returns the
        // preview's bytes.
        assertTrue(S3FileTransfer.downloadFile(sent.getNickname(), fetched.getPath()));
        assertArrayEquals(read(preview.getPath()), read(fetched.getPath()));

        String downloaded = peer.await("onMediaDownloaded", 10000);
        assertNotNull(downloaded);
        // The peer's log line ends with ", <path>]", so the path lies between the last comma-space
        // and the closing bracket.
        String path = downloaded.substring(downloaded.lastIndexOf(", ") + 2, downloaded.length() - 1);
        assertArrayEquals(read(voice.getPath()), read(path));
    }

    @Test
    public void uploadedFileIsDownloadedBackForEachMediaType() throws Exception {
        File voice = file("voice.amr", 1900);
        new DirectMediaSender(voice.getPath()).run();
        // Element 1 of the event is the uploaded URL.
        String url = (String) await("onUploadComplete").get(1);
        String[] callbacks = {"onVoiceDownloaded", "onImageDownloaded", "onVideoDownloaded"};
        // Type codes 11, 20 and 30 choose the voice, image and video download callbacks.
        int[] types = {11, 20, 30};
        for (int i = 0; i < types.length; i++) {
            String path = new File(tmp.getRoot(), "back" + i).getPath();
            new DirectMediaReceiver(url, path, types[i]).run();
            assertEquals(List.of(callbacks[i], url, path), events.get(events.size() - 1));
            assertArrayEquals(read(voice.getPath()), read(path));
        }
    }

    @Test
    public void transfersFailWithTheirCause() throws Exception {
        String missing = new File(tmp.getRoot(), "missing.ogg").getPath();
        // A 60000-byte voice file draws AUDIO_MESSAGE_TOO_LARGE.
        String tooLong = file("long.amr", 60000).getPath();
        MediaMessage holder = new MediaMessage(false);
        holder.packet = chat(7006, 11, PEER);
        holder.localPath = file("voice.ogg", 380).getPath();
        holder.remoteUrl = missing;
        String unknownUrl = standIns.http.filesUrl() + "no-such-file";
        String badPath = new File(tmp.getRoot(), "no-dir/file").getPath();
        HttpStandIn down = new HttpStandIn();
        String downUrl = down.filesUrl() + "file";
        // Closing this server right after taking its URL leaves nothing listening there, so
        // downloads from it fail with ConnectException.
        down.close();
        new DirectMediaSender(holder.localPath).run();
        String url = (String) await("onUploadComplete").get(1);

        // All eight tasks run at once on their own threads. await matches each failure by its
        // arguments, so their order does not matter.
        for (Runnable r : new Runnable[] {new DirectMediaSender(null), new DirectMediaSender(tooLong),
                new DirectMediaSender(missing), new MediaSender(new PendingChatMsgDescriptor(holder)),
                new DirectMediaReceiver(null, badPath, 11), new DirectMediaReceiver(url, badPath, 20),
                new DirectMediaReceiver(unknownUrl, badPath, 30), new DirectMediaReceiver(downUrl, badPath, 10)}) {
            new Thread(r).start();
        }
        assertNotNull(await("onUploadFailed", null, ArcError.INVALID_FILE));
        assertNotNull(await("onUploadFailed", tooLong, ArcError.AUDIO_MESSAGE_TOO_LARGE));
        assertNotNull(await("onVoiceDownloadFailed", null, badPath, ArcError.INVALID_URL));
        assertNotNull(await("onImageDownloadFailed", url, badPath, ArcError.INVALID_FILE));
        // Element 4 is the cause: null for an unknown file on a live server, and the connection
        // exception for the closed one.
        assertNull(await("onVideoDownloadFailed", unknownUrl, badPath, ArcError.DOWNLOAD_FAILURE).get(4));
        assertTrue(await("onVoiceDownloadFailed", downUrl, badPath, ArcError.DOWNLOAD_FAILURE).get(4)
                instanceof java.net.ConnectException);
        // The media send fails on its missing preview path, which is reported both as an upload
        // failure and as a failed message.
        assertNotNull(await("onUploadFailed", missing, ArcError.UPLOAD_FAILURE));
        assertNotNull(await("onMessageFailed", holder.packet, ArcError.UPLOAD_FAILURE));
    }
}
