/*
 * Queues each write as a copied chunk and hands the bytes back to a consumer as fixed 150-byte
 * frames. Writers add under the queue's lock and wake waiters, while takeFrame blocks until a
 * whole frame is gathered, splitting a chunk across frames when needed. close wakes any blocked
 * takeFrame, which then returns null.
 */
package mobi.raltetec.lib.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class FrameBuffer extends OutputStream {

	static final int FRAME_SIZE = 150;
	private volatile boolean running = true;
	private volatile Vector frames = new Vector();

	public void close() {
		running = false;
		synchronized (frames) {
			frames.notifyAll();
		}
	}

	public void flush() {
	}

	public void write(byte[] bytes) {
		this.write(bytes, 0, bytes.length);
	}

	public void write(byte[] data, int offset, int length) {
		if (data == null)
			throw new NullPointerException();
		else if (offset < 0 || length < 0 || offset + length > data.length)
			throw new IndexOutOfBoundsException();
		// The caller's array is copied, so later changes to it do not alter queued data.
		byte[] sub = new byte[length];
		System.arraycopy(data, offset, sub, 0, length);
		enqueue(sub);
	}

	private void enqueue(byte[] data) {
		synchronized (frames) {
			frames.addElement(data);
			frames.notifyAll();
		}
	}

	public void write(int b) throws IOException {
		throw new IOException("Unsupported write API");
	}

	public byte[] takeFrame() throws InterruptedException {
		synchronized (frames) {
			byte[] frame = new byte[FRAME_SIZE];
			int frameOffset = 0;
			while (frameOffset < frame.length) {
				while (running && frames.isEmpty())
					frames.wait();
				// After close this returns null, dropping any bytes already copied into the
				// current frame.
				if (!running) {
					frame = null;
					break;
				}
				byte[] sub = (byte[]) frames.firstElement();
				// bytes of the queued chunk that do not fit into the rest of the frame
				int delta = sub.length - (frame.length - frameOffset);
				if (delta < 0) {
					System.arraycopy(sub, 0, frame, frameOffset, sub.length);
					frames.removeElementAt(0);
					frameOffset += sub.length;
				} else {
					System.arraycopy(sub, 0, frame, frameOffset, frame.length
							- frameOffset);
					frames.removeElementAt(0);
					// With 100 bytes filled and an 80-byte chunk, delta is 30: 50 bytes complete
					// the frame and the other 30 go back to the queue head to keep byte order.
					if (delta > 0) {
						byte[] partial = new byte[delta];
						System.arraycopy(sub, frame.length - frameOffset,
								partial, 0, delta);
						frames.insertElementAt(partial, 0);
					}
					break;
				}
			}
			return frame;
		}
	}
}
