/*
 * Wraps a native iLBC encoder and decoder behind static methods that do nothing when the native
 * library could not be loaded.
 */
package mobi.normerio.lib.audio;

/**
 * iLBC codec backed by the native library.
 */
public class IlbcCodec {
	private static final String TAG = "IlbcCodec";
    private static final int DEFAULT_COMPRESSION = 20;
    /**
     * True only when both the library load and the open call succeed.
     */
    private static volatile boolean libLoaded = false;

    private static native int open(int compressionChoice);

    private static native int encode(short[] pcm, int size, byte[] encodedData,
            int mode);

    private static native int decode(byte[] audioFrame, short[] pcmBytes,
            int mode);

    static {
        loadNativeLib();
    }

    private static void loadNativeLib() {
        try {
        	// Catching UnsatisfiedLinkError stops a missing library from failing class
        	// initialization; the codec then silently skips all work.
        	libLoaded = false;
            System.loadLibrary("talkraytwo");
            open(DEFAULT_COMPRESSION);
            libLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
        	libLoaded = false;
        }        
    }
    
    // Does nothing when the native library failed to load.
    public synchronized static void decodeFrame(byte[] in, short[] out, int type) {
    	if (libLoaded) {
    		decode(in, out, type);
    	}
    };

    /**
     * Synchronized on the class, so native encode and decode calls never overlap.
     */
    public synchronized static void encodeFrame(short[] in, int type, byte[] out, int outSize) {
    	if (libLoaded) {
    		encode(in, type, out, outSize);
    	}
    };
}
