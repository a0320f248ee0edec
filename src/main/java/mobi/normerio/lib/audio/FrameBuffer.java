/*
 * Holds one byte array sized to ControlFrames.ILBC_FRAME_SIZE, created with the object and
 * returned by getFrame.
 */
package mobi.normerio.lib.audio;

import mobi.raltetec.global.ControlFrames;

public final class FrameBuffer {
	public static final String TAG = "PleaseHold";
	private byte[] buffer;
	private int index;
	private byte[] frame = new byte[ControlFrames.ILBC_FRAME_SIZE];
	
	/**
	 * Each call returns the same array, so callers share and overwrite one frame.
	 */
	public byte[] getFrame(){
		return frame;
		
	}

}
