/*
 * Uploads a pending media message's file to S3, first its preview when one exists, using upload
 * URLs taken from UrlManager. It then gives the URLs, keys and sizes to the descriptor, which
 * sends the message. uploadFile tries up to three URLs, and requestUrl makes up to three takes for
 * each. Each URL gets up to five upload tries, 1 s apart. The descriptor's flags and attempt count
 * are updated along the way. If either upload yields no transfer, onMessageFailed is reported with
 * UPLOAD_FAILURE and the message is not sent.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClientCallbacks;

import java.io.File;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.phone.TimeUtils;

/**
 * Sends media resources to S3
 */
public class MediaSender implements Runnable {

    private static final String TAG = MediaSender.class.getSimpleName();

    private final String logPrefix;
    private final PendingChatMsgDescriptor descriptor;

    public MediaSender(PendingChatMsgDescriptor descriptor){
        this.descriptor=descriptor;
        this.logPrefix=TAG+" "+descriptor.getMsgId()+": ";
    }

    /**
     * Each takeUrl waits up to 2 s, and each miss asks the server for 2 more URLs. Three misses,
     * about 6 s in all, return null.
     */
    private ChatUtils requestUrl(){
        ChatUtils urlAndContext = null;
        final int maxAttempts = 3;
        for(int urlAttempt=0; urlAttempt<maxAttempts; urlAttempt++){
            urlAndContext = UrlManager.INSTANCE.takeUrl();
            if (urlAndContext != null) {
                break;
            } else {
                UrlManager.INSTANCE.requestUrls(2);
            }
        }
        return urlAndContext;
    }

    @Override
    public void run() {
        // Setting canSend here makes isPending false while the uploads run.
        descriptor.markReady();
        
        String destinationPreviewFilePath = descriptor.getPreviewPath();

        String localPathToSendFromPhone = descriptor.getPath();
        File previewFile = null;
        File actualFile = null;

        try {
            if(destinationPreviewFilePath!=null){
                previewFile = new File(destinationPreviewFilePath);
            }
            actualFile = new File(localPathToSendFromPhone);
        } catch (Exception ex){
        }

        String urlOfPreview = null;
        String previewKey = null;
        // The preview goes first; if it fails, the main file is never tried.
        if(destinationPreviewFilePath!=null){
            S3FileTransfer previewFileTransfer = uploadFile(destinationPreviewFilePath, false);
            if (previewFileTransfer != null) {
                urlOfPreview = previewFileTransfer.url;
                previewKey = previewFileTransfer.key;
            } else {
                ArcClientCallbacks.INSTANCE.onMessageFailed(descriptor.getHolder().packet, ArcError.UPLOAD_FAILURE);
                return;
            }
        }

        S3FileTransfer fileTransfer = uploadFile(localPathToSendFromPhone, true);
        if (fileTransfer == null) {
            ArcClientCallbacks.INSTANCE.onMessageFailed(descriptor.getHolder().packet, ArcError.UPLOAD_FAILURE);
            return;
        } else {
            String urlOfActualFile = fileTransfer.url;
            String keyOfActualFile = fileTransfer.key;

            // The preview size is cast to int here; the main file length goes in as a long and is
            // cast to int inside onUploaded.
            int sizeOfPreview = previewFile==null?0:(int)previewFile.length();
            descriptor.onUploaded(urlOfActualFile, urlOfPreview, keyOfActualFile, previewKey, sizeOfPreview, actualFile.length());
        }
    }

    /**
     * Uploads a single file to AWS
     * Calls UrlManager to get the URL
     *
     * null is returned if this does NOT upload the file
     */
    public S3FileTransfer uploadFile(String localPathToSendFromPhone, boolean isActualFile){
        ChatUtils urlAndContext = null;
        final int maxAttempts = 3;
        for(int urlAttempt=0; urlAttempt<maxAttempts; urlAttempt++) {
            // When no URL can be obtained, the message is marked send-failed and the remaining URL
            // attempts are skipped.
            urlAndContext = requestUrl();
            if (urlAndContext == null) {
                descriptor.markSendFailed();
                return null;
            }
            // Counts one attempt for each URL obtained, not for each upload try.
            descriptor.incrementAttempts();

            boolean uploaded= false;
            final int uploadRetryLimit = 5;
            for (int attempt = 0; attempt < uploadRetryLimit; attempt++) {
                File fileToSend = null;
                try {
                    fileToSend = new File(localPathToSendFromPhone);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // uploading record file
                uploaded = S3FileTransfer.uploadFile(localPathToSendFromPhone, urlAndContext.s3Transfer.bucket,
                        urlAndContext.uploading, isActualFile);
                if (uploaded) {
                    // Start-talk is sent on every successful upload, so twice for a message with a
                    // preview.
                    ControlConnection.getInstance().sendStartTalk();
                    break;
                } else {
                    TimeUtils.sleepMillis(1000);
                }
            }
            if(uploaded){
                return urlAndContext.s3Transfer;
            } else {
                // After five failed tries with one URL, a fresh URL is fetched; uploadFailed stays
                // true even if a later URL succeeds.
                descriptor.markUploadFailed();
            }
        }
        return null;
    }

    private static final int MAX_MB_ALLOWED = 50;

    // if the file is larger than the limit, the string " (x MB/50 MB)"
    // is returned that can be shown to the user; otherwise null.
    public static String sizeLimitWarning(String path){
        String returnStr = null;
        File file = new File(path);
        // The size is counted in decimal megabytes and truncated: 50,999,999 bytes gives 50, which
        // is not over the limit, while 51,000,000 gives " (51 MB/50 MB)". A missing file has
        // length 0 and gives null.
        long currentSize = file.length()/1000000;
        if (currentSize > MAX_MB_ALLOWED){
            returnStr = " ("+currentSize+" MB/"+MAX_MB_ALLOWED+" MB)";
        }
        return returnStr;
    }

}
