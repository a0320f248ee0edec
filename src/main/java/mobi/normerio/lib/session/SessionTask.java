/*
 * Runs one voice call over UDP. run() resets per-call counters, points the shared VoiceUdpSocket
 * at the server and opens it, then starts a heartbeat sender, the audio pipeline and a
 * PlayerThread, and sends audio on its own thread until running turns false. The sending side
 * wraps pipeline frames with PacketBuilder and sends them to the server, or straight to a peer
 * once both direct flags are set. The player thread receives datagrams and routes each one as
 * audio, a server control message or a peer message, updating fields such as activeCount,
 * voiceEncoding, sendDirect and receivedDirect that the sending side reads. Once both loops stop,
 * run() shuts down the audio, heartbeat and socket, then reports call statistics.
 */
package mobi.normerio.lib.session;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import android.os.Process;
import android.util.Log;

import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.utils.CallStatsReporter;
import mobi.normerio.lib.audio.AudioPipeline;
import mobi.normerio.lib.audio.CallEventNotifier;
import mobi.normerio.lib.audio.FrameBuffer;
import mobi.normerio.lib.audio.TalkrayAudio;
import mobi.normerio.lib.hash.PacketBuilder;
import mobi.normerio.lib.net.transport.DecodingInputStream;
import mobi.normerio.lib.net.transport.PacketCodec;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.wire.control.ControlMessages;
import mobi.raltetec.global.ControlFrames;

public final class SessionTask implements Runnable {
    /**
     * Receive timeout in milliseconds. play() multiplies its count of idle timeouts by this value,
     * so more than 300 timeouts in a row (over 30000 ms) end the call.
     */
    static final int PLAYER_UDP_SOCK_SO_TIMEOUT = 100;
	/**
	 * Largest roster size that still allows direct peer-to-peer traffic. It is also the
	 * participant count a non-initiator waits to reach.
	 */
	private static final int P2P_ACTIVE_COUNT = 2;
    /**
     * Number of slots in recentSeqs. A sequence key picks its slot modulo 750, so keys 5 and 755
     * share slot 5.
     */
    private static final int dupePacketWindow = 750;
	private static final String TAG = "SessionTask";
    /**
     * Both flags are static and volatile, so any thread can change them mid-call. muteMicAudio
     * skips sending, and mutePlayback drops incoming audio.
     */
    public static volatile boolean muteMicAudio = false;
    public static volatile boolean mutePlayback = false;
	private final int sessionId;
	private final String serverHost;
	private final int serverPort;
    // 1 = Opus, 0 = iLBC
    private int voiceEncoding = AudioPipeline.USE_OPUS;
    /**
     * Reused for every outgoing frame. Only sendData touches it, and only the record loop calls
     * sendData.
     */
    private byte[] sendBuffer = new byte[WireFrame.MAX_FRAME_SIZE];
    private DatagramPacket sendPacket = new DatagramPacket(sendBuffer,sendBuffer.length);
    /**
     * Volatile because stop(), the record loop and the player thread each read or clear it on
     * different threads.
     */
    private volatile boolean running = true;
    private int controlMessageCount = 0;
    /**
     * Set by handleRoster to active plus pending participants. In recordLoop, a value of 2 selects
     * the fallback frames.
     */
    private int remoteSequence = 1;
    private AudioPipeline audioDevice;
    private HeartbeatSender heartbeat;
    private long startTimeMillis;


    private boolean initiator;
    private boolean listenOnly;
	private String peerHost;
	private int peerPort;
    private long startNanos;
    private int maxActiveCount = 1;
    private int activeCount = 1;
    private int networkRestarts;
    private String recorderError;
    private String playerError;
    private int duplicatePackets = 0;

    /**
     * Last sequence key seen in each slot. resetSeqWindow fills every slot with -1, which no key
     * in 0..65535 can match.
     */
    private int[] recentSeqs = new int[dupePacketWindow];
    private int unusedQ;
	private int unusedR;
	private final PacketBuilder packetBuilder;

    private String endReason = "Normal";
    private String stalled = "No";

    /**
     * Refreshed from fallbackDetector about every 75 weighted loops in recordLoop. While set,
     * incoming audio is dropped and outgoing audio is replaced.
     */
    private boolean fallbackMode = false;
    private FrameBuffer fallbackAudio = new FrameBuffer();
    private PhoneHookState fallbackDetector = new PhoneHookState();
    /**
     * Holds a copy of each incoming audio payload. handleAudio rejects any payload longer than
     * this buffer.
     */
    private byte[] receivedPayload = new byte[5000];


    /**
     * sendDirect and receivedDirect both have to be true before sendData addresses the peer
     * instead of the server.
     */
    private boolean sendDirect = false;
    private boolean receivedDirect = false;

    public SessionTask(int sessionId, String serverHost, int serverPort, boolean iAmInitiator, boolean iAmListenOnly) {
		this.sessionId = sessionId;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.packetBuilder = new PacketBuilder(sessionId);

		this.initiator = iAmInitiator;
		this.listenOnly = iAmListenOnly;
		
		// With peerHost null, the first peer address from the server never equals it, so link
		// checks always start.
		this.peerHost = null;

        System.currentTimeMillis();
	}

	/**
	 * Only clears the flag. Both loops notice it at their next check, and run() then does the
	 * teardown.
	 */
	void stop() {
		running = false;
	}
	
	@Override
	public void run() {
        // Resets every statistic, so a SessionTask that runs a second time reports only that run.
        playerError = "NoException";
        recorderError = "NoException";
        networkRestarts = 0;
        duplicatePackets = 0;
        controlMessageCount = 0;
        endReason = "Normal" ;
        stalled = "No";
        fallbackMode = false;

        audioDevice = TalkrayAudio.createCodec();
        muteMicAudio = false;
        startTimeMillis = System.currentTimeMillis();

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        resetPeerState();

		// If the socket cannot be set up, the call ends here, before the heartbeat, audio or
		// player have started, so no end report is sent.
		try {
            VoiceUdpSocket.INSTANCE.setServer(serverHost, serverPort);
            VoiceUdpSocket.INSTANCE.openSocket();
		} catch (IOException e1) {
			CallEventNotifier.getInstance().onConnectFailed();
			return;
		}


        CallStatsReporter.INSTANCE.onCallStart();

        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);


        heartbeat = new HeartbeatSender(sessionId);
		heartbeat.start();

		audioDevice.start();

		Thread playerThread = new PlayerThread();
        playerThread.start();

		// recordLoop returns only once running is false, either after stop(), after the player
		// thread clears it, or after its own exception.
		while (running) {
            recordLoop();
		}
        // Captured before teardown, because the reported P2P value needs both directions to have
        // been confirmed.
        boolean p2p = sendDirect & receivedDirect;

        // The 200 ms pause is longer than the 100 ms receive timeout, so the player loop normally
        // sees running go false before the socket is closed.
        try {
            Thread.sleep(200);
        } catch (Exception e){
            Log.e(TAG,"Exception while sleeping..." + e);
        }

        audioDevice.stop();
        heartbeat.stop();
        VoiceUdpSocket.INSTANCE.close();

        Log.i(TAG, "Talkray Call Ended with Voice Encoding: " + voiceEncoding + " : P2P:" + p2p);
        CallStatsReporter.INSTANCE.reportCallEnd(initiator,remoteSequence,maxActiveCount,controlMessageCount,endReason,stalled,
               duplicatePackets,voiceEncoding,p2p, networkRestarts,playerError,recorderError,listenOnly);
        CallEventNotifier.getInstance().onCallEnded();
	}

    private void recordLoop() {
        byte[] payloadBuffer   = new byte[5000];
        int silentLoopCount = 0;
        // A heartbeat goes out once the weighted frame count reaches 45.
        int loopsPerBeat = 45;
        int heartbeatCounter  = 0;
        int totalAudioLoops = 0;
        int payloadSize;



        long loopStartTime = System.currentTimeMillis();
        // The encoding is taken from the pipeline at loop start. A fallback frame or an incoming
        // iLBC packet can later switch it to iLBC.
        voiceEncoding = audioDevice.isOpus() ? AudioPipeline.USE_OPUS : AudioPipeline.USE_ILBC;
        WireFrame.FrameType frameType;

        try {
            while (running) {

                // An iLBC frame counts as one loop and an Opus frame as two. For example, the
                // heartbeat fires after 45 iLBC frames, or after 23 Opus frames (23 × 2 = 46).
                if (voiceEncoding == AudioPipeline.USE_ILBC){
                    payloadSize = audioDevice.readFrame(payloadBuffer);
                    frameType = WireFrame.FrameType.DATA_AUDIO_ILBC;
                    heartbeatCounter++;
                    totalAudioLoops++;

                } else {
                    payloadSize = audioDevice.writeFrame(payloadBuffer);
                    frameType = WireFrame.FrameType.DATA_AUDIO_OPUS;
                    heartbeatCounter++;
                    heartbeatCounter++;
                    totalAudioLoops++;
                    totalAudioLoops++;
                }

                // Both remainders are tested because Opus steps by two and only hits even totals.
                // It catches 75 as 76 % 75 == 1 and 150 as 150 % 75 == 0.
                if (totalAudioLoops % 75 == 0 || totalAudioLoops % 75 == 1){
                    fallbackMode = fallbackDetector.isInCall();
                }

                if (heartbeatCounter >= loopsPerBeat ) {
                    heartbeat.sendHeartbeat();
                    heartbeatCounter = 0;
                }

                byte[] frameData = payloadBuffer;
                // In fallback mode a stored iLBC frame is sent only when remoteSequence is 2.
                // Otherwise the size becomes 0, so nothing is sent this round.
                if (fallbackMode){
                    if (remoteSequence == 2) {
                        frameData = fallbackAudio.getFrame();
                        payloadSize = ControlFrames.ILBC_FRAME_SIZE;  // switch to ILBC temporarily
                        frameType = WireFrame.FrameType.DATA_AUDIO_ILBC;
                        voiceEncoding = AudioPipeline.USE_ILBC;
                    } else {
                        payloadSize = 0;
                    }
                }

                // Empty frames use the same 1-or-2 weighting. silentLoopCount is never reset, so
                // the check at exactly 500 runs once per loop. An initiator that reaches it within
                // 11000 ms of loop start is marked stalled.
                if (payloadSize == 0) {
                    // nothing to send this round
                    if (voiceEncoding == AudioPipeline.USE_ILBC){
                        silentLoopCount++;
                    } else {
                        silentLoopCount++;
                        silentLoopCount++;
                    }

                    if (silentLoopCount == 500){
                        long callDuration = ((System.currentTimeMillis() - loopStartTime));
                        if (callDuration <= 11000 && initiator){
                            stalled = "Yes";
                        }
                    }

                    // Skips both the send and heartbeat.tick for this frame.
                    continue;
                }

                // With the mic muted, the frame is still read from the pipeline but discarded,
                // which keeps the pipeline draining.
                if (!muteMicAudio) {
                    sendData(packetBuilder.nextPacket(frameType, frameData, 0, (short) payloadSize));

                    heartbeat.tick();
                }

            }
        }
        catch(Exception e) {
            endReason =  "RecorderBusted";
            recorderError = e.getMessage();
            running = false;
        }
    }


	private void play() {
        // Has its own buffer and packet because this method runs on the player thread, separate
        // from the shared send packet.
        byte[] buffer = new byte[WireFrame.MAX_FRAME_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

        int idleCount = 0;
        int frames = 0;
        // Each pass of play() starts with an empty duplicate window.
        resetSeqWindow();
        // Snapshot of the connectivity counter. When it changes, the call counts a restart, drops
        // direct mode and reopens the socket before the next receive.
        int currentNetworkEvents = ConnectivityReceiver.networkEvents;
        try {
            while (running) {
                try {
                    // receive() shrinks the packet length to the last datagram, so it is restored
                    // to full size before each call.
                    packet.setLength(WireFrame.MAX_FRAME_SIZE);
                    if (currentNetworkEvents != ConnectivityReceiver.networkEvents){
                        networkRestarts++;
                        resetPeerState();
                        currentNetworkEvents = ConnectivityReceiver.networkEvents;
                        reconnect();
                    }
                    VoiceUdpSocket.INSTANCE.getSocket().receive(packet);
                    if (frames % 100 == 0) {
                        Log.d(TAG, "Frame: " + frames + " Len: " +
                                packet.getLength() + " bytes from " + packet.getAddress() + ":" + (packet.getPort()));
                    }
                    frames++;
                    byte[] packetData = packet.getData();
                    // Payload length after the header. For datagrams shorter than the header it is
                    // negative, and handleAudio rejects that.
                    int packetSize = packet.getLength() - WireFrame.HEADER_SIZE;
                    // Datagrams of any other type are ignored, but they still reset idleCount
                    // below.
                    if (WireFrame.isAudioIlbc(packetData) || WireFrame.isAudioOpus(packetData)) {
                        handleAudio(packetData, packetSize);
                    } else if (WireFrame.isControlSession(packetData)) {
                        handleControlMessage(packetData, packetSize);
                    } else if (WireFrame.isP2pControl(packetData)) {
                        handlePeerMessage(packet.getAddress(), packet.getPort(), packetData, packetSize);
                    }
                    idleCount = 0;

                } catch (SocketTimeoutException e) {
                    // A non-initiator that has never seen a second participant ends the session
                    // after 40000 ms (20000 × 2) from run() start.
                    if (!initiator && maxActiveCount < P2P_ACTIVE_COUNT && ((System.currentTimeMillis() - startTimeMillis) > 20000 * 2)) {
                        endReason = "NobodyHome";
                        SessionManager.INSTANCE.endActiveSession();
                    }
                    // From 150 consecutive timeouts (about 15 s) onward, every further timeout
                    // releases session audio while the loop keeps running. After more than 300,
                    // the call ends.
                    if (++idleCount >= 150) {
                        endReason = "NoHB";
                        SessionManager.INSTANCE.releaseSessionAudio();
                    }
                    if (idleCount * PLAYER_UDP_SOCK_SO_TIMEOUT > 30000) {
                        running = false;
                    }
                } catch (PortUnreachableException e) {
                    // An unreachable port counts as idle time. The 50 ms pause keeps the loop from
                    // spinning on repeated errors.
                    Thread.sleep(50);
                    idleCount++;
                    continue;
                }
            }
        }
        catch(Exception e) {
            // Any other exception, including an interrupted sleep, ends the call from the player
            // side.
            endReason = "PlayerBusted";
            playerError = e.getMessage();
            running = false;
        }
	}

    public void handleAudio(byte[] packet, int packetSize) {
        // Rejects sizes that are negative, larger than receivedPayload, or longer than the data
        // that follows the header.
        if (packetSize < 0 || packetSize > receivedPayload.length || packetSize > packet.length - WireFrame.HEADER_SIZE) {
            return;
        }
        short sequenceNumber = WireFrame.readFlags(packet);
        // The copy happens before the drop check, so receivedPayload always holds the latest valid
        // payload.
        System.arraycopy(packet,WireFrame.HEADER_SIZE,receivedPayload,0,packetSize);

        if (fallbackMode || mutePlayback){
            // incoming audio is dropped while in fallback mode or muted
        } else {
            // The short is masked to 0..65535. For example, sequence 800 lands in slot 50 and
            // counts as a duplicate only if slot 50 still holds 800.
            int sequenceKey = sequenceNumber & 0xFFFF;
            int bucketNumber = sequenceKey % dupePacketWindow;
            if (recentSeqs[bucketNumber] == sequenceKey) {
                duplicatePackets++;
            } else {
                recentSeqs[bucketNumber] = sequenceKey;
                // An incoming iLBC packet also switches this side's reported encoding to iLBC.
                // Opus payloads are passed on with their length.
                if (WireFrame.isAudioIlbc(packet)) {
                    voiceEncoding = AudioPipeline.USE_ILBC;
                    audioDevice.writeToBuffer(receivedPayload, sequenceNumber);
                } else if (WireFrame.isAudioOpus(packet)) {
                    audioDevice.playBuffer(receivedPayload, packetSize, sequenceNumber);
                }
            }
        }
    }

    private void handlePeerMessage(InetAddress address, int port, byte[] packetData, int packetSize) {
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(packetData, WireFrame.HEADER_SIZE, packetSize);
        // With more than two participants, peer messages are not parsed and direct mode is
        // cleared.
        if (activeCount > P2P_ACTIVE_COUNT){
            Log.d(TAG,"Skipping P2P Messages:" + activeCount);
            resetPeerState();
        } else {
            try {
                ControlMessages.PeerMessage peerMessage = ControlMessages.PeerMessage.parseFrom(byteInputStream);
                // A link check proves the peer can reach us, and its source address becomes the
                // peer endpoint. Sending direct is enabled only when the message flag is 1.
                if (peerMessage.getType() == PeerMessages.LINK_CHECK){
                    receivedDirect = true;
                    VoiceUdpSocket.INSTANCE.setPeer(address.getHostAddress(),port);
                    if (peerMessage.getFlag() == 1){
                        sendDirect = true;
                    } else {
                        sendDirect = false;
                    }
                    Log.d(TAG,"Direct Peer Address: " + address.getHostAddress() + ":" + port +" received:"+receivedDirect + " send:" + sendDirect);
                }
            } catch (IOException e) {
                // malformed peer messages are ignored
            }
        }
    }


    private void handleControlMessage(byte[] packetData, int packetSize) {
        // Unlike peer messages, server payloads go through PacketCodec decoding before the
        // protobuf parse.
        DecodingInputStream in = new DecodingInputStream(PacketCodec.INSTANCE, new ByteArrayInputStream(packetData,
                WireFrame.HEADER_SIZE, packetSize));
        try {
            ControlMessages.ServerMessage response = ControlMessages.ServerMessage.parseFrom(in);
            // If a message carries both a roster and a peer address, only the roster is handled.
            if (response.hasRoster()) {
                handleRoster(response.getRoster());
            } else if (response.hasPeerAddress()) {
                handlePeerAddress(response.getPeerAddress());
            }
        } catch (IOException e) {
            // malformed control messages are ignored
        }
    }

    private void handleRoster(ControlMessages.Roster roster) {
        controlMessageCount++;
        System.currentTimeMillis();

        // Compared against the previous count. Growth resets the duplicate window and signals a
        // join, switching to iLBC above two participants. Shrinkage resets the window and signals
        // a leave.
        int thisActiveCount = roster.getActiveCount();
        if (thisActiveCount > activeCount){
            if ( thisActiveCount > P2P_ACTIVE_COUNT){
                voiceEncoding = AudioPipeline.USE_ILBC;
            }

            resetSeqWindow();
            notifyCallStart();
            CallEventNotifier.getInstance().onParticipantJoined();
        } else if (thisActiveCount < activeCount){
            resetSeqWindow();
            CallEventNotifier.getInstance().onParticipantLeft();
        }
        activeCount = thisActiveCount;

        if (activeCount > P2P_ACTIVE_COUNT){
            resetPeerState();
        }

        // onPeerJoined fires the first time two participants are seen, except for an initiator
        // that is not listen-only.
        if (activeCount > maxActiveCount){
            maxActiveCount = activeCount;
            if (maxActiveCount == 2 && !initiator && !listenOnly){
                ArcClient.INSTANCE.onPeerJoined();
            } else if (maxActiveCount == 2 && listenOnly){
                ArcClient.INSTANCE.onPeerJoined();
            }
        }

        List<ControlMessages.AudioSource> audioSources = roster.getAudioSourcesList();
        ControlMessages.SessionInfo sessionInfo = roster.getSessionInfo();

        // While a non-initiator is still waiting for a peer, session info is not forwarded.
        // maxActiveCount has just been updated, so this roster's count counts.
        if (!isWaitingForPeer()){
            SessionManager.INSTANCE.forwardSessionInfo(audioSources, sessionInfo);
        }
        // For example, 1 active and 1 pending gives 2, which enables fallback frames in
        // recordLoop.
        remoteSequence = thisActiveCount + sessionInfo.getPendingCount() ;

    }

    private void notifyCallStart() {
        CallEventNotifier.getInstance().onCallStarted();
    }

    public boolean isRunning() {
        return running;
    }

    int getSessionId() {
        return sessionId;
    }

    String getServerHost() {
        return serverHost;
    }

    int getServerPort() {
        return serverPort;
    }

    private void sendData(WireFrame packet) {
        try {
            sendPacket.setData(packet.getFrameBytes(), 0, packet.getTotalSize());
            // Goes direct only once both sides are confirmed. Send errors are ignored so that a
            // single failure does not stop the record loop.
            if (sendDirect && receivedDirect ){
                VoiceUdpSocket.INSTANCE.sendToPeer(sendPacket);
            } else {
                VoiceUdpSocket.INSTANCE.send(sendPacket);
            }
        } catch (IOException e) {
            // send failures are ignored
        }
    }

    public void setSpeakerMode(final boolean enabled) {
		// Has no effect once the call has stopped.
		if (this.running) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					audioDevice.setEnabled(enabled);
				}
			};
			// A thread of its own, which ends once the task has run.
			new Thread(task).start();
		}
	}
	
    final class PlayerThread extends Thread {
        @Override
        public void run() {
            // Runs at audio priority like the record side. Each play() pass returns only when
            // running is false.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            while (running) {
                play();
            }
        }

    }
    
    private void reconnect(){
        // openSocket closes the old socket first. Direct mode is dropped because the peer path may
        // have changed.
        VoiceUdpSocket.INSTANCE.openSocket();
        resetPeerState();
        // With an empty peerHost, the next server peer address counts as new (unless it is empty
        // itself), so link checks restart.
        peerHost = "";
        heartbeat.sendBeat(false);
        heartbeat.sendBeat(false);
        heartbeat.sendBeat(false);
    }

    private void resetSeqWindow() {
        for (int i=0; i < dupePacketWindow; i++) {
            recentSeqs[i] = -1;
        }
    }

    /**
     * Clearing both flags sends traffic back through the server until a new link check succeeds.
     */
    private void resetPeerState() {
        sendDirect = false;
        receivedDirect = false;
    }


    private void handlePeerAddress(ControlMessages.PeerAddress peerInfo){
        if (activeCount > P2P_ACTIVE_COUNT){
            Log.d(TAG,"Peer Address skipped currentActiveCount:" + activeCount);
            resetPeerState();
        } else {
            // Slashes are stripped before comparing with the current peer.
            String newHost = peerInfo.getHost().replace("/", "");
            int newPort = peerInfo.getPort();
            try {
                Log.d(TAG, "Handling peer address from server " + newHost + ":" + newPort);
                // A changed endpoint gets three link checks right away plus the one below, four in
                // all. An unchanged endpoint gets one per server message.
                if (!newHost.equals(peerHost) || !(peerPort == newPort)) {
                    resetPeerState();
                    peerHost = newHost;
                    peerPort = newPort;
                    VoiceUdpSocket.INSTANCE.setPeer(peerHost, peerPort);
                    sendLinkCheck();
                    sendLinkCheck();
                    sendLinkCheck();
                }
                if (!receivedDirect) {
                    Log.d(TAG, "LinkCheck to: " + peerHost + ":" + peerPort + " received:" + receivedDirect + " send:" + sendDirect);
                }
                sendLinkCheck();

            } catch (UnknownHostException e) {
                Log.d(TAG, "Unnownknown host exception" + e);
            }

        }
    }


    private void sendLinkCheck(){
        // The link check carries this side's receivedDirect, and any send failure is only logged.
        DatagramPacket packet = PeerMessages.createLinkCheck(receivedDirect);
        try {
            VoiceUdpSocket.INSTANCE.sendToPeer(packet);
        } catch (Exception e) {
            Log.d(TAG, "Error sending peer message:" + e);
        }
    }
    public boolean isWaitingForPeer() {
        // True only for a running non-initiator whose roster has never reached two participants.
        return isRunning() && !initiator && maxActiveCount < P2P_ACTIVE_COUNT;
    }








}
