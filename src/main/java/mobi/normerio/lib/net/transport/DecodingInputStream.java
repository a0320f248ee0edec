package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * A dumb InputStream implementation that will read the provided InputStream and
 * decode data with the provided Codec.
 */
public final class DecodingInputStream extends InputStream {

	private final Codec codec;

	private final InputStream in;

	public DecodingInputStream(Codec codec, InputStream in) {

		this.codec = codec;

		this.in = in;

	}

	/**
	 * Override the close method of InputStream.
	 */
	@Override
	public void close() throws IOException {

		if (in != null) {

			in.close();

		}

		super.close();
	}

	/**
	 * Decode a byte read from the underlying stream.
	 */
	@Override
	public int read() throws IOException {

		int b = in.read();

		if (b != -1) {
			
			return codec.mapFromWire(b);
		}

		return b;
	}

	/**
	 * Decode the specified number of bytes read from the underlying stream.
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {

		int count = -1;

		if ((count = in.read(buffer, offset, length)) != -1) {

			for (int idx = 0; idx < count; idx++) {

				buffer[offset + idx] = codec.decodeByte(buffer[offset + idx]);
			}
		}

		return count;

	}

	/**
	 * Decode the specified number of bytes read from the underlying stream.
	 */
	@Override
	public int read(byte[] buffer) throws IOException {

		return read(buffer, 0, buffer.length);

	}

	@Override
	public int available() throws IOException {

		return in.available();

	}

}
