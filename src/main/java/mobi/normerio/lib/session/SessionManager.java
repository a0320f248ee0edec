/*
 * Single shared controller for one voice session at a time. startSession saves the current audio
 * settings, forces speaker routing, audio focus and an unmuted mic, runs a SessionTask on its own
 * single-thread executor and notifies ArcClient. endSession stops the task, waits up to two
 * seconds for the executor, reports a hangup or decline, and restores routing. A session counts as
 * running while its SessionTask reports isRunning. setAudioManager must come before startSession,
 * because saving the audio state dereferences the manager without a null check.
 */
package mobi.normerio.lib.session;

import android.media.AudioManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.utils.ArcAudio;
import mobi.normerio.lib.audio.AudioFocuser;
import mobi.normerio.lib.audio.BluetoothHeadsetManager;
import mobi.normerio.lib.audio.HeadsetControlReceiver;
import mobi.normerio.lib.audio.PlaybackControl;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * This manages the top level session state. This class is in charge of
 * controlling the audio output.
 */
public enum SessionManager {

  INSTANCE;

  private static final int NO_SESSION = -1;
  private static final String TAG = "SessionManager";

  /**
   * Null until setAudioManager is called; the speaker, mute and volume helpers check for null,
   * while startSession and endSession use it directly.
   */
  private volatile AudioManager audioManager = null;
  private int savedMode;
  private int savedRingerMode;
  private boolean savedSpeakerphone;
  private volatile int savedVolume;
  private boolean autoSpeaker = false;

  private volatile boolean outgoing = false;
  private boolean incoming;

  /**
   * Compares the platform version with the Honeycomb constant; the result serves both as the focus
   * stream in startSession and as the mode passed in resetAudioMode.
   */
  public static int getStreamType() {
    if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) { 
      return AudioManager.STREAM_MUSIC;
    } else {
      return 2;
    }
  }

  public AudioManager getAudioManager() {
    return audioManager;
  }

  public void setAudioManager(AudioManager audioManager) {
    this.audioManager = audioManager;
  }
  
  /**
   * Captures mode, ringer mode, speakerphone and music volume; startSession calls it before any
   * routing change, so the values are the pre-session ones.
   */
  private void saveAudioState() {
    savedMode = audioManager.getMode();
    savedRingerMode = audioManager.getRingerMode();
    savedSpeakerphone = audioManager.isSpeakerphoneOn();
    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }
  
  /**
   * endSession calls this last, after routing to the earpiece and forcing MODE_NORMAL, so the
   * saved speakerphone, mode and ringer values override those resets.
   */
  private void restoreAudioState() {
    audioManager.setSpeakerphoneOn(savedSpeakerphone);
    audioManager.setMode(savedMode);
    audioManager.setRingerMode(savedRingerMode);
  }

  public void startSession(int sessionId, String address, int destPort, boolean isOutgoing, boolean isIncoming) {
    // A start while a task is running is dropped, leaving the current session and its saved audio
    // state untouched.
    if (isSessionRunning()) {
      new StringBuilder("in session ").append(this.sessionId).append(", rejecting session ").append(sessionId);
      return;
    }
    this.incoming = isIncoming;

    saveAudioState();
    this.outgoing = isOutgoing;
    if (!outgoing) {
      PlaybackControl.getInstance().stopPlayback();
    }
    // The new SessionTask is created only after routing, so the setSpeakerMode call inside
    // routeToSpeaker here does not reach the new task.
    this.sessionId = sessionId;
    // Make sure we are non-mute and LOUDSPEAKER is on.
    resetAudioMode();
    routeToSpeaker();
    AudioFocuser.requestFocus(audioManager, getStreamType());
    audioManager.setMicrophoneMute(false);

    sessionTask = new SessionTask(sessionId, address, destPort, outgoing, isIncoming);
    // Each session gets a fresh single-thread executor, which endSession shuts down.
    executor = Executors.newSingleThreadExecutor();
    executor.execute(sessionTask);
    // Told by the same flag as the ended notice in endSession.
    if (!isIncoming) {
        ArcClient.INSTANCE.notifyOutgoingSession();
    } else {
      ArcClient.INSTANCE.notifyIncomingSession();
    }
    new StringBuilder("started session ").append(this.sessionId).append(" at ").append(address)
        .append(":").append(destPort);

    // Bluetooth
    BluetoothHeadsetManager.startSco(audioManager);
  }

  /**
   * Ends the current session as a hangup; does nothing when no task is running.
   */
  public void endActiveSession() {
    if (isSessionRunning()) {
      endSession(this.sessionId, true);
    }
  }

  /**
   * With no running session, a decline is still reported to ArcClient.
   */
  public void endActiveSessionOrDecline() {
    if (isSessionRunning()) {
      endSession(this.sessionId, false);
    } else {
      ArcClient.INSTANCE.notifySessionDeclined();
    }
  }

  public void endSession(int sessionId, boolean hangup) {
    // Returns once the session has ended and NO_SESSION is set; the field starts at the int
    // default 0, not NO_SESSION. An end for any other id is ignored, so a stale end cannot tear
    // down the current session.
    if (this.sessionId == NO_SESSION) {
      return;
    }
    if (this.sessionId != sessionId) {
      new StringBuilder("Ignored EndSession for sessionId ").append(sessionId)
          .append(" while in session ").append(this.sessionId);
      return;
    }

    // Bluetooth
    BluetoothHeadsetManager.stopSco(audioManager);
    
    AudioFocuser.releaseFocus();
    HeadsetControlReceiver.unregisterMediaButton(audioManager);

    // The id is cleared before the task is stopped, so a repeated endSession for the same id
    // returns at the first check.
    this.sessionId = NO_SESSION;
    // stop() signals the task, then shutdown and awaitTermination allow up to 2 seconds for it to
    // finish. A timeout or an interrupt is swallowed and teardown continues.
    if (sessionTask != null) {
      sessionTask.stop();
      executor.shutdown();
      try {
        executor.awaitTermination(2, TimeUnit.SECONDS);
      } catch (InterruptedException e) {}
    }
    sessionTask = null;
    // A hangup picks the ended notice by the incoming flag stored at start; hangup false reports a
    // decline instead.
    if (hangup) {
      if (incoming) {
        ArcClient.INSTANCE.notifyIncomingSessionEnded();
      } else {
        ArcClient.INSTANCE.notifyOutgoingSessionEnded();
      }
    } else {
      ArcClient.INSTANCE.notifySessionDeclined();
    }

    // Restore normal audio routing.
    routeToEarpiece();
    audioManager.setMode(AudioManager.MODE_NORMAL);
    audioManager.setMicrophoneMute(false);
    restoreAudioState();
  }

  public boolean isAutoSpeaker() {
    return autoSpeaker;
  }

  public void setAutoSpeaker(boolean autoSpeaker) {
    this.autoSpeaker = autoSpeaker;
  }
  
  private boolean flag;
  private int counter;
  private int lastPort;
  private String lastHost;
  private ExecutorService executor;
  private String lastRemoteName;

  private SessionTask sessionTask;
  private int sessionId;
  
  /**
   *
   * @return true if the session task is running
   */
  public boolean isSessionRunning() {
    return sessionTask != null && sessionTask.isRunning();
  }

  /**
   *
   * @return peerStreaming
   */
  public boolean isPeerStreaming() {
      return isSessionRunning() && !outgoing && sessionTask.isWaitingForPeer();
  }

  /**
   * @return sessionId
   */
  public int getSessionId() {
    return sessionId;
  }

  /**
   *
   * @return whether the current session is outgoing
   */
  public boolean isOutgoing() {
      return outgoing;
  }

  /**
   * Flips routing based on the current speakerphone state and returns what the AudioManager
   * reports afterwards, not the requested state.
   */
  public boolean toggleSpeakerphone() {
    if (audioManager == null) {
      return false;
    }
    if (audioManager.isSpeakerphoneOn()) {
      routeToEarpiece();
    } else {
      routeToSpeaker();
    }
    return audioManager.isSpeakerphoneOn();
  }

  public void enableSpeaker() {
    routeToSpeaker();
  }

  public void setSpeakerOn(boolean on) {
    if (audioManager == null) {
      return;
    }
    if (on) {
      routeToSpeaker();
    } else {
      routeToEarpiece();
    }
  }

  /**
   * Sets only the static SessionTask flag, which is shared by all tasks and persists across
   * sessions; the system stream is not touched. The call does nothing without an AudioManager.
   */
  public void muteIncomingAudio() {
    if (audioManager != null) {    
      SessionTask.mutePlayback = true;
    }
  }

  public void unmuteIncomingAudio() {
    if (audioManager != null) {    
      SessionTask.mutePlayback = false;
    }
  }

  /**
   * Reports false when no AudioManager is set, whatever the flag holds.
   */
  public boolean isIncomingMuted() {
    if (audioManager == null) {
      return false;
    }
    return SessionTask.mutePlayback;
  }
  
  /**
   * Re-applies the current media volume after the audio route has changed.
   */
  public void reapplyVolume() {
    // Writes back the volume it just read, with flags 0, so no volume UI is shown.
    if (audioManager != null) {    
      int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }
  }
  
  /**
   * Switches to normal mode first and then to the session's audio mode.
   */
  private void resetAudioMode() {
    if (audioManager != null) {    
      audioManager.setMode(AudioManager.MODE_NORMAL);
      audioManager.setMode(getStreamType());
    }
  }
  
  private void routeToEarpiece() {
    if (audioManager != null) {    
      audioManager.setSpeakerphoneOn(false);
      reapplyVolume();
 
      // Reads back the speakerphone state rather than assuming false, so the task is told the
      // route actually in effect.
      boolean actuallyUsingSpeaker = audioManager.isSpeakerphoneOn();
      if (sessionTask != null) {
        sessionTask.setSpeakerMode(actuallyUsingSpeaker);
      }
    }
  }
  
  private void routeToSpeaker() {
    if (audioManager != null) {    
      audioManager.setSpeakerphoneOn(true);
      ArcAudio.INSTANCE.onSpeakerRouted();
      reapplyVolume();
      
      boolean actuallyUsingSpeaker = audioManager.isSpeakerphoneOn();
      if (sessionTask != null) {
        sessionTask.setSpeakerMode(actuallyUsingSpeaker);
      }
    }
  }

  public boolean isSpeakerOn() {
    if (audioManager == null) {
      return false;
    }
    return audioManager.isSpeakerphoneOn();
  }

  /**
   * Mutes both the system microphone and SessionTask's shared flag so the two stay in step.
   */
  public void muteMicrophone() {
    if (audioManager != null) {    
    	audioManager.setMicrophoneMute(true);
    	SessionTask.muteMicAudio = true;
    }
  }

  public void unmuteMicrophone() {
    if (audioManager != null) {    
    	audioManager.setMicrophoneMute(false);
      SessionTask.muteMicAudio = false;
    }
  }
  
  public boolean toggleMicrophoneMute() {
    if (audioManager == null) {
      return false;
    }

    // Decides from the system mic state, not SessionTask.muteMicAudio, and sets both to the
    // opposite.
    if (audioManager.isMicrophoneMute()) {
    	audioManager.setMicrophoneMute(false);
      SessionTask.muteMicAudio = false;
    } else {
    	audioManager.setMicrophoneMute(true);
      SessionTask.muteMicAudio = true;
    }
    return audioManager.isMicrophoneMute();
  }
  
  public boolean isMicrophoneMuted() {
    if (audioManager == null) {
      return false;
    }

    return audioManager.isMicrophoneMute();
  }

  /**
   * Synchronized on the enum instance, as is releaseSessionAudio, so the two never overlap; the
   * other methods here are not synchronized.
   */
  public synchronized void forwardSessionInfo(List<ControlMessages.AudioSource> entries,
      ControlMessages.SessionInfo sessionInfo) {
    ArcClient.INSTANCE.handleSessionInfo(entries, sessionInfo);
  }

  /**
   * Releases audio for the current direction and resets playback, then ends the session: a hangup
   * when a task is running, a decline otherwise.
   */
  public synchronized void releaseSessionAudio() {
    ArcAudio.INSTANCE.releaseAudio(outgoing);
    PlaybackControl.getInstance().resetPlayback();
    endActiveSessionOrDecline();
  }
}
