package mobi.normerio.lib.audio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The SDK's audio media. Hold music is a placeholder tone: 2 s of 440 Hz, 8 kHz 16-bit
 * little-endian mono PCM, which loops without a click.
 */
public final class AudioAssets {
    private static final AudioAssets INSTANCE = new AudioAssets();

    public static AudioAssets getInstance() {
        return INSTANCE;
    }

    public InputStream openHoldMusic() {
        byte[] pcm = new byte[32000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return new ByteArrayInputStream(pcm);
    }
}
