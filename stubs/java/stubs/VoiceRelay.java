// Stand-in for the service's voice relay (UDP): it replaces the server that the session response
// names, which joins the participants of a session id, forwards their audio frames and tells them
// who is in the session and where to reach the peer directly.
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * UDP on 127.0.0.1 at a free port. A heartbeat (the control payload in an AMR-NB frame) adds its
 * sender to the frame's session; a control frame from a participant is its hangup. Audio frames
 * (iLBC, opus) go to the session's other participants. On each change every participant gets a
 * Roster; while there are exactly two, each heartbeat is answered with the other's address.
 */
public final class VoiceRelay implements Closeable {
    private static final short HEARTBEAT = 0x40;

    private final DatagramSocket socket;
    private final Map<Integer, Set<SocketAddress>> sessions = new HashMap<>();

    public VoiceRelay(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "VoiceRelay");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[WireFrame.MAX_FRAME_SIZE];
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        while (!socket.isClosed()) {
            try {
                in.setLength(buf.length);
                socket.receive(in);
                if (in.getLength() >= WireFrame.HEADER_SIZE) {
                    handle(WireFrame.readSessionId(buf), in.getSocketAddress(), buf, in.getLength());
                }
            } catch (IOException e) {
                // closed, or a send failed: go on while open
            }
        }
    }

    private void handle(int sessionId, SocketAddress from, byte[] frame, int length) throws IOException {
        Set<SocketAddress> members = sessions.computeIfAbsent(sessionId, k -> new LinkedHashSet<>());
        if (WireFrame.readType(frame) == HEARTBEAT) {
            boolean joined = members.add(from);
            if (joined) {
                sendRosters(sessionId, members);
            }
            if (members.size() == 2) {
                List<SocketAddress> two = new ArrayList<>(members);
                for (int i = 0; i < 2; i++) {
                    if (joined || two.get(i).equals(from)) {
                        send(sessionId, peerAddress((InetSocketAddress) two.get(1 - i)), two.get(i));
                    }
                }
            }
        } else if (WireFrame.isControlSession(frame)) {
            if (members.remove(from)) {
                sendRosters(sessionId, members);
            }
        } else if ((WireFrame.isAudioIlbc(frame) || WireFrame.isAudioOpus(frame)) && members.contains(from)) {
            for (SocketAddress m : members) {
                if (!m.equals(from)) {
                    socket.send(new DatagramPacket(frame, length, m));
                }
            }
        }
    }

    private void sendRosters(int sessionId, Set<SocketAddress> members) throws IOException {
        ControlMessages.Roster.Builder roster = ControlMessages.Roster.newBuilder()
                .setActiveCount(members.size())
                .setSessionInfo(ControlMessages.SessionInfo.newBuilder().setSessionId(sessionId).setPendingCount(0));
        List<SocketAddress> all = new ArrayList<>(members);
        for (int i = 0; i < all.size(); i++) {
            roster.addAudioSources(ControlMessages.AudioSource.newBuilder().setId(i + 1)
                    .setAddress(hostAndPort(all.get(i))));
        }
        ControlMessages.ServerMessage msg = ControlMessages.ServerMessage.newBuilder().setRoster(roster).build();
        for (SocketAddress m : all) {
            send(sessionId, msg, m);
        }
    }

    private static ControlMessages.ServerMessage peerAddress(InetSocketAddress peer) {
        return ControlMessages.ServerMessage.newBuilder().setPeerAddress(ControlMessages.PeerAddress.newBuilder()
                .setHost(peer.getAddress().getHostAddress()).setPort(peer.getPort())).build();
    }

    private static String hostAndPort(SocketAddress a) {
        InetSocketAddress i = (InetSocketAddress) a;
        return i.getAddress().getHostAddress() + ":" + i.getPort();
    }

    private void send(int sessionId, ControlMessages.ServerMessage msg, SocketAddress to) throws IOException {
        DatagramPacket p = PacketCodec.buildPacket(sessionId, msg);
        p.setSocketAddress(to);
        socket.send(p);
    }
}
