package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.client.ArcClientListener;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mobi.normerio.lib.audio.NativeAudio;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.serverproxy.PersistentConnectionThreadPool;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.testing.PeerPhone;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** J2-J4 as the app starts them: calls through the stand-ins, the second phone in its own process. */
@RunWith(RobolectricTestRunner.class)
public class SessionStarterTest {
    private static final String ME = "us#6505550131";
    private static final String PEER = "us#6505550132";
    private static StandIns standIns;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final SessionStarter starter = new SessionStarter();

    @Before
    public void start() throws Exception {
        if (standIns == null) {
            standIns = new StandIns();
        }
        ArcClientListener listener = (ArcClientListener) Proxy.newProxyInstance(
                ArcClientListener.class.getClassLoader(), new Class<?>[] {ArcClientListener.class},
                (proxy, method, args) -> events.add(method.getName()));
        ArcClient.INSTANCE.start(RuntimeEnvironment.getApplication(), ME, listener, standIns.server());
        if (standIns.control.registrations(ME) == 0) {
            ControlConnection.getInstance().stop();
        }
        assertTrue(waitFor(() -> standIns.control.registrations(ME) > 0
                && ControlConnection.getInstance().isRunning(), 10000));
        SessionManager.INSTANCE.setAutoSpeaker(true);
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        standIns.close();
        standIns = null;
    }

    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private boolean heard(String event, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (event.equals(events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS))) {
                return true;
            }
        }
        return false;
    }

    private static int played() {
        return new NativeAudio().setMobileConfig((short) 0, (short) 0, 1);
    }

    @Test
    public void twoPhonesCallEachOtherHearEachOtherAndHangUp() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        PeerPhone peer = new PeerPhone(PEER, standIns.server());
        try {
            assertTrue(waitFor(() -> standIns.control.registrations(PEER) > 0, 30000));
            starter.connectBySessionId(PEER);
            peer.send("call " + ME);
            assertTrue(heard("onOutgoingSession", 5000));
            assertTrue(heard("onPeerJoined", 10000));
            assertNotNull(peer.await("onPeerJoined", 10000));
            assertTrue(SessionManager.INSTANCE.isSpeakerOn());

            assertTrue(waitFor(() -> played() > 25, 5000));
            peer.send("played");
            assertTrue(Integer.parseInt(peer.await("played", 5000).replaceAll("\\D", "")) > 25);

            starter.releaseSession();
            assertTrue(heard("onOutgoingSessionEnded", 5000));
            assertNotNull(peer.await("onOutgoingSessionEnded", 5000));
            assertFalse(SessionManager.INSTANCE.isSessionRunning());
            assertFalse(audio.isSpeakerphoneOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        } finally {
            peer.close();
        }
    }

    @Test
    public void refusedCallAndRefusedJoinStopTheCall() throws Exception {
        starter.connectBySessionId("us#6505550199");
        assertTrue(heard("onCallStopped", 5000));
        Thread.sleep(100);
        starter.connectToSession("no-such-session");
        assertTrue(heard("onCallStopped", 5000));
        assertFalse(SessionManager.INSTANCE.isSessionRunning());
    }

    @Test
    public void unansweredCallResetsAudioAndStopsTheCall() throws Exception {
        SessionManager.INSTANCE.setAudioManager((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE));
        SessionManager.INSTANCE.muteMicrophone();
        SessionManager.INSTANCE.muteIncomingAudio();
        standIns.http.refuse("down");
        try {
            ControlConnection.getInstance().stop();
            assertTrue(waitFor(() -> !ControlConnection.getInstance().isRunning(), 5000));
            starter.connectBySessionId(PEER);
            assertTrue(heard("onCallStopped", 12000));
            assertFalse(SessionManager.INSTANCE.isMicrophoneMuted());
            assertFalse(SessionManager.INSTANCE.isIncomingMuted());
        } finally {
            standIns.http.refuse(null);
            PersistentConnectionThreadPool.INSTANCE.checkConnection();
        }
    }
}
