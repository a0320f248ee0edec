/*
 * Applies an RC4 keystream, keyed in the constructor, to bytes read from a wrapped stream. Every
 * read variant funnels into read(byte[],int,int), and one keystream advances across all calls, so
 * bytes must be read in stream order.
 */
package mobi.normerio.lib.secure;

import java.io.IOException;
import java.io.InputStream;

public final class Rc4InputStream extends InputStream {
	
	private final InputStream in;
	private byte[] singleByte = new byte[1];
	private Rc4Cipher cipher = new Rc4Cipher();

	public Rc4InputStream(InputStream inputToWrap , byte[] key) {
        this.cipher.setKey(key);
        this.in = inputToWrap;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        if (this.in != null) {
            this.in.close();
        }
        super.close();
    }
    
	@Override
	public int read() throws IOException {
		// Masking with 0xFF returns 0 to 255, which keeps -1 free to mean end of stream.
		return read(singleByte)!=-1 ? singleByte[0] & 0xFF : -1;
	}
	
    @Override
    public int read(byte[] buff, int offset, int size) throws IOException  {
        byte[] temp = new byte[size];

        int inRead = this.in.read(temp);
        if (inRead == -1) {
        	return -1;
        }

        // Only the inRead bytes actually received are transformed, which keeps the keystream
        // position aligned with the stream position.
        this.cipher.process(temp, 0, buff, offset, inRead);

        return inRead;
    }

    @Override
    public int read(byte [] buff) throws IOException {
        return read(buff, 0 , buff.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int available() throws IOException {
        return this.in.available();
    }
    
}
