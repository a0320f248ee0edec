package mobi.normerio.lib.audio;

public final class FrameBuffer {
	public static final String TAG = "PleaseHold";
	private byte[] buffer;
	private int index;
	/**
	 * 38 bytes, the same size as one encoded frame in EffectMixer.
	 */
	private byte[] frame = new byte[38];
	
	public byte[] getFrame(){
		return frame;
		
	}

}
