package mobi.normerio.lib.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.talkray.arcvoice.client.ArcClient;

import mobi.normerio.lib.im.PendingChatMsgDescriptor;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.raltetec.global.AppConfig;

/**
 * One try at the control connection, run by PersistentConnectionThreadPool: discovery, then the
 * connection until it drops. A drop or failure ends in an exception, on which the pool's thread
 * starts the next try; a discovery answer with success=false ends it quietly (no connection until
 * connectivity changes).
 */
public final class ServerSocketThread implements Runnable {
    private static final int RETRY_PAUSE = 1000;
    private static final int HTTP_TIMEOUT = 10000;

    private final ControlConnection connection;

    public ServerSocketThread(ControlConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            Socket socket = new PendingChatMsgDescriptor().parseUploadResponse(discover()).createSocket();
            if (socket == null) {
                return;
            }
            connection.serve(socket);
        } catch (Exception e) {
            // dropped or unreachable: tried again below
        }
        try {
            Thread.sleep(RETRY_PAUSE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new IllegalStateException("Control connection lost");
    }

    private static String discover() throws IOException {
        URL url = new URL("http://" + ArcClient.INSTANCE.getServerHost() + ":"
                + ArcClient.INSTANCE.getDiscoveryPort() + AppConfig.DISCOVERY_SERVER_URL + "?"
                + AppConfig.CLIENT_VERSION + "=" + ControlMessage.PROTOCOL_VERSION);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setConnectTimeout(HTTP_TIMEOUT);
        http.setReadTimeout(HTTP_TIMEOUT);
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            http.disconnect();
        }
    }
}
