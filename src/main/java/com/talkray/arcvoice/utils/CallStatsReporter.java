/*
 * onCallStart stamps the wall-clock start, and reportCallEnd builds a map of the call's duration
 * and the figures it is given, publishes it as lastCall and logs it. The two calls are meant to
 * pair up: without a prior start, startMillis is 0 and durationMs becomes the full epoch
 * milliseconds.
 */
package com.talkray.arcvoice.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the stats of each call: its start, and at its end the figures that the session reports.
 */
public enum CallStatsReporter {
    INSTANCE;

    private static final String TAG = "CallStats";

    /**
     * volatile, so a start stamped on one thread is seen by reportCallEnd on another.
     */
    private volatile long startMillis;
    /**
     * The last ended call's stats, by name.
     */
    public volatile Map<String, Object> lastCall;

    public void onCallStart() {
        startMillis = System.currentTimeMillis();
    }

    public void reportCallEnd(boolean initiator, int remoteSequence, int maxActiveCount, int controlMessages,
            String endReason, String stalled, int duplicatePackets, int voiceEncoding, boolean p2p,
            int networkRestarts, String playerError, String recorderError, boolean listenOnly) {
        // LinkedHashMap keeps insertion order, so the logged string lists the fields in the order
        // they are put below.
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("durationMs", System.currentTimeMillis() - startMillis);
        stats.put("initiator", initiator);
        stats.put("remoteSequence", remoteSequence);
        stats.put("maxActiveCount", maxActiveCount);
        stats.put("controlMessages", controlMessages);
        stats.put("endReason", endReason);
        stats.put("stalled", stalled);
        stats.put("duplicatePackets", duplicatePackets);
        stats.put("voiceEncoding", voiceEncoding);
        stats.put("p2p", p2p);
        stats.put("networkRestarts", networkRestarts);
        stats.put("playerError", playerError);
        stats.put("recorderError", recorderError);
        stats.put("listenOnly", listenOnly);
        // The map is fully built before this single volatile write, so readers of lastCall see
        // either the previous call or this complete one.
        lastCall = stats;
        Log.i(TAG, stats.toString());
    }
}
