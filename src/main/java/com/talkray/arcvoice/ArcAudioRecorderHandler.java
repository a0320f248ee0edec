package com.talkray.arcvoice;

/**
 * Handed in by the app to hear of voice message recording and playback.
 */
public interface ArcAudioRecorderHandler {
    void onAudioRecordingStartSuccess(String path);

    void onAudioRecordingFailed(String path, ArcError error);

    void onAudioPlaybackFinished(String path, boolean playedFully);

    void onAudioPlaybackFailed(String path, ArcError error);
}
