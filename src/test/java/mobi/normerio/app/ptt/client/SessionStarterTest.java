/*
 * Drives the call entry points of SessionStarter against shared StandIns servers and checks the
 * outcome through listener events collected in a queue. Before each test, ArcClient is started as
 * ME with a listener feeding that test's queue, and the test then waits until ME is registered and
 * the control connection is running. heard waits for a named event within a timeout. Tests that
 * change shared state put it back in finally blocks: the peer phone and active session, or the
 * refused discovery and the connection.
 */
package mobi.normerio.app.ptt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static mobi.normerio.lib.session.RelayParticipant.played;
import static mobi.normerio.lib.session.RelayParticipant.waitFor;

import android.content.Context;
import android.media.AudioManager;

import com.talkray.arcvoice.client.ArcClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.serverproxy.PersistentConnectionThreadPool;
import mobi.normerio.lib.session.RelayParticipant;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.normerio.testing.PeerPhone;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** Calls as the app starts them, through the stand-ins, the second phone in its own process. */
@RunWith(RobolectricTestRunner.class)
public class SessionStarterTest {
    private static final String ME = "us#6505550131";
    private static final String PEER = "us#6505550132";
    private static StandIns standIns;
    /**
     * Each test instance has its own queue, which start hands to the listener.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final SessionStarter starter = new SessionStarter();

    @Before
    public void start() throws Exception {
        if (standIns == null) {
            standIns = new StandIns();
        }
        ArcClient.INSTANCE.start(RuntimeEnvironment.getApplication(), ME, RelayParticipant.listener(events),
                standIns.server());
        if (standIns.control.registrations(ME) == 0) {
            ControlConnection.getInstance().stop();
        }
        assertTrue(waitFor(() -> standIns.control.registrations(ME) > 0
                && ControlConnection.getInstance().isRunning(), 10000));
        // The first test relies on this to find the speaker on once the peer joins.
        SessionManager.INSTANCE.setAutoSpeaker(true);
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        standIns.close();
        standIns = null;
    }

    private boolean heard(String event, long millis) throws InterruptedException {
        return RelayParticipant.heard(events, event, millis);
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

            // Waits until this side's played() count passes 50 within 5 s.
            assertTrue(waitFor(() -> played() > 50, 5000));
            int peerPlayed = 0;
            // Polls the peer for up to 5 s; its answer is stripped to digits, so "played 12" gives
            // 12, and the loop stops as soon as the count is non-zero.
            for (long end = System.currentTimeMillis() + 5000; peerPlayed == 0 && System.currentTimeMillis() < end; ) {
                peer.send("played");
                peerPlayed = Integer.parseInt(peer.await("played", 5000).replaceAll("\\D", ""));
            }
            assertTrue(peerPlayed > 0);

            // Releasing an active call reports onSessionDeclined here and onOutgoingSessionEnded
            // on the peer, after which speakerphone and audio mode must be back to normal.
            starter.releaseSession();
            assertTrue(heard("onSessionDeclined", 5000));
            assertNotNull(peer.await("onOutgoingSessionEnded", 5000));
            assertFalse(SessionManager.INSTANCE.isSessionRunning());
            assertFalse(audio.isSpeakerphoneOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        } finally {
            peer.close();
            // Ends any session left over, so the next test starts with none.
            SessionManager.INSTANCE.endActiveSession();
        }
    }

    @Test
    public void refusedCallAndRefusedJoinStopTheCall() throws Exception {
        // A number no phone has registered ends in onCallStopped, and so does joining an unknown
        // session id.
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
        // With discovery answering "down" and the connection stopped, the call cannot reach the
        // control server; it must still end within 12 s and clear both mutes set above.
        standIns.http.refuse("down");
        try {
            ControlConnection.getInstance().stop();
            assertTrue(waitFor(() -> !ControlConnection.getInstance().isRunning(), 5000));
            starter.connectBySessionId(PEER);
            assertTrue(heard("onCallStopped", 12000));
            assertFalse(SessionManager.INSTANCE.isMicrophoneMuted());
            assertFalse(SessionManager.INSTANCE.isIncomingMuted());
        } finally {
            // Restores discovery and asks the pool to reconnect, so the next @Before finds a
            // running connection.
            standIns.http.refuse(null);
            PersistentConnectionThreadPool.INSTANCE.checkConnection();
        }
    }

    @Test
    public void joinWithCredentialsMeetsTheSessionAndEndsWhenTheOtherLeaves() throws Exception {
        // The participant uses session 4242 on the relay and sends its heartbeat before the app
        // joins the same id, given as text.
        try (RelayParticipant other = new RelayParticipant(4242, standIns.relay.getPort())) {
            other.heartbeat();
            starter.connectToSessionWithParams("4242", "user", "secret");
            assertTrue(heard("onIncomingSession", 5000));
            assertTrue(heard("onPeerJoined", 5000));
            // Checks within 2 s that the app's audio reaches the participant as Opus frames.
            assertNotNull(other.receive(p -> WireFrame.isAudioOpus(p.getData()), 2000));
            // The participant's hangup must end the app's incoming session.
            other.hangup();
            assertTrue(heard("onIncomingSessionEnded", 5000));
        }
    }

    @Test
    public void releaseWithoutSessionDeclines() throws Exception {
        // With no session running, release still answers with onSessionDeclined.
        starter.releaseSession();
        assertTrue(heard("onSessionDeclined", 5000));
    }
}
