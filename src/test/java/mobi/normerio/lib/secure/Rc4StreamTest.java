/*
 * Checks that the RC4 stream wrappers and the cipher class agree. A fixed 5000-byte buffer goes
 * through Rc4OutputStream in three differently shaped writes, then comes back through
 * Rc4InputStream in chunked reads and is compared with the original. The second test compares
 * Rc4Cipher output with fixed hex vectors. It also shows that process and crypt share one
 * keystream position.
 */
package mobi.normerio.lib.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class Rc4StreamTest {

    private static final byte[] KEY = "Secret".getBytes();

    @Test
    public void streamsRoundTripAFile() throws Exception {
        byte[] plain = new byte[5000];
        // Seed 1 makes the plaintext identical on every run, so any failure can be repeated.
        new Random(1).nextBytes(plain);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try (Rc4OutputStream out = new Rc4OutputStream(sink, KEY)) {
            // The single byte, the 999-byte slice (bytes 1 to 999) and the 4000-byte copy (1000 to
            // 4999) add up to 5000 bytes. The ciphertext only decrypts if the keystream carries on
            // across all three write shapes.
            out.write(plain[0]);
            out.write(plain, 1, 999);
            out.write(Arrays.copyOfRange(plain, 1000, 5000));
        }
        byte[] cipher = sink.toByteArray();
        // A stream cipher adds no padding, so the ciphertext is exactly as long as the plaintext.
        assertEquals(plain.length, cipher.length);
        assertFalse(Arrays.equals(plain, cipher));

        byte[] back = new byte[plain.length];
        try (Rc4InputStream in = new Rc4InputStream(new ByteArrayInputStream(cipher), KEY)) {
            back[0] = (byte) in.read();
            int n = 1;
            // Reads at most 777 bytes per call into the rest of the buffer. The loop stops when
            // the buffer is full or read returns 0 or -1; the loop header does all the work.
            for (int r; n < back.length && (r = in.read(back, n, Math.min(777, back.length - n))) > 0; n += r) {
            }
            assertEquals(plain.length, n);
            // Once all 5000 bytes are consumed, the next single-byte read must report end of
            // stream.
            assertEquals(-1, in.read());
        }
        assertArrayEquals(plain, back);
    }

    @Test
    public void cipherMatchesKnownVectorsAndKeepsItsKeystreamAcrossCalls() {
        assertEquals("bbf316e8d940af0ad3", rc4("Key", "Plaintext"));
        assertEquals("1021bf0420", rc4("Wiki", "pedia"));
        assertEquals("4543cb48deea40ac797757fb1333", rc4("Secret", "Attack at dawn"));

        Rc4Cipher cipher = new Rc4Cipher();
        cipher.setKey("Key".getBytes());
        byte[] out = new byte[12];
        // Bytes 3 to 7 get "Plain" and bytes 8 to 11 get "text". The 9 bytes match the one-call
        // "Plaintext" vector only if crypt continues the keystream where process stopped.
        cipher.process("Plain".getBytes(), 0, out, 3, 5);
        cipher.crypt("text".getBytes(), 0, out, 8, 4);
        assertEquals("bbf316e8d940af0ad3", new BigInteger(1, Arrays.copyOfRange(out, 3, 12)).toString(16));
    }

    private static String rc4(String key, String text) {
        Rc4Cipher cipher = new Rc4Cipher();
        cipher.setKey(key.getBytes());
        byte[] out = new byte[text.length()];
        cipher.crypt(text.getBytes(), 0, out, 0, out.length);
        // BigInteger with signum 1 reads the bytes as unsigned, and toString(16) prints no leading
        // zero digits. Each expected string here starts with a nonzero digit.
        return new BigInteger(1, out).toString(16);
    }
}
