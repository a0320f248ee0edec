package mobi.normerio.lib.audio;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import mobi.raltetec.global.ControlFrames;

/**
 * Mixes a looping 16-bit little-endian PCM source into sample buffers.
 */
public final class EffectMixer {
	
	public static final String TAG = "SpecialEffects";
	private int readPos = 0;
	private ByteBuffer sampleBuffer = ByteBuffer.allocate(2);
	private byte[] pcmData;
	
	
	/**
	 * Loads the raw PCM source for the mixer.
	 */
	public void loadSource() {
		
		try {
			
			InputStream holdMusic = AudioAssets.getInstance().openHoldMusic();
			pcmData = new byte[holdMusic.available()];
			holdMusic.read(pcmData);
			holdMusic.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the next source samples to the given samples, restarting the source when it ends.
	 * 
	 * @param samples the samples to mix into, changed in place
	 */
	
	public void mixInto(short[] samples) {
		
		sampleBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		for (int i = 0; i < samples.length; i++) {
			
			// Wraps to the start so the source loops. The source length must be even, or readPos +
			// 1 runs past the last byte. pcmData is null until loadSource has run.
			if ((readPos >= pcmData.length)) {
				readPos = 0;
			}
			
			sampleBuffer.put(pcmData[readPos]);
			sampleBuffer.put(pcmData[readPos + 1]);
			
			// Compound addition narrows to short, so a sum past the 16-bit range wraps around
			// instead of clipping.
			samples[i] += sampleBuffer.getShort(0);
			readPos += 2;
			sampleBuffer.clear();
			
		}	   
		
	}
	
	/**
	 * Encodes the source to iLBC frames and writes them to PleaseHold.raw on external storage.
	 */
	public void exportRawFile() {
		
		byte[] rawOutputBuffer = new byte[ControlFrames.ILBC_FRAME_SIZE];
		
		loadSource();
		
		// 320 bytes make one 160-sample frame. 32000 bytes give 100 frames, and a trailing partial
		// frame is dropped.
		int frameCount = pcmData.length / 320;
		
		String filePath = Environment.getExternalStorageDirectory().toString() + "/PleaseHold.raw";
		try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
			
			new IlbcCodec();

			for (int position = 0; position < frameCount; position++) {
				
				final short[] pcmFrame = new short[160];
				mixInto(pcmFrame);
				
				// Each 160-sample frame encodes into the 38-byte buffer written below.
				IlbcCodec.encodeFrame(pcmFrame, AudioPipeline.USE_ILBC, rawOutputBuffer, 160);
				fos.write(rawOutputBuffer);
		
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

}
