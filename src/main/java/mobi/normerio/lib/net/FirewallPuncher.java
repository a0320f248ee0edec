package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.DatagramPacket;

import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.session.VoiceUdpSocket;
import mobi.normerio.lib.wire.data.AudioAmrNbFrame;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.global.ControlFrames;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * Sends the session's heartbeats and hangups to the voice relay, which learns and forgets the
 * participants of a session id by them.
 */
public final class FirewallPuncher {

    /**
     * The heartbeat control payload in a frame of this session; flags 1 marks a courier.
     */
    public void sendHeartbeat(int sessionId, boolean courier) throws IOException {
        WireFrame beat = ControlFrames.createHeartbeat();
        WireFrame frame = new AudioAmrNbFrame(sessionId, WireFrame.FrameType.DATA_AUDIO_AMR_NB,
                (short) (courier ? 1 : 0), beat.getFrameBytes(), WireFrame.HEADER_SIZE, (short) beat.getPayloadSize());
        VoiceUdpSocket.INSTANCE.send(new DatagramPacket(frame.getFrameBytes(), frame.getTotalSize()));
    }

    /**
     * A control frame with an empty message: the relay drops this participant from the session.
     */
    public void sendHangup(int sessionId) throws IOException {
        VoiceUdpSocket.INSTANCE.send(PacketCodec.buildPacket(sessionId, ControlMessages.ServerMessage.getDefaultInstance()));
    }
}
