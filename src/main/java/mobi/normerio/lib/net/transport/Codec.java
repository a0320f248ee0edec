package mobi.normerio.lib.net.transport;

/**
 * Defines an API to decode/encode byte arrays using the Codec dictionary.
 * 
 */
public interface Codec {

	/**
	 * Decode a byte according to the Codec dictionary.
	 * 
	 * 
	 * @param src
	 *            the encoded byte.
	 * @return the decoded byte.
	 */
	byte decodeByte(byte src);

	/**
	 * Encode a byte according to the Codec dictionary.
	 * 
	 * @param src
	 *            the byte to encode.
	 * @return the encoded byte.
	 */
	byte encodeByte(byte src);
	
	int mapToWire(int src);
	
	int mapFromWire(int src);

	/**
	 * Encode a byte array.
	 * 
	 * @param src
	 *            the byte array to encode.
	 * @return the encoded byte array.
	 */
	byte[] encodeBytes(byte[] src);

}
