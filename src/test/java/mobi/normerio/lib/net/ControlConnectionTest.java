package mobi.normerio.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.client.ArcClientListener;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import mobi.normerio.lib.im.PendingChatMsgDescriptor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StandIns;

/** The SDK start connects through discovery, and a lost connection is made again. */
@RunWith(RobolectricTestRunner.class)
public class ControlConnectionTest {
    private static final String NUMBER = "us#6505550101";
    private static StandIns standIns;
    private final ControlConnection connection = ControlConnection.getInstance();

    @Before
    public void start() throws Exception {
        if (standIns == null) {
            standIns = new StandIns();
        }
        ArcClientListener listener = (ArcClientListener) Proxy.newProxyInstance(
                ArcClientListener.class.getClassLoader(), new Class<?>[] {ArcClientListener.class},
                (proxy, method, args) -> null);
        ArcClient.INSTANCE.start(RuntimeEnvironment.getApplication(), NUMBER, listener, standIns.server());
        // Requiring both a running connection and at least one registration means no test starts
        // before the client has really connected; after 10 seconds the assertion fails instead.
        assertTrue(waitFor(() -> connection.isRunning() && registrations() > 0));
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        standIns.close();
    }

    private static int registrations() {
        return standIns.control.registrations(NUMBER);
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds and returns true on the first success
     * or false on timeout; the check runs before the first sleep, so a condition that already
     * holds returns at once.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A rising count proves a fresh registration happened, which isRunning() alone cannot show
     * because the old connection may still report running.
     */
    private boolean reconnected(int before) throws InterruptedException {
        return waitFor(() -> registrations() > before && connection.isRunning());
    }

    /** The network goes down and comes back, as the platform broadcasts it. */
    private static void networkReturns() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active Wi-Fi network to DISCONNECTED and then to CONNECTED, broadcasting
        // CONNECTIVITY_ACTION after each state so receivers see a drop followed by a return.
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.DISCONNECTED,
                NetworkInfo.State.CONNECTED}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                    ConnectivityManager.TYPE_WIFI, 0, true, state));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Under Robolectric the broadcast is only queued; idling the main looper delivers it
            // before the next state is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startConnectsThroughDiscovery() throws Exception {
        assertTrue(connection.timeConnected > 0);
    }

    @Test
    public void droppedConnectionIsMadeAgain() throws Exception {
        int before = registrations();
        standIns.control.dropAll();
        assertTrue(reconnected(before));

        before = registrations();
        // Even an explicit stop() is expected to be followed by a new registration while discovery
        // still works.
        connection.stop();
        assertTrue(reconnected(before));
    }

    @Test
    public void connectivityChangeRedoesConnection() throws Exception {
        int before = registrations();
        networkReturns();
        assertTrue(reconnected(before));
    }

    @Test
    public void refusedDiscoveryMakesNoConnectionUntilNetworkReturns() throws Exception {
        int before = registrations();
        standIns.http.refuse("upgrade");
        try {
            connection.stop();
            // The two-second wait gives any retry time to happen; the count must still equal the
            // value from before the stop.
            Thread.sleep(2000);
            assertFalse(connection.isRunning());
            assertEquals(before, registrations());
        } finally {
            standIns.http.refuse(null);
        }
        // Only the network-return broadcast, not the passage of time, is expected to bring the
        // connection back.
        networkReturns();
        assertTrue(reconnected(before));
    }

    @Test
    public void discoveryPortsAreTriedInTurn() throws Exception {
        int dead;
        // Binds an ephemeral loopback port and closes the socket right away, leaving a port number
        // that nothing should be listening on.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = gone.getLocalPort();
        }
        try (ServerSocket live = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket socket = new PendingChatMsgDescriptor().parseUploadResponse("success=true\nhost=127.0.0.1\nport="
                        + dead + "\nport=" + live.getLocalPort()).createSocket()) {
            assertEquals(live.getLocalPort(), socket.getPort());
        }
    }
}
