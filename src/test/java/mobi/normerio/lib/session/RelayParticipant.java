package mobi.normerio.lib.session;

import com.talkray.arcvoice.client.ArcClientListener;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import mobi.normerio.lib.audio.NativeAudio;
import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.wire.data.AudioAmrNbFrame;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.global.ControlFrames;
import mobi.raltetec.wire.control.ControlMessages;

/** For tests: another participant of a session on the relay, played by a bare UDP socket; and the waits the session tests share. */
public final class RelayParticipant implements Closeable {
    /**
     * Public so tests can send hand-built packets from this socket and read its local port.
     */
    public final DatagramSocket socket;
    private final int sessionId;
    private final InetSocketAddress relay;

    public RelayParticipant(int sessionId, int relayPort) throws IOException {
        this.sessionId = sessionId;
        relay = new InetSocketAddress(InetAddress.getLoopbackAddress(), relayPort);
        // Port 0 makes the system pick a free port on the loopback interface.
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Bounds each blocking receive to 50 ms, so receive overshoots its deadline by at most
        // about that much.
        socket.setSoTimeout(50);
    }

    public void heartbeat() throws IOException {
        WireFrame beat = ControlFrames.createHeartbeat();
        // The copy is cut to the frame's total size. Writing the session id into its first four
        // bytes does not touch the array of the frame returned by createHeartbeat.
        byte[] frame = Arrays.copyOf(beat.getFrameBytes(), beat.getTotalSize());
        WireFrame.writeInt(frame, 0, sessionId);
        socket.send(new DatagramPacket(frame, frame.length, relay));
    }

    /** An opus frame (the native stand-in's 161 bytes) with the given sequence number. */
    public void audio(int sequence) throws IOException {
        // Payload is 161 zero bytes. The sequence number is narrowed to short, so values above
        // 32767 wrap.
        WireFrame f = new AudioAmrNbFrame(sessionId, WireFrame.FrameType.DATA_AUDIO_OPUS, (short) sequence,
                new byte[161], 0, (short) 161);
        // Sends only the first getTotalSize bytes of the backing array.
        socket.send(new DatagramPacket(f.getFrameBytes(), f.getTotalSize(), relay));
    }

    public void hangup() throws IOException {
        // The message sent is a ServerMessage with no fields set, packed by PacketCodec for this
        // session id.
        DatagramPacket p = PacketCodec.buildPacket(sessionId, ControlMessages.ServerMessage.getDefaultInstance());
        p.setSocketAddress(relay);
        socket.send(p);
    }

    /** The next frame that matches, or null after millis. */
    public DatagramPacket receive(Predicate<DatagramPacket> which, long millis) throws IOException {
        // Frames that fail the predicate are dropped, not kept for a later call. A timeout just
        // rechecks the deadline.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // A fresh buffer per attempt keeps a returned packet's data from being overwritten by
            // later receives.
            DatagramPacket p = new DatagramPacket(new byte[WireFrame.MAX_FRAME_SIZE], WireFrame.MAX_FRAME_SIZE);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            }
            if (which.test(p)) {
                return p;
            }
        }
        return null;
    }

    /** Frames played by this process's audio device in the current call. */
    public static int played() {
        return new NativeAudio().setMobileConfig((short) 0, (short) 0, 1);
    }

    /** The relay's message in a control frame, or null for other frames. */
    public static ControlMessages.ServerMessage serverMessage(DatagramPacket p) throws IOException {
        // Non-control frames return null before any decoding.
        if (!WireFrame.isControlSession(p.getData())) {
            return null;
        }
        // The payload begins after the fixed header and runs to the received length. It is decoded
        // through PacketCodec before protobuf parses it, and a parse failure surfaces as an
        // IOException.
        return ControlMessages.ServerMessage.parseFrom(new DecodingInputStream(PacketCodec.INSTANCE,
                new ByteArrayInputStream(p.getData(), WireFrame.HEADER_SIZE, p.getLength() - WireFrame.HEADER_SIZE)));
    }

    /** A listener that queues the name of each event. */
    public static ArcClientListener listener(BlockingQueue<String> events) {
        // Every call on the proxy queues only the method name; the arguments are dropped.
        return (ArcClientListener) Proxy.newProxyInstance(ArcClientListener.class.getClassLoader(),
                new Class<?>[] {ArcClientListener.class}, (proxy, method, args) -> events.add(method.getName()));
    }

    /** Takes events until the named one, for at most millis. */
    public static boolean heard(BlockingQueue<String> events, String event, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Each poll waits only for the time left, and other events taken on the way are
            // discarded. A null from a timed-out poll never equals the event name, so the loop
            // ends at the deadline.
            if (event.equals(events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rechecks every 20 ms. The final check after the loop counts a condition that became true
     * during the last sleep.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        // Lets tests use try-with-resources, so the socket is freed even when an assertion fails.
        socket.close();
    }
}
