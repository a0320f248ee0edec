/*
 * A single enum constant adapts a WireCodec built from WireTableFour to the Codec interface,
 * forwarding each byte, int and array call to it unchanged. buildPacket serializes a protobuf
 * message, runs those bytes through the same table, wraps the result in a ControlSessionFrame
 * tagged with the session id, and returns a datagram over the frame's bytes.
 */
package mobi.normerio.lib.net.transport;

import com.google.protobuf.GeneratedMessage;
import mobi.normerio.lib.wire.data.ControlSessionFrame;
import mobi.normerio.lib.wire.data.WireFrame;

import java.net.DatagramPacket;

public enum PacketCodec implements Codec {
	INSTANCE;

	private final WireCodec codec = new WireCodec(WireTableFour.INSTANCE);

	public static PacketCodec fromName(final String name) {

		return Enum.valueOf(PacketCodec.class, name);

	}

	public static PacketCodec[] copyValues() {

		// The caller gets its own array, so changing it cannot affect the enum.
		return PacketCodec.values().clone();
	}

	@Override
	public byte encodeByte(byte src) {
		return codec.encodeByte(src);
	}

	@Override
	public byte decodeByte(byte src) {
		return codec.decodeByte(src);
	}
	
	@Override
	public int mapToWire(int src) {

		return codec.mapToWire(src);

	}

	@Override
	public int mapFromWire(int src) {
		return codec.mapFromWire(src);
	}

	@Override
	public byte[] encodeBytes(byte[] src) {
		return codec.encodeBytes(src);
	}
	
	public static DatagramPacket buildPacket(final int sessionId,
			final GeneratedMessage message) {

		byte[] content = message.toByteArray();

		// encode the payload with the wire dictionary
		byte[] encoded = INSTANCE.encodeBytes(content);
		// do the wrapping of the control session packet message now

		WireFrame frame = new ControlSessionFrame(sessionId, encoded);
		// The datagram length comes from getTotalSize, not the array length, so exactly that many
		// frame bytes are sent.
		return new DatagramPacket(frame.getFrameBytes(), 0, frame.getTotalSize());
	}

}
