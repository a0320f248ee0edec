package mobi.normerio.lib.hash;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mobi.normerio.lib.wire.data.AudioAmrNbFrame;
import mobi.normerio.lib.wire.data.WireFrame;
import mobi.normerio.lib.wire.data.WireFrame.FrameType;

/**
 * Builds AMR audio packets. nextPacket re-uses one shared packet instance.
 * @see WireFrame
 */
public final class PacketBuilder
{
	private short sequence;
	private int sessionId;
	private AudioAmrNbFrame sharedPacket;

	public PacketBuilder() {

		/**
		 * No resources to initialize.
		 */
		}

	public PacketBuilder(int sessionId) {

		/**
		 * Initialize the sequence number to 0 and set the session id.
		 */
		this.sequence = 0;
		this.sessionId = sessionId;
		}

	public static String md5Hex(String text) {
		MessageDigest messageDigest;
		String outHex = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.update(text.getBytes("UTF-8"));
			final byte[] digest = messageDigest.digest();
			final BigInteger bigInt = new BigInteger(1, digest);
			outHex = String.format("%032x", bigInt);

		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return outHex;
	}

	/**
	 * Allocate a new packet, advancing the sequence number (wrapping back to 0 on overflow).
	 * @param msgType	The frame type.
	 * @param buffer	The buffer from which to get the audio sample data.
	 * @param offset	The start of sample data within that buffer.
	 * @param length	Number of samples to encode.
	 * @return the new packet
	 */
	public WireFrame newPacket(FrameType msgType, byte[] buffer, int offset, short length) {
		sequence++;
		if (sequence < 0)
			sequence = 0;

		return new AudioAmrNbFrame(sessionId, msgType, sequence, buffer, offset, length);
		}

	/**
	 * Like newPacket, but re-encodes into the shared packet instead of allocating a new one.
	 */
	public WireFrame nextPacket(FrameType msgType, byte[] buffer, int offset, short length) {

		sequence++;
		if (sequence < 0)
			sequence = 0;

		if (this.sharedPacket == null) {
			this.sharedPacket = new AudioAmrNbFrame(sessionId, msgType, sequence, buffer, offset, length);
			}
		else {
			this.sharedPacket.encodeIntoBuffer(sessionId, msgType, sequence, buffer, offset, length);
			}
		// If this is getting accessed by multiple threads, all hell might break
		// loose.
		return this.sharedPacket;
		}

	/**
	 * Allocate a new AMR-NB audio packet with sequence 0. Doesn't advance the sequence!
	 */
	public WireFrame newAudioPacket(byte[] buffer, int offset, short length) {

		return new AudioAmrNbFrame(sessionId, FrameType.DATA_AUDIO_AMR_NB, (short) 0, buffer, offset,
				length);
		}
	}
