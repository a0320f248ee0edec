package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import mobi.normerio.lib.im.PendingChatMsgDescriptor;

/**
 * Opens the control socket that the discovery answer names (see PendingChatMsgDescriptor.parseUploadResponse).
 */
public final class SocketFactory {
    private static final int CONNECT_TIMEOUT = 10000;

    private boolean success;
    private String reason;
    private String host;
    private final List<Integer> ports = new ArrayList<Integer>();

    public SocketFactory(PendingChatMsgDescriptor descriptor) {
    }

    public void setSuccess(String success) {
        this.success = Boolean.parseBoolean(success);
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void addPort(String port) {
        ports.add(Integer.parseInt(port));
    }

    /**
     * Connects to the first port that answers; null when the server turned this client away.
     */
    public Socket createSocket() throws IOException {
        if (!success) {
            return null;
        }
        IOException failure = new IOException("No control port for " + host);
        for (int port : ports) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                return socket;
            } catch (IOException e) {
                socket.close();
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * The voice socket sends to the relay and to the peer with explicit addresses, so it stays unconnected.
     */
    public static DatagramSocket createDatagramSocket(String host, int port) throws SocketException {
        return new DatagramSocket();
    }
}
