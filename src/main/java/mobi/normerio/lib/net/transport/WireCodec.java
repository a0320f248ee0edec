/*
 * Bytes are mapped to and from their wire form by indexing two int lookup tables taken from a
 * WireTables source, after each byte is widened to 0..255. encodeBytes writes the mapped bytes
 * into a new array and leaves the input untouched. The main method prints a fresh random
 * permutation of 0..255 and its inverse, the shape these tables take. Two static helpers convert
 * GlobalizedNumber arrays to and from Base64 text of a PhoneLookupRecords message.
 */
package mobi.normerio.lib.net.transport;

import com.google.protobuf.InvalidProtocolBufferException;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.util.Base64Codec;
import mobi.raltetec.wire.control.ControlMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WireCodec {

	private int[] toWireTable;

	private int[] fromWireTable;

	public WireCodec(final WireTables dict) {

		this.toWireTable = dict.toWireTable();

		this.fromWireTable = dict.fromWireTable();
	}

	static int toUnsigned(byte b) {

		// Masking moves negative bytes into 128..255, so (byte) -1 becomes index 255 rather than
		// an out-of-range -1.
		return 0xFF & b;

	}

	static byte toByte(final int i) {

		// Only the low 8 bits are kept, so a table value of 200 becomes -56.
		return (byte) i;

	}

	byte encodeByte(byte src) {

		return toByte(toWireTable[toUnsigned(src)]);

	}

	byte decodeByte(byte src) {

		return toByte(fromWireTable[toUnsigned(src)]);

	}

	int mapToWire(int src) {

		// src indexes the table directly, so it must already be in range; EncodingOutputStream
		// masks with 0xFF before calling.
		return toWireTable[src];

	}

	int mapFromWire(int src) {

		return fromWireTable[src];

	}

	public byte[] encodeBytes(byte[] src) {

		byte[] dest = new byte[src.length];

		for (int idx = 0; idx < src.length; idx++) {

			dest[idx] = encodeByte(src[idx]);
		}

		return dest;

	}

	/**
	 * Prints a random permutation of 0..255 followed by its inverse table.
	 */
	private static void generateShuffleTable() {

		final List<Integer> newTable = new ArrayList<Integer>();

		for (int idx = 0; idx < 256; idx++) {

			newTable.add(idx);
		}

		Collections.shuffle(newTable);

		System.out.println(newTable.toString());

		final int[] shuffleTable = new int[256];

		int newVal = 0;

		for (int saved : newTable) {

			// Each value records its position, which builds the inverse: if newTable starts with
			// 7, shuffleTable[7] is 0.
			shuffleTable[saved] = newVal++;
		}

		System.out.println();

		System.out.println(Arrays.toString(shuffleTable));
	}

	public static void main(String[] args) {

		generateShuffleTable();

	}

	public WireCodec() {
	}

	public static String encodeRecords(GlobalizedNumber[] records) {
		ControlMessages.PhoneLookupRecords proto = MessageCodec
				.toMessage(records);
		return Base64Codec.encodeToString(proto.toByteArray(), Base64Codec.NO_WRAP);
	}

	public static GlobalizedNumber[] decodeRecords(String encoded)
			throws InvalidProtocolBufferException {
		byte decoded[] = Base64Codec.decode(encoded, Base64Codec.NO_WRAP);
		ControlMessages.PhoneLookupRecords proto = ControlMessages.PhoneLookupRecords
				.parseFrom(decoded);
		return MessageCodec.fromMessage(proto);
	}
}
