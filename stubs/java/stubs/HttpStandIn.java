// Stand-in for the service's HTTP side: it replaces the discovery server (which names the control
// server's host and port) and the cloud file store that media uploads and downloads use.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.raltetec.global.AppConfig;

/** HTTP on 127.0.0.1 at a free port: GET DISCOVERY_SERVER_URL, and PUT/GET /files/KEY. */
public final class HttpStandIn implements Closeable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile int controlPort;
    private volatile String refusal;

    public HttpStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(AppConfig.DISCOVERY_SERVER_URL, this::discover);
        server.createContext("/files/", this::file);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL under which /files/KEY is stored. */
    public String filesUrl() {
        return "http://127.0.0.1:" + getPort() + "/files/";
    }

    public void setControlPort(int port) {
        controlPort = port;
    }

    /** A reason makes discovery answer success=false; null answers with the control server again. */
    public void refuse(String reason) {
        refusal = reason;
    }

    private void discover(HttpExchange ex) throws IOException {
        String reason = refusal;
        String body = reason != null
                ? AppConfig.DISCOVERY_SUCCESS_KEY + "=false\n" + AppConfig.DISCOVERY_REASON_KEY + "=" + reason
                : AppConfig.DISCOVERY_SUCCESS_KEY + "=true\n" + AppConfig.DISCOVERY_HOST_KEY + "=127.0.0.1\n"
                        + AppConfig.DISCOVERY_PORT_KEY + "=" + controlPort;
        reply(ex, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/files/".length());
        if ("PUT".equals(ex.getRequestMethod())) {
            files.put(key, ex.getRequestBody().readAllBytes());
            reply(ex, 200, null);
        } else if ("GET".equals(ex.getRequestMethod())) {
            byte[] body = files.get(key);
            reply(ex, body == null ? 404 : 200, body);
        } else {
            reply(ex, 405, null);
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
