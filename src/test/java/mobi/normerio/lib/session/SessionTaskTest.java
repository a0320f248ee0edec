package mobi.normerio.lib.session;

import static mobi.normerio.lib.session.RelayParticipant.played;
import static mobi.normerio.lib.session.RelayParticipant.serverMessage;
import static mobi.normerio.lib.session.RelayParticipant.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.utils.CallStatsReporter;

import java.net.DatagramPacket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import mobi.normerio.lib.audio.AudioFocuser;
import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.wire.control.ControlMessages;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** The session's rules: a session on the relay stand-in with participants played by the test. */
@RunWith(RobolectricTestRunner.class)
public class SessionTaskTest {
    /**
     * Matches audio frames of either codec, for checks that a participant is or is not receiving
     * audio.
     */
    private static final Predicate<DatagramPacket> AUDIO =
            p -> WireFrame.isAudioOpus(p.getData()) || WireFrame.isAudioIlbc(p.getData());
    private static StandIns standIns;
    /**
     * JUnit makes a new instance per test, so each test gets an empty event queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void start() throws Exception {
        if (standIns == null) {
            standIns = new StandIns();
        }
        // The client is started again for every test, so its listener points at this test's queue.
        ArcClient.INSTANCE.start(RuntimeEnvironment.getApplication(), "us#6505550141",
                RelayParticipant.listener(events), standIns.server());
        SessionManager.INSTANCE.setAudioManager(audio);
    }

    @After
    public void end() {
        // Runs even when a test fails, so the next test starts with no active session.
        SessionManager.INSTANCE.endActiveSession();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        standIns.close();
        standIns = null;
    }

    private int relayPort() {
        return standIns.relay.getPort();
    }

    /** Another participant is in the session; this phone joins it as SessionStarter starts sessions. */
    private RelayParticipant join(int sessionId) throws Exception {
        // The participant heartbeats before the phone joins, so it is already in the session when
        // the phone arrives. The join then waits up to 5 s for onPeerJoined.
        RelayParticipant other = new RelayParticipant(sessionId, relayPort());
        other.heartbeat();
        SessionManager.INSTANCE.startSession(sessionId, "127.0.0.1", relayPort(), false, false);
        assertTrue(RelayParticipant.heard(events, "onPeerJoined", 5000));
        return other;
    }

    @Test
    public void callControlsActOnTheRunningSession() throws Exception {
        try (RelayParticipant other = join(5001)) {
            assertTrue(SessionManager.INSTANCE.isSpeakerOn());
            // Speaker starts on; the toggle returns the new state (off), and the shadow
            // AudioManager must agree.
            assertFalse(SessionManager.INSTANCE.toggleSpeakerphone());
            assertFalse(audio.isSpeakerphoneOn());

            assertTrue(SessionManager.INSTANCE.toggleMicrophoneMute());
            // A predicate that never matches just drains 100 ms of traffic. Audio sent before the
            // mute took effect cannot then be mistaken for leaked audio.
            other.receive(p -> false, 100);
            assertNull(other.receive(AUDIO, 300));
            SessionManager.INSTANCE.unmuteMicrophone();
            assertNotNull(other.receive(AUDIO, 1000));

            SessionManager.INSTANCE.muteIncomingAudio();
            // Snapshot of played frames. A frame sent while incoming audio is muted must leave the
            // count unchanged after 200 ms, and one sent after unmuting must raise it by exactly
            // one.
            int before = played();
            other.audio(1);
            Thread.sleep(200);
            assertEquals(before, played());
            SessionManager.INSTANCE.unmuteIncomingAudio();
            other.audio(2);
            assertTrue(waitFor(() -> played() == before + 1, 1000));

            // After a transient focus loss, a new focus request must be recorded in place of the
            // granted one.
            Object granted = shadowOf(audio).getLastAudioFocusRequest();
            AudioFocuser.INSTANCE.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            assertNotSame(granted, shadowOf(audio).getLastAudioFocusRequest());
        }
    }

    @Test
    public void endingHangsUpAndRestoresAudio() throws Exception {
        try (RelayParticipant other = join(5002)) {
            // A second start with another id while 5002 runs leaves 5002 as the session id, so the
            // second start has no effect.
            SessionManager.INSTANCE.startSession(5012, "127.0.0.1", relayPort(), false, true);
            assertEquals(5002, SessionManager.INSTANCE.getSessionId());
            SessionManager.INSTANCE.endActiveSession();
            assertTrue(RelayParticipant.heard(events, "onOutgoingSessionEnded", 1000));
            // After ending, the participant must get a control message whose roster lists exactly
            // one active member. Frames that fail to parse count as non-matching.
            assertNotNull(other.receive(p -> {
                try {
                    ControlMessages.ServerMessage m = serverMessage(p);
                    return m != null && m.getRoster().getActiveCount() == 1;
                } catch (Exception e) {
                    return false;
                }
            }, 1000));
            assertFalse(audio.isSpeakerphoneOn());
            assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

            // Once the session has ended, a permanent focus loss must not lead to a new focus
            // request.
            Object last = shadowOf(audio).getLastAudioFocusRequest();
            AudioFocuser.INSTANCE.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            assertSame(last, shadowOf(audio).getLastAudioFocusRequest());
        }
    }

    @Test
    public void peerAddressLeadsToDirectAudioOnlyBetweenTwo() throws Exception {
        try (RelayParticipant peer = join(5003)) {
            // The phone's link check tells the participant where the phone listens. Answering it
            // with a positive link check must switch audio to arrive from a port other than the
            // relay's, which shows a direct path.
            DatagramPacket check = peer.receive(p -> WireFrame.isP2pControl(p.getData()), 2000);
            assertNotNull(check);
            DatagramPacket heard = PeerMessages.createLinkCheck(true);
            heard.setSocketAddress(check.getSocketAddress());
            peer.socket.send(heard);
            assertNotNull(peer.receive(p -> AUDIO.test(p) && p.getPort() != relayPort(), 2000));

            // A third member joins the same session, and audio must fall back to the relay. A
            // PeerAddress pointing at the third member is sent straight to the phone, and the
            // phone must send that member no link check within 500 ms.
            try (RelayParticipant third = new RelayParticipant(5003, relayPort())) {
                third.heartbeat();
                assertNotNull(peer.receive(p -> AUDIO.test(p) && p.getPort() == relayPort(), 2000));
                DatagramPacket address = PacketCodec.buildPacket(5003, ControlMessages.ServerMessage.newBuilder()
                        .setPeerAddress(ControlMessages.PeerAddress.newBuilder().setHost("127.0.0.1")
                                .setPort(third.socket.getLocalPort())).build());
                address.setSocketAddress(check.getSocketAddress());
                peer.socket.send(address);
                assertNull(third.receive(p -> WireFrame.isP2pControl(p.getData()), 500));
            }
        }
    }

    @Test
    public void duplicateFramesArePlayedOnce() throws Exception {
        try (RelayParticipant other = join(5004)) {
            int before = played();
            // Five frames with three distinct sequence numbers: three plays, two duplicates.
            for (int seq : new int[] {1, 1, 2, 2, 3}) {
                other.audio(seq);
            }
            assertTrue(waitFor(() -> played() == before + 3, 1000));
            // Ending the session first makes lastCall hold this call's stats, where the two
            // repeats appear as duplicatePackets.
            SessionManager.INSTANCE.endActiveSession();
            assertEquals(2, CallStatsReporter.INSTANCE.lastCall.get("duplicatePackets"));
        }
    }

    @Test
    public void unusableRelayAddressEndsTheSession() throws Exception {
        // A host string that cannot be used as an address must end the session with
        // onOutgoingSessionEnded rather than leave it running.
        SessionManager.INSTANCE.startSession(5005, "[no-relay", relayPort(), false, false);
        assertTrue(RelayParticipant.heard(events, "onOutgoingSessionEnded", 5000));
        assertFalse(SessionManager.INSTANCE.isSessionRunning());
    }
}
