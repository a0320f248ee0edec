// Stand-in for the service's control server (the TCP endpoint that discovery names): it replaces the
// server that registers users, sets up sessions on the voice relay, relays chat messages, answers
// presence requests and vends upload URLs. It speaks the SDK's own Packet protocol.
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.lib.net.transport.MessageCodec;
import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.net.transport.ProtoBufTransport;
import mobi.raltetec.wire.control.ControlMessages;
import mobi.raltetec.wire.control.ControlMessages.Packet;

/**
 * TCP on 127.0.0.1 at a free port. Users are known by their registered number without its sub id.
 * A call to numbers that are all registered is accepted; calls among the same numbers share one
 * session id, so two users calling each other meet on the relay. A join names a session id.
 * A chat message is relayed to each recipient, and the sender is acked when all of them got it.
 */
public final class ControlServer implements Closeable {
    private record Client(ProtoBufTransport transport, ControlMessages.Number address) { }

    private final ServerSocket server;
    private final String relayHost;
    private final int relayPort;
    private final String filesUrl;
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, Integer> registrations = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Set<ProtoBufTransport> open = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ids = new AtomicInteger(1000);

    /** Sessions are set up on the relay at relayHost:relayPort; upload URLs are filesUrl + key. */
    public ControlServer(String relayHost, int relayPort, String filesUrl) throws IOException {
        this.relayHost = relayHost;
        this.relayPort = relayPort;
        this.filesUrl = filesUrl;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** How many times a number ("cc#number") has registered. */
    public int registrations(String address) {
        return registrations.getOrDefault(address, 0);
    }

    /** Drops every client connection. */
    public void dropAll() {
        for (ProtoBufTransport t : open) {
            t.shutDown();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        dropAll();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "ControlServer");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String key(ControlMessages.Number n) {
        return MessageCodec.toGlobalizedNumber(n).withoutSubId().toString();
    }

    private void serve(Socket socket) {
        ProtoBufTransport t = new ProtoBufTransport(socket, null, 0);
        t.initStreams(PacketCodec.INSTANCE);
        open.add(t);
        Client me = null;
        try {
            while (true) {
                Packet p = t.readProto();
                if (p.hasRegistration()) {
                    me = new Client(t, p.getRegistration().getAddress());
                    clients.put(key(me.address()), me);
                    registrations.merge(key(me.address()), 1, Integer::sum);
                } else if (p.hasPing()) {
                    send(t, p);
                } else if (p.hasCallRequest()) {
                    send(t, Packet.newBuilder().setSessionResponse(call(p.getCallRequest())).build());
                } else if (p.hasJoinRequest()) {
                    send(t, Packet.newBuilder().setSessionResponse(join(p.getJoinRequest())).build());
                } else if (p.hasChat() || p.hasChatroom()) {
                    relay(t, p, p.hasChat() ? p.getChat() : p.getChatroom());
                } else if (p.hasPresence()) {
                    Client to = clients.get(key(p.getPresence().getDestination()));
                    if (to != null) {
                        send(t, Packet.newBuilder().setAddress(ControlMessages.AddressMessage.newBuilder()
                                .setMsgId(p.getPresence().getMsgId()).setAddress(to.address())).build());
                    }
                } else if (p.hasUrlRequest()) {
                    send(t, Packet.newBuilder().setUrlBatch(urls(p.getUrlRequest().getCount())).build());
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            open.remove(t);
            if (me != null) {
                clients.remove(key(me.address()), me);
            }
            t.shutDown();
        }
    }

    private ControlMessages.SessionResponse call(ControlMessages.CallRequest r) {
        List<String> members = new ArrayList<>();
        for (ControlMessages.Number n : r.getDestinationsList()) {
            if (!clients.containsKey(key(n))) {
                return refused();
            }
            members.add(key(n));
        }
        if (members.isEmpty()) {
            return refused();
        }
        members.add(key(r.getSource()));
        Collections.sort(members);
        return accepted(sessions.computeIfAbsent(String.join(",", members), k -> ids.incrementAndGet()));
    }

    private ControlMessages.SessionResponse join(ControlMessages.JoinRequest r) {
        try {
            return accepted(Integer.parseInt(r.getChatroomId()));
        } catch (NumberFormatException e) {
            return refused();
        }
    }

    private ControlMessages.SessionResponse accepted(int sessionId) {
        return ControlMessages.SessionResponse.newBuilder().setSessionId(sessionId).setProceed(true)
                .setServerAddress(relayHost).setDestPort(relayPort).build();
    }

    private static ControlMessages.SessionResponse refused() {
        return ControlMessages.SessionResponse.newBuilder().setProceed(false).build();
    }

    private void relay(ProtoBufTransport from, Packet p, ControlMessages.Chat chat) {
        int delivered = 0;
        for (ControlMessages.Number n : chat.getRecipientsList()) {
            Client to = clients.get(key(n));
            if (to != null && send(to.transport(), p)) {
                delivered++;
            }
        }
        if (delivered > 0 && delivered == chat.getRecipientsCount()) {
            send(from, Packet.newBuilder().setAck(ControlMessages.AckMessage.newBuilder()
                    .setMsgId(chat.getMsgId())).build());
        }
    }

    private ControlMessages.UrlBatch urls(int count) {
        ControlMessages.UrlBatch.Builder batch = ControlMessages.UrlBatch.newBuilder().setComplete(true);
        for (int i = 0; i < count; i++) {
            String key = "file" + ids.incrementAndGet();
            batch.addRecords(ControlMessages.UrlRecord.newBuilder()
                    .setUrl(filesUrl + key).setBucket(filesUrl + key).setKey(key));
        }
        return batch.build();
    }

    private static boolean send(ProtoBufTransport t, Packet p) {
        synchronized (t) {
            try {
                t.writeProto(p);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
