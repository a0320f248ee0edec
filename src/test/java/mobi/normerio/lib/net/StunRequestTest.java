/*
 * Checks that StunRequest.queryMappedAddress ignores a reply whose transaction ID differs from its
 * request and reads the address from a plain MAPPED-ADDRESS attribute. A helper thread acts as the
 * server on a loopback socket: it checks the 20-byte request, then sends a forged reply followed
 * by the matching one.
 */
package mobi.normerio.lib.net;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class StunRequestTest {

    /** Answers one request with a reply to another transaction, then with a classic MAPPED-ADDRESS. */
    @Test
    public void skipsForeignRepliesAndReadsAPlainMappedAddress() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress(loopback, 0));
                DatagramSocket client = new DatagramSocket(new InetSocketAddress(loopback, 0))) {
            Thread answer = new Thread(() -> {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[100], 100);
                    server.receive(request);
                    // A request of exactly 20 bytes is a header with no attributes.
                    assertEquals(20, request.getLength());
                    assertEquals(0x000100002112A442L, ByteBuffer.wrap(request.getData()).getLong());
                    // Bytes 4 to 19 hold the cookie and the transaction ID, which the reply must
                    // echo for the client to accept it.
                    byte[] header = Arrays.copyOfRange(request.getData(), 4, 20);
                    // 32 bytes are the 20-byte header plus one attribute of 4 bytes type and
                    // length and 8 bytes value, hence the length field of 12; the value is family
                    // 1, port 4242 and address 10.0.0.7.
                    ByteBuffer reply = ByteBuffer.allocate(32).putShort((short) 0x0101).putShort((short) 12)
                            .put(header).putShort((short) 0x0001).putShort((short) 8)
                            .putShort((short) 1).putShort((short) 4242).put(new byte[] {10, 0, 0, 7});
                    byte[] foreign = reply.array().clone();
                    // Flipping a bit in byte 19, the last byte of the transaction ID, turns the
                    // copy into a reply for another transaction; it is sent first so the client
                    // has to skip it.
                    foreign[19] ^= 1;
                    server.send(new DatagramPacket(foreign, 32, request.getSocketAddress()));
                    server.send(new DatagramPacket(reply.array(), 32, request.getSocketAddress()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            answer.start();
            InetSocketAddress mapped = new StunRequest((InetSocketAddress) server.getLocalSocketAddress(), client)
                    .queryMappedAddress();
            answer.join(2000);
            // Getting this address proves the client returned the data from the second, matching
            // reply.
            assertEquals(new InetSocketAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 7}), 4242), mapped);
        }
    }
}
