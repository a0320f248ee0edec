package com.talkray.arcvoice.utils;

import mobi.normerio.lib.audio.AudioFocuser;

/**
 * The SDK's hold on the device audio during a session.
 */
public enum ArcAudio {
    INSTANCE;

    public volatile boolean speakerRouted;

    public void onSpeakerRouted() {
        speakerRouted = true;
    }

    /**
     * Gives the audio focus back and leaves the speaker route, when a session is lost.
     */
    public void releaseAudio(boolean outgoing) {
        AudioFocuser.releaseFocus();
        speakerRouted = false;
    }
}
