/*
 * Holds a socket, the input and output streams that subclasses read and write, and the wrapped
 * flag they consult when encoding. initStreams must run before any read or write, and can wrap
 * both socket streams in a Codec. shutDown closes the socket and then has the subclass close the
 * streams, which leaves in and out null.
 */
package mobi.normerio.lib.net.transport;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import com.talkray.arcvoice.utils.SessionCallback;
import lombok.SneakyThrows;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.raltetec.wire.control.ControlMessages.Packet;

public abstract class SocketTransport {

	private final int timeoutMillis;
	private SessionCallback listener;

	/**
	 * volatile so that when one thread nulls these in closeIoStreams, reader and writer threads
	 * see the change.
	 */
	protected volatile InputStream in = null;
	protected volatile OutputStream out = null;
	protected Socket socket;
	protected boolean wrapped = false;

	public SocketTransport(Socket socket, SessionCallback userLink, int timeout) {
		this.socket = socket;
		this.timeoutMillis = timeout;
	}

	public String getName() {
		if (socket == null) {
			// Returned once shutDown has cleared the socket.
			return "NullSocket";
		} else {
			return socket.getInetAddress().getHostAddress() + ":"
					+ socket.getPort();
		}
	}

	public Socket getSocket() {
		return this.socket;
	}

	@SneakyThrows
	public boolean initStreams(Codec codec) {
		if (codec != null) {
			in = new DecodingInputStream(codec, socket.getInputStream());
			out = new EncodingOutputStream(codec, socket.getOutputStream());
		} else {
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		return true;
	}

	@SneakyThrows
	protected void configureSocket() {
		socket.setTcpNoDelay(true);
		// A value of 0 or less leaves the socket's read timeout unchanged; a positive one makes
		// blocked reads throw SocketTimeoutException, which the readers treat as no message yet.
		if (this.timeoutMillis > 0) {
			socket.setSoTimeout(timeoutMillis);
		}
	}

	public boolean hasData() throws IOException {
		return in.available() > 0;
	}

	public abstract void writeMessage(ControlMessage obj) throws IOException;

	public abstract void writeProto(Packet packet) throws IOException;

	protected abstract void closeStreams();

	public synchronized void shutDown() {
		StringBuilder nameBuilder = new StringBuilder();
		nameBuilder.append("Shutting down UserLinkTransport ")
				.append(getName());

		// Each step has its own catch, so one failure does not stop the later steps; the finally
		// block still clears the socket and the streams.
		try {
			// Shut down both directions before closing the socket.
			if (socket != null) {
				try {
					socket.shutdownOutput();
				} catch (Exception t) {
				}
				try {
					socket.shutdownInput();
				} catch (Exception t) {
				}
				try {
					if (!socket.isClosed()) {
						socket.close();
					}
				} catch (Exception t) {
				}
			}
		} catch (Exception t) {
		} finally {
			socket = null;
			closeStreams();
		}
	}

	public abstract ControlMessage readMessage()
			throws InvalidProtocolBufferException, SocketException;

	public abstract Packet readProto();

	/**
	 * The references are nulled even when close fails, so the writers' null checks turn later
	 * writes into no-ops.
	 */
	protected void closeIoStreams() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			} finally {
				in = null;
			}
		}

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			} finally {
				out = null;
			}
		}
	}

	public void enableWrapping() {
		wrapped = true;
	}
}
