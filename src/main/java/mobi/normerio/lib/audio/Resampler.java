package mobi.normerio.lib.audio;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * Resamples 16-bit PCM by linear interpolation.
 */

public final class Resampler { 
	
	private byte[] channelData = new byte[2];
	/**
	 * Resampling doubles the input into this array, so input to writeFrame must hold at most 160
	 * samples. writeFrame always writes all 320 entries.
	 */
	private short[] lrSamples = new short[320];
    
    /**
     * Resamples an 8 kHz frame to 16 kHz and writes it as little-endian 16-bit samples.
     */
    
    public void writeFrame(short[] pcmData, BufferedOutputStream outStream) throws IOException{
   	 
    	resampleTo16k(pcmData);
    	
    	for (int i = 0; i < lrSamples.length; i++) {
    		
    		short sampleValue = lrSamples[i];
    		
    		// Low byte first, so the stream is little-endian 16-bit PCM.
    		channelData[0] = (byte)sampleValue;
    		channelData[1] = (byte)(sampleValue >> 8);
    		
    		outStream.write(channelData);
    		
    	}
    	return; 
    }

	/** 
	 * Resamples 8 kHz data to 16 kHz into the reused sample array.
	 */

	private void resampleTo16k(short[] data) {
		
	final int rate = 8000;

	// Doubles the length: 160 samples at 8 kHz become 320.
	final int newDataLength = Math.round(data.length / (float) rate * 16000);
			
	final float interpolation = newDataLength / (float) data.length;
	
	for (int i = 0; i < newDataLength; i++) {
	    
		// With a factor of 2.0, output 5 reads input 2.5, halfway between inputs 2 and 3.
		final float originalIndex = i / interpolation;
		
	    // Convert the calculated originalIndex to int

	    final int left = (int) originalIndex;
	    int right = left + 1;
	    
	    // This check is to avoid index out of bounds errors.
	    if (right >= data.length) {
	        // Clamping makes the last output sample a copy of the last input sample.
	        right = data.length - 1;
	    }

	    // Get the two samples
	    final short ldata = data[left];
	    final short rdata = data[right];

	    final float dataDiff = rdata - ldata;
	   
	    if (dataDiff == 0) {
	        lrSamples[i] = ldata;
	    }
	    else {
	        // Assign to the new array
	        lrSamples[i] = (short) (ldata + dataDiff * (originalIndex - left));
	    
    }  
		
	}
	return;
}
	
	/**
	 * Resamples the samples from the input rate to the output rate.
	 * Returns the same array when the rates are equal.
	 */
	
	public short[] resample(int inputSampleRate, int outputSampleRate, short[] samples) {

		if (inputSampleRate == outputSampleRate) {
			
			// The caller gets the same array back, not a copy.
			return samples;
		}
		
	    // For example, 441 samples going from 44100 to 48000 give 480. Empty input gives an empty
	    // array, because the loop never runs.
	    final int outputLength = Math.round(samples.length / (float) inputSampleRate * outputSampleRate);
	    
	    final float interpolation = outputLength / (float) samples.length;
	    
	    short[] newData = new short[outputLength];
	    
	    for (int i = 0; i < outputLength; i++) {
	        
	    	final float originalIndex = i / interpolation;
	        final int left = (int) originalIndex;
	        int right = left + 1;
	        
	        if (right >= samples.length) {
	            right = samples.length - 1;
	        }

	        final short ldata = samples[left];
	        final short rdata = samples[right];

	        final float dataDiff = rdata - ldata;
	        if (dataDiff == 0) {
	            newData[i] = ldata;
	        }
	        else {
	            newData[i] = (short) (ldata + dataDiff * (originalIndex - left));
	        
	    }     
	    }
	    return newData;

	  }
	
		
}
