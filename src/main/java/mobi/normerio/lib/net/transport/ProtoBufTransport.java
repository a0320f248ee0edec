/*
 * Frames control packets on a socket as varint-length-delimited protobuf Packet messages.
 * readMessage parses straight from the stream and converts the Packet to a ControlMessage.
 * readProto instead assembles one frame by hand in the buffer fields, so a read timeout returns
 * null and a later call resumes the same frame. Writes send each Packet delimited, and the
 * inherited wrapped flag selects the encoding or adds a nonce.
 */
package mobi.normerio.lib.net.transport;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import com.talkray.arcvoice.utils.SessionCallback;
import lombok.SneakyThrows;
import mobi.normerio.lib.util.RandomUtil;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.raltetec.wire.control.ControlMessages.Packet;

public class ProtoBufTransport extends SocketTransport {

	/**
	 * Number of leading bytes read before the frame size is decoded from them.
	 */
	private static final int SMALLEST_MESSAGE = 2;
	private int msgLen;
	private byte[] buffer;
	private byte[] sizeHeader;
	/**
	 * Bytes of the current frame received so far; it is kept across calls so readProto can resume
	 * after a timeout.
	 */
	private int bytesRead = 0;

	public ProtoBufTransport(Socket socket, SessionCallback userLink, int timeout) {
		super(socket, userLink, timeout);
		sizeHeader = new byte[SMALLEST_MESSAGE];
	}

	@Override
	public boolean initStreams(Codec c) {
		super.initStreams(c);
		super.configureSocket();
		// Drops any partial frame count left from a previous stream.
		bytesRead = 0;
		return true;
	}
	
	@SneakyThrows
	@Override
	public ControlMessage readMessage() throws InvalidProtocolBufferException,
			SocketException {
		Packet packet;
		while (true) {
			try {
				// parseDelimitedFrom returns null at end of stream, which is turned into a
				// SocketException here.
				packet = Packet.parseDelimitedFrom(in);
				if (packet == null) {
					throw new SocketException(
							"ProtoBuf Transport's socket broken");
				}
			} catch (SocketTimeoutException e) {
				// a read timeout means no message yet
				return null;
			}
			try {
				return MessageCodec.fromPacket(packet);
			} catch (CodecException e) {
				// skip packets that cannot be decoded and wait for more
			}
		}
	}

	// Total frame size: the varint length prefix plus the message it announces.
	private int frameLength(byte[] buf) throws IOException {
		CodedInputStream stream = CodedInputStream.newInstance(buf);
		int rawVarint32 = stream.readRawVarint32();
		// Adds the prefix's own size, so a 300-byte message with its 2-byte varint gives a
		// 302-byte frame.
		return rawVarint32
				+ CodedOutputStream.computeUInt32SizeNoTag(rawVarint32);
	}

	@SneakyThrows
	@Override
	public Packet readProto() {
		try {
			while (bytesRead < SMALLEST_MESSAGE) {
				int inByte = in.read();
				if (inByte == -1) {
					throw new IOException(
							"Broken Connection While Reading Message Size..");
				}
				sizeHeader[bytesRead] = (byte) inByte;
				bytesRead++;
				if (bytesRead == SMALLEST_MESSAGE) {
					// The buffer holds the prefix as well, so the whole frame can be reparsed as a
					// delimited message below.
					msgLen = frameLength(sizeHeader);
					buffer = new byte[msgLen];
					buffer[0] = sizeHeader[0];
					buffer[1] = sizeHeader[1];
				}
			}
			// read may return fewer bytes than asked, hence the loop; a timeout here keeps
			// bytesRead for the next call.
			while (bytesRead < msgLen) {
				int len = msgLen - bytesRead;
				int count = in.read(buffer, bytesRead, len);
				if (count == -1) {
					throw new IOException(
							"Broken Connection While Reading Message Body..");
				}
				bytesRead += count;
			}

			// Reset before parsing so the next call starts a new frame even if parsing throws.
			bytesRead = 0;
			try {
				Packet pbPacket = Packet
						.parseDelimitedFrom(new ByteArrayInputStream(buffer));
				if (pbPacket == null) {
					throw new SocketException(
							"ProtoBuf Transport's socket broken");
				}

				return pbPacket;
			} catch (SocketTimeoutException e) {
				// no big deal
				return null;
			}
		} catch (SocketTimeoutException e) {
			// a read timeout means no complete message yet
			return null;
		}
	}

	@Override
	public synchronized void writeMessage(ControlMessage obj) throws IOException {
		// Writes before initStreams or after the streams are closed are silently ignored.
		if (out == null) {
			return;
		}

		try {
			Packet pbPacket = null;
			// Wrapped transports encode with toPacket, others with toPacketRaw; a CodecException
			// drops the message without writing anything.
			if (wrapped) {
				pbPacket = MessageCodec.toPacket(obj);
			} else {
				pbPacket = MessageCodec.toPacketRaw(obj);
			}
			pbPacket.writeDelimitedTo(out);
			out.flush();
		} catch (CodecException e) {
			// messages that cannot be encoded are dropped
		}
	}

	@Override
	public void writeProto(Packet packet) throws IOException {
		if (out == null) {
			return;
		}

		if (wrapped) {
			// Add a nonce to wrapped packets.
			Packet.Builder builder = Packet.newBuilder(packet);
			// Each wrapped packet gets a fresh 100-character random nonce, set on a rebuilt copy
			// of the caller's packet.
			builder.setNonce(RandomUtil.randomString(100));
			packet = builder.build();
		}

		try {
			packet.writeDelimitedTo(out);
			out.flush();
		} catch (IOException se) {
			throw se;
		}
	}

	@Override
	protected void closeStreams() {
		closeIoStreams();
	}
}
