/*
 * Receives every event the SDK reports to the app. Session events arrive through ArcClient's
 * notify and handle methods, and chat, media, download and upload events through
 * ArcClientCallbacks. All methods return void, so a single dynamic-proxy handler returning null
 * can implement the whole interface, as ExampleApp's listener does.
 */
package com.talkray.arcvoice.client;

import java.util.List;

import com.talkray.arcvoice.ArcError;

import mobi.normerio.lib.im.MediaMessage;
import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.raltetec.wire.control.ControlMessages;

/**
 * The app's listener: every event of the SDK reaches the app here.
 */
public interface ArcClientListener {
    void onCallStopped();

    void onOutgoingSession();

    void onIncomingSession();

    void onSessionDeclined();

    void onIncomingSessionEnded();

    void onOutgoingSessionEnded();

    /**
     * Gets the sources list and session info exactly as ArcClient.handleSessionInfo received them.
     */
    void onSessionInfo(List<ControlMessages.AudioSource> sources, ControlMessages.SessionInfo info);

    void onPeerJoined();

    void onMessageAcked(ChatMessageWrapper msg);

    void onMessageFailed(ChatMessageWrapper msg, ArcError error);

    void onAddressMismatch(int msgId, GlobalizedNumber address);

    void onMediaStart(ChatMessageWrapper msg);

    void onMediaProgress(ChatMessageWrapper msg);

    void onMediaError(ChatMessageWrapper msg);

    void onMediaEnd(ChatMessageWrapper msg);

    void onMediaDownloaded(MediaMessage msg, String localPath);

    void onVoiceDownloaded(String url, String path);

    void onImageDownloaded(String url, String path);

    void onVideoDownloaded(String url, String path);

    /**
     * Failures carry both an ArcError category and the exception that caused them.
     */
    void onVoiceDownloadFailed(String url, String path, ArcError error, Exception cause);

    void onImageDownloadFailed(String url, String path, ArcError error, Exception cause);

    void onVideoDownloadFailed(String url, String path, ArcError error, Exception cause);

    void onUploadComplete(String url, String path);

    void onUploadFailed(String path, ArcError error);
}
