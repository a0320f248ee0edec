/*
 * Checks the control-channel wire format at several layers. Each test gets a fresh loopback socket
 * pair, with a ProtoBufTransport writer on the client end and a reader on the server end, both
 * using PacketCodec, so messages and raw Packets can be sent through real streams. Other checks
 * work without a socket: PacketCodec session frames, heartbeat and text control frames, payload
 * byte layouts, and MessageCodec's mapping of each ControlMessage subclass to its Packet field,
 * including inputs it must refuse. A final test covers read timeouts and a stream that ends
 * mid-message.
 */
package mobi.normerio.lib.net.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.AudioStatus;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatType;
import mobi.normerio.lib.wire.control.ChatroomMessage;
import mobi.normerio.lib.wire.control.ConnectionOptions;
import mobi.normerio.lib.wire.control.ControlFrame;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.DeviceRegistration;
import mobi.normerio.lib.wire.control.EndpointInfo;
import mobi.normerio.lib.wire.control.MessageBatch;
import mobi.normerio.lib.wire.control.PingMsg;
import mobi.normerio.lib.wire.control.PresenceInfoMsg;
import mobi.normerio.lib.wire.control.RecordBatch;
import mobi.normerio.lib.wire.control.SessionReqMsg;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.SendMessageMsg;
import mobi.normerio.lib.wire.control.TypedPayload;
import mobi.normerio.lib.wire.data.ControlSessionFrame;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.global.ControlFrames;
import mobi.raltetec.wire.control.ControlMessages;
import mobi.raltetec.wire.control.ControlMessages.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WireFormatTest {

    /**
     * Two numbers from different countries, so round trips must keep the country of each entry.
     */
    private static final GlobalizedNumber ALICE = new GlobalizedNumber("us", "6505550123");
    private static final GlobalizedNumber BOB = new GlobalizedNumber("de", "301234567");

    private Socket client;
    private Socket server;
    private ProtoBufTransport writer;
    private ProtoBufTransport reader;

    @Before
    public void connect() throws IOException {
        // The listener is closed after accept(), but the two connected sockets outlive it.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            client = new Socket(listener.getInetAddress(), listener.getLocalPort());
            server = listener.accept();
        }
        // Both ends must call initStreams with the same codec, or the reader could not decode what
        // the writer sends.
        writer = new ProtoBufTransport(client, null, 2000);
        writer.initStreams(PacketCodec.INSTANCE);
        reader = new ProtoBufTransport(server, null, 2000);
        reader.initStreams(PacketCodec.INSTANCE);
    }

    @After
    public void close() {
        writer.shutDown();
        reader.shutDown();
    }

    @Test
    public void packetsAndFramesRoundTrip() throws Exception {
        ChatMessage chat = new ChatMessage();
        chat.source = ALICE;
        chat.recipients = new GlobalizedNumber[] { BOB, ALICE };
        chat.message = "hello";
        chat.msgId = 42;
        chat.defaultChatroomValue = "room";
        chat.location = new ChatMessage.GeoPoint(52.5, 13.4);
        writer.writeMessage(chat);
        ChatMessage got = (ChatMessage) reader.readMessage();
        assertEquals(chat, got);
        assertEquals("room", got.defaultChatroomValue);
        assertEquals(13.4, got.location.longitude, 0);
        // ackId was never set on the sent message, so -1 is the value it reads back as.
        assertEquals(-1, got.ackId);

        // Wrapping is enabled only on the writer; the reader still decodes the Packet, which now
        // carries a nonce the built Packet never set.
        writer.enableWrapping();
        ControlMessages.SessionResponse response = ControlMessages.SessionResponse.newBuilder()
                .setSessionId(9).setProceed(true).setServerAddress("127.0.0.1").setDestPort(4000).build();
        writer.writeProto(Packet.newBuilder().setSessionResponse(response).build());
        Packet packet = reader.readProto();
        assertEquals(response, packet.getSessionResponse());
        assertTrue(packet.hasNonce());

        ControlMessages.ServerMessage roster = ControlMessages.ServerMessage.newBuilder()
                .setRoster(ControlMessages.Roster.newBuilder().setActiveCount(2)
                        .addAudioSources(ControlMessages.AudioSource.newBuilder().setId(3).setAddress("a")))
                .build();
        // Builds a datagram for session 7 whose header marks a control-session frame carrying that
        // ID.
        DatagramPacket frame = PacketCodec.buildPacket(7, roster);
        byte[] data = frame.getData();
        assertTrue(WireFrame.isControlSession(data));
        assertEquals(7, WireFrame.readSessionId(data));
        // The payload bytes must differ from the plain protobuf encoding, proving PacketCodec
        // transforms them; getLength, not the buffer size, marks where the payload ends.
        assertFalse(Arrays.equals(roster.toByteArray(), Arrays.copyOfRange(data, WireFrame.HEADER_SIZE, frame.getLength())));
        // Decoding the payload region through the same codec must give back the original roster.
        DecodingInputStream in = new DecodingInputStream(PacketCodec.INSTANCE,
                new ByteArrayInputStream(data, WireFrame.HEADER_SIZE, frame.getLength() - WireFrame.HEADER_SIZE));
        assertEquals(roster, ControlMessages.ServerMessage.parseFrom(in));

        WireFrame heartbeat = ControlFrames.createHeartbeat();
        byte[] hb = heartbeat.getFrameBytes();
        // The type byte read from the heartbeat's header must be 0x40, and its payload must name
        // the Heartbeat control-frame type.
        assertEquals(0x40, WireFrame.readType(hb));
        assertEquals(ControlFrames.ControlFrameType.Heartbeat,
                ControlFrames.readControlFrameType(Arrays.copyOfRange(hb, WireFrame.HEADER_SIZE, heartbeat.getTotalSize())));

        DatagramPacket text = ControlFrame.createPacket("join 123");
        assertTrue(ControlFrame.isValidHeader(text.getData()));
        assertEquals("join 123", ControlFrame.readText(text));
        // Non-ASCII text must survive a control frame unchanged.
        assertEquals("café über", ControlFrame.readText(ControlFrame.createPacket("café über")));
        // Each of these bodies puts one chat-type byte first and the text after it, so skipping
        // byte 0 must give the original string.
        byte[] part = new SendMessageMsg.MessageBody(ChatType.GROUP, "café über").serialize();
        assertEquals("café über", new String(part, 1, part.length - 1));
        byte[] typed = new TypedPayload(ChatType.GROUP, "café über").toBytes();
        assertEquals("café über", new String(typed, 1, typed.length - 1));
        byte[] result = new MessageBatch.ResultCode(ChatType.GROUP, "café über").serialize();
        assertEquals("café über", new String(result, 1, result.length - 1));
        // A 40000-byte payload must report exactly that size, so sizes above 32767 are read back
        // correctly.
        assertEquals(40000, WireFrame.readPayloadSize(new ControlSessionFrame(7, new byte[40000]).getFrameBytes()));
    }

    @Test
    public void eachMessageMapsToItsPacketField() throws Exception {
        // SessionRequest must keep its source and destinations through a Packet round trip.
        SessionRequest call = (SessionRequest) roundTrip(new SessionRequest(ALICE, new GlobalizedNumber[] { BOB }));
        assertEquals(ALICE, call.source);
        assertArrayEquals(new GlobalizedNumber[] { BOB }, call.destinations);
        SessionRequest toAlice = new SessionRequest(ALICE, new GlobalizedNumber[] { ALICE });
        // Sharing the timestamp leaves the destination as the only difference, so equals must
        // compare destinations.
        toAlice.timeStamp = call.timeStamp;
        assertNotEquals(call, toAlice);
        assertArrayEquals(new String[] { "g1" }, ((SessionRequest) roundTrip(new SessionRequest(ALICE,
                new String[] { "g1" }))).groups);

        SessionReqMsg join = new SessionReqMsg(ALICE, "room1");
        join.session = new ConnectionOptions(false, true, "user", "secret");
        SessionReqMsg gotJoin = (SessionReqMsg) roundTrip(join);
        assertEquals("room1", gotJoin.chatroomId);
        assertFalse(gotJoin.session.audioEnabled);
        // The fourth ConnectionOptions constructor argument is what comes back in regionCode.
        assertEquals("secret", gotJoin.session.regionCode);

        ChatroomMessage room = new ChatroomMessage();
        room.chatroomIdText = "r";
        room.defaultChatroomValue = "d";
        room.url = "http://127.0.0.1/f";
        ChatroomMessage gotRoom = (ChatroomMessage) roundTrip(room);
        assertEquals(room, gotRoom);
        assertEquals("d", gotRoom.defaultChatroomValue);
        assertEquals(room.url, gotRoom.url);
        // A field never set must come back as null, not as an empty string.
        assertNull(gotRoom.mimeType);

        PresenceInfoMsg presence = new PresenceInfoMsg();
        presence.msgId = 5;
        presence.source = BOB;
        PresenceInfoMsg gotPresence = (PresenceInfoMsg) roundTrip(presence);
        assertEquals(BOB, gotPresence.source);
        assertNull(gotPresence.destination);

        EndpointInfo urls = (EndpointInfo) roundTrip(new EndpointInfo("req1", 3));
        assertEquals("req1", urls.requestId);
        assertEquals(3, urls.count);

        RecordBatch batch = (RecordBatch) roundTrip(new RecordBatch(Collections.singletonList(
                new S3FileTransfer("http://get", "http://put", "k1")), true));
        assertTrue(batch.complete);
        assertEquals("http://put", batch.records.get(0).bucket);
        assertEquals("k1", batch.records.get(0).key);

        AudioStatus talk = new AudioStatus();
        talk.speaking = true;
        talk.volume = 7;
        AudioStatus gotTalk = (AudioStatus) roundTrip(talk);
        // alive was never set and must stay false, while speaking and volume survive.
        assertTrue(gotTalk.speaking && !gotTalk.alive && gotTalk.volume == 7);

        DeviceRegistration reg = new DeviceRegistration();
        reg.address = ALICE;
        reg.model = "m";
        DeviceRegistration gotReg = (DeviceRegistration) roundTrip(reg);
        assertEquals(ALICE, gotReg.address);
        assertEquals("m", gotReg.model);
        assertEquals(11, ((PingMsg) roundTrip(new PingMsg(11))).msgId);
    }

    /**
     * Converts to a Packet and back without any stream, so only the MessageCodec mapping is
     * tested.
     */
    private static ControlMessage roundTrip(ControlMessage msg) throws CodecException {
        return MessageCodec.fromPacket(MessageCodec.toPacketRaw(msg));
    }

    @Test
    public void unmappablePacketsAreRefusedAndSkipped() throws Exception {
        Packet ack = Packet.newBuilder().setAck(ControlMessages.AckMessage.newBuilder().setMsgId(1)).build();
        // An empty Packet, an ack with no message mapping, a bare ControlMessage, and a presence
        // whose country has three letters must each raise CodecException.
        assertThrows(CodecException.class, () -> MessageCodec.fromPacket(Packet.getDefaultInstance()));
        assertThrows(CodecException.class, () -> MessageCodec.fromPacket(ack));
        assertThrows(CodecException.class, () -> MessageCodec.toPacketRaw(new ControlMessage()));
        assertThrows(CodecException.class, () -> MessageCodec.fromPacket(Packet.newBuilder().setPresence(
                ControlMessages.Presence.newBuilder().setSource(ControlMessages.Number.newBuilder().setCountry("usa")))
                .build()));

        // An ack has no ControlMessage mapping, so readMessage must skip it and return the ping
        // written after it.
        writer.writeProto(ack);
        writer.writeMessage(new PingMsg(3));
        assertEquals(3, ((PingMsg) reader.readMessage()).msgId);
    }

    @Test
    public void brokenStreamIsReported() throws Exception {
        // Replaces the reader with one using a 100 timeout; nothing has been sent, so readMessage
        // must return null once that timeout passes.
        reader = new ProtoBufTransport(server, null, 100);
        reader.initStreams(PacketCodec.INSTANCE);
        assertNull(reader.readMessage());

        OutputStream raw = new EncodingOutputStream(PacketCodec.INSTANCE, client.getOutputStream());
        byte[] sent = { 20, 0x1a, 3 };
        // The caller's array must be unchanged after writing, so encoding does not work in place
        // on the input.
        raw.write(sent);
        assertArrayEquals(new byte[] { 20, 0x1a, 3 }, sent);
        // Ending the output after three bytes leaves an incomplete message: readProto must raise
        // IOException, and a later readMessage must raise SocketException.
        client.shutdownOutput();
        assertThrows(IOException.class, reader::readProto);
        assertThrows(SocketException.class, reader::readMessage);
    }
}
