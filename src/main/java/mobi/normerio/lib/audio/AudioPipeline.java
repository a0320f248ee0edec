package mobi.normerio.lib.audio;

/**
 * Abstract audio pipeline for reading, writing and playing audio frames.
 *
 */
public abstract class AudioPipeline {	

	/**
	 * Same values as NativeAudio.ILBC_FRAME and OPUS_FRAME.
	 */
	public final static short USE_ILBC = 0;
	public final static short USE_OPUS = 1;

	public abstract void writeToBuffer(byte[] frameIn, int sequenceNum);

	/**
	 * Plays length bytes of frameIn, starting at startByteNum.
	 */
	public abstract void playBuffer(byte[] frameIn, int startByteNum, int length);

	/**
	 * Retreive the audio frame from the codec.
	 * @param aFrame this is just the bytes of audio from the frame
	 */
	public abstract int readFrame(byte[] aFrame);

	public abstract int writeFrame(byte[] aFrame);
	
	public abstract boolean isStarted();

	public abstract boolean isOpus();

	public abstract void setEnabled(boolean echoSuppress);

	public abstract void start();

	public abstract void stop();
}
