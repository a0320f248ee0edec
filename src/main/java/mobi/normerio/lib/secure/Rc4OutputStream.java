/*
 * Encrypts bytes with an RC4 keystream keyed at construction and writes them to a wrapped stream.
 * Every write path ends in write(byte[],int,int), which XORs into a fresh buffer and leaves the
 * caller's array unchanged. The keystream continues across writes, so the output decrypts only
 * when read back in the same order with the same key.
 */
package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.OutputStream;

public final class Rc4OutputStream extends OutputStream {
	private OutputStream out;
	private byte[] singleByte= new byte[1];
	private Rc4Cipher cipher;
	
	/**
	 * Constructs a new RC4 encrypting output stream
	 * 
	 * @param out
	 *            the OutputStream to encrypt
	 * @param key
	 *            the RC4 encryption key
	 */
	public Rc4OutputStream(OutputStream out, byte[] key) {
		this.out = out;
		this.cipher = new Rc4Cipher();
		this.cipher.setKey(key);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        if (this.out != null) {
            this.out.close();
        }
        super.close();
    }
    
	@Override
	public void write(int b) throws IOException {
		 // Only the low 8 bits of b are kept.
		 singleByte[0] = (byte) b;
         write(singleByte);
	}
	
    @Override
    public void write(byte[] bytes, int offset, int size) throws IOException {
        byte[] temp = new byte[size];
        cipher.crypt(bytes, offset, temp, 0, size);
        out.write(temp, 0, size);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        this.write(bytes, 0, bytes.length);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
