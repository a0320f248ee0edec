package mobi.normerio.lib.secure;

/**
 * RC4 stream cipher.
 * <p>
 * When encrypting, the keystream is combined with the source data using the
 * bitwise operation XOR.
 * <p>
 * Decryption uses the same method, XOR is used giving the plain text.
 */

public final class Rc4Cipher {

    private static int MAX_SIZE = 256;

    private final byte[] sbox = new byte[MAX_SIZE];

    private int indexI = 0;
    private int indexJ = 0;


    public void crypt(byte [] inBuffer, int inOffset, byte[] outBuff, int outOffset, int size) {
        final int endExcludingInOffset = size + inOffset;
        while (inOffset < endExcludingInOffset) {
            indexI = (indexI + 1) & 0x0FF;
            indexJ = (indexJ + sbox[indexI])  & 0x0FF;

            swap(indexI, indexJ);
            int keyIndex = (sbox[indexI] + sbox[indexJ]) & 0x0FF;
            int keystream = sbox[keyIndex];
            outBuff[outOffset] = (byte) (inBuffer[inOffset] ^ keystream);
            ++inOffset;
            ++outOffset;
        }
    }

    private void swap(int index1, int index2) {
        byte temp = sbox[index1];
        sbox[index1] = sbox[index2];
        sbox[index2] = temp;
    }

    /* @param outOffset the index into the output buffer where the data starts
     * @param size The number of bytes to be processed
     */
    public void process(byte [] inBuffer, int inOffset, byte[] outBuff, int outOffset, int size) {
        crypt(inBuffer, inOffset, outBuff, outOffset, size);
    }

    public void setKey(byte [] key) {
        initPermutation();
        scrambleWithKey(key);
    }

    private void initPermutation() {
        for (int i = 0; i < MAX_SIZE; ++i) {
            sbox[i] = (byte) i;
        }
    }

    private void scrambleWithKey(byte [] key) {
        int j = 0;
        for (int i = 0; i < MAX_SIZE; ++i) {
            j = (j + sbox[i] + key[i % key.length]) & 0x0FF;
            swap(i,j);
        }
    }
}
