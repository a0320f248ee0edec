package mobi.normerio.lib.audio;

/**
 * Default audio latency offset for devices without a model rule in AudioEngine.
 */
public final class LatencyTable {

    /**
     * The latency set with LatencyDialog (230 ms until it is moved), whatever the rate.
     */
    public static int defaultLatencyFor(int samplingRate) {
        return LatencyDialog.audioLatency;
    }
}
