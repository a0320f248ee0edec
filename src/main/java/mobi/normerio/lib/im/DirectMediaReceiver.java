/*
 * Downloads a media URL into a local file, retrying on failure, and reports the outcome through
 * the client callback for mediaType: voice (AMR or Speex), image or video. Up to five attempts are
 * made with a one-second pause after each failed one, including the last; a FileNotFoundException
 * ends the run at once with INVALID_FILE. On success it calls ControlConnection.sendStopTalk
 * before notifying. A mediaType outside the four handled constants gets no callback at all.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClientCallbacks;

import static mobi.normerio.lib.wire.control.MessageTypes.IMAGE;
import static mobi.normerio.lib.wire.control.MessageTypes.VIDEO;
import static mobi.normerio.lib.wire.control.MessageTypes.VOICE_AMR;
import static mobi.normerio.lib.wire.control.MessageTypes.VOICE_SPEEX;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.phone.TimeUtils;

public final class DirectMediaReceiver implements Runnable {
    private static final String TAG = "DirectMediaReceiver";
    private String filePath;
    private String url;
    private int mediaType;

    public DirectMediaReceiver(final String url, final String localPath, final int mediaType) {
        super();
        this.url = url;
        this.filePath = localPath;
        this.mediaType = mediaType;
    }


    @Override
    public void run() {
        // A null or empty URL fails with INVALID_URL before any network work.
        if (url == null || url.isEmpty()) {
            notifyError(ArcError.INVALID_URL, null);
            return;
        }

        try {
            new File(filePath);
        }
        catch (Exception e) {

            notifyError(ArcError.INVALID_FILE, e);
            return;
        }
        boolean downloaded = false;
        Exception recent = null;
        int maxRetry = 5;

        int retries = 0;
        try {
            while (retries < maxRetry) {
                try {
                    // downloadFile returns false for a non-200 status and throws for malformed
                    // URLs and I/O errors; both count as a failed attempt and are retried.
                    downloaded = S3FileTransfer.downloadFile(url, filePath);
                }
                catch (FileNotFoundException e) {
                    // This comes from opening the local file for writing, so it is not retried.
                    notifyError(ArcError.INVALID_FILE, e);
                    return;
                }
                catch (Exception e) {
                    // Only the latest exception is kept, and it is not cleared by later attempts:
                    // if attempt one throws and attempts two to five return false, that first
                    // exception is reported; if none throw, the error carries null.
                    recent = e;
                }
                if (downloaded) {
                    new File(filePath);
                    ControlConnection.getInstance().sendStopTalk();
                    break;
                }
                else {
                    int delay = (retries < (maxRetry)) ? 1 : 30;
                    int msDelay = delay * 1000;
                    // Waits 1 * 1000 = 1000 ms, and the attempt count advances only after a
                    // failure.
                    TimeUtils.sleepMillis(msDelay);
                    retries++;
                    continue;
                }
            }
        }
        catch (Exception e) {
            // Catches anything else that escapes the loop, such as an exception from sendStopTalk
            // after a completed download, and reports it as DOWNLOAD_FAILURE.
            notifyError(ArcError.DOWNLOAD_FAILURE, e);
            return;
        }

        if (downloaded) {
            notifySuccess();
        }
        else {

            try {
                notifyError(ArcError.DOWNLOAD_FAILURE, recent);
            } catch (Exception e) {
                // If the failure callback throws, it is called once more with that exception in
                // place of the earlier one.
                notifyError(ArcError.DOWNLOAD_FAILURE, e);
            }
       }
    }

    private void notifySuccess() {
        switch (mediaType) {
            case VOICE_AMR:
            case VOICE_SPEEX:
                ArcClientCallbacks.INSTANCE.onVoiceDownloaded(url, filePath);
                break;
            case IMAGE:
                ArcClientCallbacks.INSTANCE.onImageDownloaded(url, filePath);
                break;
            case VIDEO:
                ArcClientCallbacks.INSTANCE.onVideoDownloaded(url, filePath);
                break;
        }
    }

    private void notifyError(ArcError error, Exception e) {
        switch (mediaType) {
            case VOICE_AMR:
            case VOICE_SPEEX:
                ArcClientCallbacks.INSTANCE.onVoiceDownloadFailed(url, filePath, error, e);
                break;
            case IMAGE:
                ArcClientCallbacks.INSTANCE.onImageDownloadFailed(url, filePath, error, e);
                break;
            case VIDEO:
                ArcClientCallbacks.INSTANCE.onVideoDownloadFailed(url, filePath, error, e);
                break;
        }
    }

}
