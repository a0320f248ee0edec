/*
 * Plain holder pairing one frame's encoded bytes with its PCM samples.
 */
package mobi.normerio.lib.audio;

public class AudioFrame {
	public byte[] encodedData;
	public short[] pcmData;
	private double recPower;
}
