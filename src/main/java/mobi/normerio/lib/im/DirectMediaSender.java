/*
 * Uploads one local audio file through MediaSender's uploadFile and reports the result to the
 * client callbacks. A null path is rejected with INVALID_FILE, and a file estimated to run longer
 * than AudioRecorder.MAX_REC_TIME seconds with AUDIO_MESSAGE_TOO_LARGE, both before any upload. A
 * null transfer or a transfer with no url is an UPLOAD_FAILURE; otherwise onUploadComplete gets
 * the url and path.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClientCallbacks;

import java.io.File;

import mobi.normerio.lib.aws.S3FileTransfer;

public final class DirectMediaSender extends MediaSender {
    private static final String TAG = "DirectMediaSender";
    private String filePath;
    
    
    public DirectMediaSender(final String filePath) {
        super(new PendingChatMsgDescriptor(null));
        this.filePath = filePath;
    }

    @Override
    public void run() {
        
        if (filePath == null) {
            ArcClientCallbacks.INSTANCE.onUploadFailed(null, ArcError.INVALID_FILE);
            return;
        }
        File inputFile;
        try {
            inputFile = new File(filePath);
            // Length is estimated from file size, and > lets exactly 30 s through; a missing file
            // has length 0, estimates 0 s, and goes on to the upload.
            if (AudioRecorder.getDurationSeconds(inputFile) > AudioRecorder.MAX_REC_TIME) {
                ArcClientCallbacks.INSTANCE.onUploadFailed(filePath, ArcError.AUDIO_MESSAGE_TOO_LARGE);
                return;
            }
        }
        catch (final Exception e) {
            // Only reached if building the File or the estimate throws; estimateDuration already
            // catches its own exceptions.
            ArcClientCallbacks.INSTANCE.onUploadFailed(filePath, ArcError.INVALID_FILE);
            return;
        }
        S3FileTransfer fileTransfer = uploadFile(filePath, true);
        if (fileTransfer == null) {
            ArcClientCallbacks.INSTANCE.onUploadFailed(filePath, ArcError.UPLOAD_FAILURE);
        } else {
            final String sentUrl = fileTransfer.url;
            if (sentUrl == null) {
                ArcClientCallbacks.INSTANCE.onUploadFailed(filePath, ArcError.UPLOAD_FAILURE);
            } else {
                ArcClientCallbacks.INSTANCE.onUploadComplete(sentUrl, filePath);
            }
        }
        
    }

}
