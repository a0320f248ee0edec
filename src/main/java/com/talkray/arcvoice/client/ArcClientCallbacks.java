/*
 * Forwards the SDK's chat, media, download and upload events unchanged to the listener held in
 * ArcClient. Each forward looks the listener up again through listener(), so it always reaches the
 * one the latest ArcClient.start set. Before start, that field is null and any forward throws
 * NullPointerException.
 */
package com.talkray.arcvoice.client;

import com.talkray.arcvoice.ArcError;

import mobi.normerio.lib.im.MediaMessage;
import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.phone.GlobalizedNumber;

/**
 * Hands the chat and media events of the SDK to the app's listener given to ArcClient.start.
 */
public enum ArcClientCallbacks {
    /**
     * Holds no state; the enum gives one shared instance.
     */
    INSTANCE;

    /**
     * @return the app's cache directory, where received media is stored
     */
    public static String getCacheDir() {
        // Needs the context that ArcClient.start stores; before start, context is null and this
        // throws.
        return ArcClient.INSTANCE.context.getCacheDir().getAbsolutePath();
    }

    /**
     * Uses ArcClient's package-private accessor, which works because both classes share a package.
     */
    private static ArcClientListener listener() {
        return ArcClient.INSTANCE.listener();
    }

    public void onMessageAcked(ChatMessageWrapper msg) {
        listener().onMessageAcked(msg);
    }

    public void onMessageFailed(ChatMessageWrapper msg, ArcError error) {
        listener().onMessageFailed(msg, error);
    }

    public void onAddressMismatch(int msgId, GlobalizedNumber address) {
        listener().onAddressMismatch(msgId, address);
    }

    public void onMediaStart(ChatMessageWrapper msg) {
        listener().onMediaStart(msg);
    }

    public void onMediaProgress(ChatMessageWrapper msg) {
        listener().onMediaProgress(msg);
    }

    public void onMediaError(ChatMessageWrapper msg) {
        listener().onMediaError(msg);
    }

    public void onMediaEnd(ChatMessageWrapper msg) {
        listener().onMediaEnd(msg);
    }

    /**
     * Unlike the other media events, this one carries a MediaMessage and the local path where the
     * file was stored.
     */
    public void onMediaDownloaded(MediaMessage msg, String localPath) {
        listener().onMediaDownloaded(msg, localPath);
    }

    public void onVoiceDownloaded(String url, String path) {
        listener().onVoiceDownloaded(url, path);
    }

    public void onImageDownloaded(String url, String path) {
        listener().onImageDownloaded(url, path);
    }

    public void onVideoDownloaded(String url, String path) {
        listener().onVideoDownloaded(url, path);
    }

    /**
     * The ArcError category and the underlying exception are both passed through, so the app sees
     * the category and the cause.
     */
    public void onVoiceDownloadFailed(String url, String path, ArcError error, Exception cause) {
        listener().onVoiceDownloadFailed(url, path, error, cause);
    }

    public void onImageDownloadFailed(String url, String path, ArcError error, Exception cause) {
        listener().onImageDownloadFailed(url, path, error, cause);
    }

    public void onVideoDownloadFailed(String url, String path, ArcError error, Exception cause) {
        listener().onVideoDownloadFailed(url, path, error, cause);
    }

    /**
     * Argument order is (url, path); ExampleApp's proxy relies on the url being first.
     */
    public void onUploadComplete(String url, String path) {
        listener().onUploadComplete(url, path);
    }

    public void onUploadFailed(String path, ArcError error) {
        listener().onUploadFailed(path, error);
    }
}
