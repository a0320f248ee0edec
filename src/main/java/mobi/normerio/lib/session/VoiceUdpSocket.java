/*
 * Holds the process-wide UDP socket together with the resolved server and peer endpoints.
 * setServer has to run before openSocket, because openSocket hands the stored host and port to
 * SocketFactory. Every method is synchronized, so sends from different threads and a reopen do not
 * interleave. send and sendToPeer quietly do nothing when there is no socket, or no peer for
 * sendToPeer.
 */
package mobi.normerio.lib.session;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import android.util.Log;

import lombok.SneakyThrows;
import mobi.normerio.lib.net.SocketFactory;

public enum VoiceUdpSocket {
    INSTANCE;

    private static final String TAG = "VoiceUdpSocket";

    private InetAddress serverAddress;
    private String host;
    private int port;

    private InetAddress peerAddress;
    private String peerHost;
    private int peerPort;

    private DatagramSocket socket;

    public synchronized void  setServer(String host, int port) throws UnknownHostException {
        this.host = host;
        this.port = port;
        serverAddress = InetAddress.getByName(this.host);
    }

    public synchronized void  setPeer(String host, int port) throws UnknownHostException {
        // A null host is ignored. Lookup happens only when the host or port differs from the
        // current peer.
        if (host != null && !(host.equals(peerHost) && port == peerPort)){
            this.peerHost = host;
            this.peerPort = port;
            peerAddress = InetAddress.getByName(this.peerHost);
        }
    }

    /**
     * Callers receive outside this lock, so a blocking receive does not hold up sends.
     */
    public synchronized DatagramSocket getSocket() {
        return socket;
    }

    public synchronized void send(DatagramPacket packet) throws IOException{
        if (socket != null) {
            packet.setAddress(serverAddress);
            packet.setPort(port);
            socket.send(packet);
        }
    }

    public synchronized void sendToPeer(DatagramPacket packet) throws IOException{
        if (socket != null && peerHost != null) {
            packet.setAddress(peerAddress);
            packet.setPort(peerPort);
            socket.send(packet);
        }
    }


    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
                // Setting the field to null makes later sends no-ops until openSocket runs again.
                socket = null;
            } catch (Exception e) {
                Log.e(TAG, "Exception while closing udp socket " + e.getMessage());
            }
        }
    }

    /**
     * Checked exceptions from socket creation propagate undeclared. The short receive timeout lets
     * the player loop check running and the connectivity counter regularly.
     */
    @SneakyThrows
    public synchronized void openSocket() {
        close();
        socket = SocketFactory.createDatagramSocket(this.host, this.port);
        socket.setReceiveBufferSize(100000);
        socket.setSendBufferSize(100000);
        socket.setSoTimeout(SessionTask.PLAYER_UDP_SOCK_SO_TIMEOUT);
    }


}
