/*
 * serve runs on the thread that opened the socket. It registers the local number, publishes the
 * transport, then loops: it dispatches each packet read, sends a ping on each empty read, and
 * throws once nothing has been heard for CLIENT_CONTROL_TIMEOUT ms. Sends from other threads go
 * through the volatile transport and are dropped while it is null. Session responses go to the
 * single waiter stored by the most recent request.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import com.talkray.arcvoice.client.ArcClient;

import mobi.normerio.app.ptt.client.PttControl;
import mobi.normerio.app.ptt.client.SessionWaiter;
import mobi.normerio.lib.im.ChatManager;
import mobi.normerio.lib.im.UrlManager;
import mobi.normerio.lib.net.transport.CodecException;
import mobi.normerio.lib.net.transport.MessageCodec;
import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.net.transport.ProtoBufTransport;
import mobi.normerio.lib.wire.control.AudioStatus;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatroomMessage;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.DeviceRegistration;
import mobi.normerio.lib.wire.control.PingMsg;
import mobi.normerio.lib.wire.control.RecordBatch;
import mobi.normerio.lib.wire.control.SessionReqMsg;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.raltetec.global.AppConfig;
import mobi.raltetec.wire.control.ControlMessages.Packet;

/**
 * The control connection to the server: sends what its callers ask and hands each incoming packet on.
 * ServerSocketThread opens the socket; serve runs on that thread until the connection drops.
 */
public final class ControlConnection implements PttControl {
    private static final ControlConnection INSTANCE = new ControlConnection();

    /**
     * Stamped once registration has been written for the current connection.
     */
    public volatile long timeConnected;
    /**
     * Non-null only while serve's loop runs; the finally block clears it.
     */
    private volatile ProtoBufTransport transport;
    /**
     * Each request replaces the stored waiter, so a response always goes to the latest one.
     */
    private volatile SessionWaiter waiter;
    /**
     * Touched only on the serve thread, so it needs no synchronization.
     */
    private int pings;

    public static ControlConnection getInstance() {
        return INSTANCE;
    }

    void serve(Socket socket) throws IOException {
        ProtoBufTransport t = new ProtoBufTransport(socket, null, AppConfig.CLIENT_CONTROL_KEEP_ALIVE);
        try {
            t.initStreams(PacketCodec.INSTANCE);
            DeviceRegistration registration = new DeviceRegistration();
            registration.address = ArcClient.INSTANCE.getLocalNumber();
            t.writeMessage(registration);
            // Published only after registration is written, so no other thread's message can go
            // out before it.
            transport = t;
            timeConnected = System.currentTimeMillis();
            long lastHeard = timeConnected;
            while (true) {
                // A null result counts as no packet, which leads to the ping and timeout checks
                // below.
                Packet packet = t.readProto();
                long now = System.currentTimeMillis();
                if (packet != null) {
                    lastHeard = now;
                    onPacket(packet);
                } else if (now - lastHeard >= AppConfig.CLIENT_CONTROL_TIMEOUT) {
                    throw new SocketTimeoutException("Control connection silent");
                } else {
                    // Ping numbers run 1, 2, 3… for the life of this object, not per connection.
                    t.writeMessage(new PingMsg(++pings));
                }
            }
        } finally {
            // Cleared before shutDown, so concurrent senders stop using this transport as early as
            // possible.
            transport = null;
            t.shutDown();
        }
    }

    private void onPacket(Packet packet) {
        // Checks session response, then ack, then address; anything else except a ping is decoded
        // as a control message, and pings are ignored.
        if (packet.hasSessionResponse()) {
            SessionWaiter w = waiter;
            if (w != null) {
                w.onResponse(packet.getSessionResponse());
            }
        } else if (packet.hasAck()) {
            ChatManager.INSTANCE.handleAck(packet.getAck());
        } else if (packet.hasAddress()) {
            ChatManager.INSTANCE.handleAddress(packet.getAddress());
        } else if (!packet.hasPing()) {
            ControlMessage msg;
            try {
                msg = MessageCodec.fromPacket(packet);
            } catch (CodecException e) {
                // A packet that fails to decode is dropped and the connection carries on.
                return;
            }
            if (msg instanceof ChatMessage) {
                ChatManager.INSTANCE.onMessage(new ChatMessageWrapper((ChatMessage) msg));
            } else if (msg instanceof ChatroomMessage) {
                ChatManager.INSTANCE.onMessage(new ChatMessageWrapper((ChatroomMessage) msg));
            } else if (msg instanceof RecordBatch) {
                UrlManager.INSTANCE.addUrls((RecordBatch) msg);
            }
        }
    }

    /**
     * Dropped when not connected; a waiter then gets no response.
     */
    public void send(ControlMessage msg) {
        // A local copy, so the null check and the write use the same transport even if serve
        // clears the field meanwhile.
        ProtoBufTransport t = transport;
        if (t != null) {
            try {
                t.writeMessage(msg);
            } catch (IOException e) {
                // A failed write shuts the transport down instead of throwing, so the caller is
                // never told.
                t.shutDown();
            }
        }
    }

    public void sendControlMessage(ControlMessage msg) {
        send(msg);
    }

    public void sendCallRequest(SessionRequest msg, SessionWaiter waiter) {
        // The waiter is stored before sending, so a fast response already finds it.
        this.waiter = waiter;
        send(msg);
    }

    public void sendCallMessage(SessionReqMsg msg, SessionWaiter waiter) {
        this.waiter = waiter;
        send(msg);
    }

    @Override
    public void sendRequest(SessionRequest msg, SessionWaiter waiter) {
        sendCallRequest(msg, waiter);
    }

    public void sendStartTalk() {
        sendTalk(true);
    }

    public void sendStopTalk() {
        sendTalk(false);
    }

    private void sendTalk(boolean speaking) {
        AudioStatus status = new AudioStatus();
        status.speaking = speaking;
        send(status);
    }

    /**
     * Drops the connection; ServerSocketThread's pool makes it again.
     */
    @Override
    public void stop() {
        // Reads the field once and shuts that transport down; serve's finally block is what clears
        // the field.
        ProtoBufTransport t = transport;
        if (t != null) {
            t.shutDown();
        }
    }

    @Override
    public boolean isRunning() {
        return transport != null;
    }

    /**
     * A socket made on the old network may be dead: it is dropped and made again.
     */
    public void onConnectivityChanged() {
        // Works the same as stop.
        stop();
    }
}
