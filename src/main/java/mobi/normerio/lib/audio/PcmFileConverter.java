/*
 * Decodes a file of back-to-back fixed-size iLBC frames into raw 16-bit PCM, two bytes per sample
 * with the low byte first. Before each decoded sample it writes the average of that sample and the
 * one before it, which doubles the sample count. It returns 0 on success and -1 after any
 * exception, and try-with-resources closes both streams.
 */
package mobi.normerio.lib.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import mobi.raltetec.global.ControlFrames;

public final class PcmFileConverter {

    public static int convertIlbcFile(String inFile, String outFile) {
        int success = 0;
        try (FileOutputStream outStream = new FileOutputStream(new File(outFile));
                FileInputStream inStream = new FileInputStream(new File(inFile))) {
            byte sampleBytes[] = new byte[2];

            short pcmSlot;
            short pcmFrame[] = new short[160];
            byte ilbcFrame[] = new byte[ControlFrames.ILBC_FRAME_SIZE];

            short previousSlot = 0;
            // Stops at the first read shorter than a full frame, so a partial trailing frame is
            // dropped.
            while (inStream.read(ilbcFrame) == ControlFrames.ILBC_FRAME_SIZE) {

                IlbcCodec.decodeFrame(ilbcFrame, pcmFrame, ControlFrames.ILBC_FRAME_SIZE);
                // For example, a previous sample of 100 and a current one of 300 write 200 and
                // then 300. Each 160-sample frame becomes 320 samples, or 640 bytes; the first
                // average of the file uses 0 as the previous sample.
                for (int i = 0; i < 160; i++) {

                    // interpolated sample between the previous and the current one
                    pcmSlot = (short) ((previousSlot + pcmFrame[i]) / 2);
                    // The low byte is written first, then the high byte.
                    sampleBytes[0] = (byte) pcmSlot;
                    sampleBytes[1] = (byte) (pcmSlot >> 8);
                    outStream.write(sampleBytes);

                    pcmSlot = pcmFrame[i];
                    previousSlot = pcmFrame[i];
                    sampleBytes[0] = (byte) pcmSlot;
                    sampleBytes[1] = (byte) (pcmSlot >> 8);
                    outStream.write(sampleBytes);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            success = -1;

        }

        return success;
    }
}
