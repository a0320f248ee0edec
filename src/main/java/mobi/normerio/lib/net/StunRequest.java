/*
 * Builds a 20-byte binding request with a fresh random transaction ID, sends it from the caller's
 * socket and waits for a success answer that carries that ID, sending once more with a doubled
 * wait. The socket's read timeout is borrowed for the exchange and restored afterwards, so the
 * socket has its own timeout again when the call returns. Replies that fail the checks are skipped
 * and do not end the wait. parseResponse walks the attributes, returns at once on an
 * XOR-MAPPED-ADDRESS and otherwise keeps the last plain MAPPED-ADDRESS.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A STUN binding request (RFC 5389) sent from a socket; the answer's (XOR-)MAPPED-ADDRESS is the
 * socket's address as the server sees it.
 */
public final class StunRequest {
    private static final int MAGIC_COOKIE = 0x2112A442;
    private static final int BINDING_REQUEST = 0x0001;
    private static final int BINDING_SUCCESS = 0x0101;
    private static final int MAPPED_ADDRESS = 0x0001;
    private static final int XOR_MAPPED_ADDRESS = 0x0020;

    private final InetSocketAddress server;
    private final DatagramSocket socket;

    public StunRequest(InetSocketAddress server, DatagramSocket socket) {
        this.server = server;
        this.socket = socket;
    }

    /**
     * Sends the request (once more after 500 ms) and returns the mapped address; throws
     * SocketTimeoutException when no answer comes within 1.5 s.
     */
    public InetSocketAddress queryMappedAddress() throws IOException {
        if (server.isUnresolved()) {
            throw new UnknownHostException(server.getHostString());
        }
        byte[] request = new byte[20];
        // Header layout: type, a message length of 0 (no attributes), then the cookie; bytes 8 to
        // 19 take the transaction ID copied below.
        ByteBuffer.wrap(request).putShort((short) BINDING_REQUEST).putShort((short) 0).putInt(MAGIC_COOKIE);
        byte[] transactionId = new byte[12];
        new SecureRandom().nextBytes(transactionId);
        System.arraycopy(transactionId, 0, request, 8, 12);

        int oldTimeout = socket.getSoTimeout();
        byte[] buffer = new byte[1024];
        try {
            // Two rounds of 500 ms and then 1000 ms; the next value, 2000, ends the loop, which
            // gives the 1.5 s total.
            for (int timeout = 500; timeout <= 1000; timeout *= 2) {
                socket.send(new DatagramPacket(request, request.length, server));
                // The deadline is fixed for each send, so replies the inner loop rejects use up
                // this round's time instead of restarting it.
                long deadline = System.currentTimeMillis() + timeout;
                try {
                    while (true) {
                        // At least 1 ms, because a socket timeout of 0 would make receive wait
                        // forever.
                        socket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        socket.receive(reply);
                        // Only the bytes received are parsed, since the 1024-byte buffer is reused
                        // for every reply.
                        InetSocketAddress mapped = parseResponse(ByteBuffer.wrap(buffer, 0, reply.getLength()), transactionId);
                        if (mapped != null) {
                            return mapped;
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // send again with a longer wait
                }
            }
        } finally {
            socket.setSoTimeout(oldTimeout);
        }
        throw new SocketTimeoutException("No STUN answer from " + server);
    }

    /** Null unless this is a success answer to our transaction with a mapped address. */
    private static InetSocketAddress parseResponse(ByteBuffer in, byte[] transactionId) throws UnknownHostException {
        // A datagram shorter than a STUN header, or of any type but binding success (error answers
        // included), is ignored.
        if (in.remaining() < 20 || in.getShort() != BINDING_SUCCESS) {
            return null;
        }
        // Attributes end at the declared message length past the 20-byte header, or earlier if the
        // datagram was cut short.
        int end = Math.min(in.limit(), 20 + (in.getShort() & 0xFFFF));
        byte[] header = new byte[16];
        ByteBuffer.wrap(header).putInt(MAGIC_COOKIE).put(transactionId);
        byte[] id = new byte[16];
        in.get(id);
        // The 16 bytes after the length must equal the cookie followed by our transaction ID,
        // which rejects answers to other requests.
        if (!Arrays.equals(id, header)) {
            return null;
        }
        InetSocketAddress mapped = null;
        while (in.position() + 4 <= end) {
            int type = in.getShort() & 0xFFFF;
            int length = in.getShort() & 0xFFFF;
            // Attribute values are padded to a multiple of 4: a length of 5 advances 8 bytes, and
            // a length of 8 also advances 8.
            int next = in.position() + ((length + 3) & ~3);
            if ((type == XOR_MAPPED_ADDRESS || type == MAPPED_ADDRESS) && length >= 8 && in.position() + length <= end) {
                in.getShort(); // reserved byte and address family, which the length tells
                int port = in.getShort() & 0xFFFF;
                // The value length minus 4 bytes (reserved, family, port) gives the address size:
                // 8 gives 4 IPv4 bytes and 20 gives 16 IPv6 bytes; any other size makes
                // getByAddress throw UnknownHostException out of the query.
                byte[] address = new byte[length - 4];
                in.get(address);
                if (type == XOR_MAPPED_ADDRESS) {
                    // XOR decoding: the port uses the cookie's high 16 bits, and the address bytes
                    // use the cookie and then the transaction ID, so an IPv4 address sees only the
                    // cookie.
                    port ^= MAGIC_COOKIE >>> 16;
                    for (int i = 0; i < address.length; i++) {
                        address[i] ^= header[i];
                    }
                    return new InetSocketAddress(InetAddress.getByAddress(address), port);
                }
                mapped = new InetSocketAddress(InetAddress.getByAddress(address), port);
            }
            // Clamping to end keeps an oversized length from moving past the message, and it ends
            // the loop.
            in.position(Math.min(next, end));
        }
        return mapped;
    }
}
