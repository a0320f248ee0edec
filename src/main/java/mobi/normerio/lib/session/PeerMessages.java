/*
 * Builds peer-to-peer control datagrams. A PeerMessage protobuf is serialized, wrapped in a
 * P2pControlFrame, and the frame's bytes become a DatagramPacket with no address, so the caller
 * must set the destination before sending.
 */
package mobi.normerio.lib.session;

import com.google.protobuf.GeneratedMessage;

import java.net.DatagramPacket;

import mobi.normerio.lib.wire.data.P2pControlFrame;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.raltetec.wire.control.ControlMessages;

public final class PeerMessages {
	public static final String TAG = "PeerMessages";
	public static final int LINK_CHECK = 1;
	
	/**
	 * The flag is 1 when receivedDirect is true and 0 otherwise.
	 */
	public static DatagramPacket createLinkCheck(boolean receivedDirect) {
		ControlMessages.PeerMessage.Builder builder = ControlMessages.PeerMessage.newBuilder();
		builder.setType(LINK_CHECK);
		if (receivedDirect)
			builder.setFlag(1);
		else
			builder.setFlag(0);
		return toPacket(builder.build());
	}

	private static DatagramPacket toPacket(GeneratedMessage msg) {
		byte[] data = msg.toByteArray();
		WireFrame wf = new P2pControlFrame(1, data);
		// Only the first getTotalSize() bytes of getFrameBytes() go into the packet, starting at
		// offset 0.
		return new DatagramPacket(wf.getFrameBytes(), 0, wf.getTotalSize());		
	}
}
