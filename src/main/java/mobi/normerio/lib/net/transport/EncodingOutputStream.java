package mobi.normerio.lib.net.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A dumb OutputStream implementation that will write to the provided
 * OutputStream and encode data with the provided Codec.
 */
public final class EncodingOutputStream extends OutputStream {

	private final Codec codec;

	private final OutputStream out;

	public EncodingOutputStream(Codec codec, OutputStream out) {

		this.codec = codec;

		this.out = out;

	}

	/**
	 * Override the close method of OutputStream.
	 */
	@Override
	public void close() throws IOException {

		if (out != null) {

			out.close();

		}

		super.close();

	}

	/**
	 * Encode a byte written to the underlying stream.
	 */
	@Override
	public void write(int b) throws IOException {

		out.write(codec.mapToWire(b & 0xFF));

	}

	/**
	 * Encode the specified number of bytes written to the underlying stream.
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {

		// Encoded in a copy, so the caller's array is left as it was.
		buffer = buffer.clone();
		for (int index = 0; index < length; index++) {

			buffer[offset + index] = codec.encodeByte(buffer[offset + index]);
		}

		out.write(buffer, offset, length);

	}

	/**
	 * Encode the specified number of bytes written to the underlying stream.
	 */
	@Override
	public void write(byte[] buffer) throws IOException {

		buffer = buffer.clone();
		for (int index = 0; index < buffer.length; index++) {

			buffer[index] = codec.encodeByte(buffer[index]);
		}

		out.write(buffer);

	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	public static void main(final String[] args) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		for (int idx = 0; idx < 10; idx++) {

			int b = idx ^ 0x01;

			baos.write(b);
		}

		baos.write(-1);

		byte[] result = baos.toByteArray();

		for (int idx = 0; idx < result.length; idx++) {

			System.out.println(result[idx] + " " + (result[idx] ^ 0x01));
		}
	}
}
