/*
 * Starts the turnserver child process, STUN only, on a free loopback UDP port and waits until that
 * port is taken. It then points StunClient's static host and port at it. One test checks the
 * mapped address for a loopback socket. The other points the client at a port nobody serves and
 * checks that discovery gives up quickly.
 */
package mobi.normerio.lib.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Asks coturn's turnserver, started here on a free loopback port, for the mapped address. */
public class StunClientTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static Process turnserver;
    private static int port;

    @BeforeClass
    public static void startStunServer() throws Exception {
        // freePort binds port 0 and releases it, so the port is free when chosen but is not held
        // for turnserver.
        port = freePort();
        // Listens only on the loopback address and port. TCP, TLS, DTLS and the CLI are off, and
        // all output and logs go to /dev/null.
        turnserver = new ProcessBuilder("turnserver", "-n", "-S", "-L", LOOPBACK.getHostAddress(),
                "-p", String.valueOf(port), "--no-tcp", "--no-tls", "--no-dtls", "--no-cli",
                "--no-stdout-log", "--log-file", "/dev/null")
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // Every 20 ms, tries to bind the same port. A BindException means turnserver holds it; a
        // successful bind means not yet, so the probe is closed and the loop retries. It fails if
        // the process has died or 5 s have passed.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            assertTrue("turnserver exited", turnserver.isAlive());
            assertTrue("turnserver not listening", System.currentTimeMillis() < end);
            try (DatagramSocket probe = new DatagramSocket(new InetSocketAddress(LOOPBACK, port))) {
                continue;
            } catch (BindException listening) {
                break;
            }
        }
    }

    @AfterClass
    public static void stopStunServer() {
        if (turnserver != null) {
            turnserver.destroy();
        }
    }

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
            return s.getLocalPort();
        }
    }

    @Test
    public void discoversTheSocketsMappedAddress() {
        StunClient.stunHost = LOOPBACK.getHostAddress();
        StunClient.stunPort = port;
        StunClient client = new StunClient();
        try (DatagramSocket socket = client.discoverMappedAddress()) {
            assertNotNull(socket);
            // On loopback the server sees the socket's own address, so the mapped address must
            // equal the local one.
            assertEquals(new InetSocketAddress(LOOPBACK, socket.getLocalPort()), client.getMappedAddress());
        }
    }

    @Test
    public void unansweredRequestGivesNoSocketAndKeepsTheEarlierAddress() throws Exception {
        StunClient.stunHost = LOOPBACK.getHostAddress();
        StunClient.stunPort = port;
        StunClient client = new StunClient();
        client.discoverMappedAddress().close();
        InetSocketAddress earlier = client.getMappedAddress();
        // A port just released with nothing listening, so the request goes unanswered.
        StunClient.stunPort = freePort();
        long start = System.currentTimeMillis();
        assertNull(client.discoverMappedAddress());
        // The unanswered request must be abandoned in under 3 s, and the address from the earlier
        // success must stay in place.
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(earlier, client.getMappedAddress());
    }
}
