package com.talkray.arcvoice;

/**
 * Failure reasons that the SDK reports to the app.
 */
public enum ArcError {
    TIMEOUT,
    UPLOAD_FAILURE,
    INVALID_FILE,
    INVALID_URL,
    DOWNLOAD_FAILURE,
    RECORDING_PLAYBACK_FAILURE,
    AUDIO_MESSAGE_ALREADY_RECORDING,
    AUDIO_MESSAGE_TOO_LARGE
}
