/*
 * Downloads a received message's media from its URL to a local path on a background task, retrying
 * on failure, then notifies the client callbacks. start copies the URL and path from the
 * descriptor and hands this object to BackgroundExecutor, and run depends on those fields, so
 * start must come first. run makes up to ten attempts, sending a stop-talk signal on success. A
 * FileNotFoundException ends the work at once. Only voice messages of the VOICE_SPEEX type trigger
 * onMediaDownloaded.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClientCallbacks;

import static mobi.normerio.lib.wire.control.MessageTypes.VOICE_SPEEX;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.phone.TimeUtils;
import mobi.normerio.lib.system.BackgroundExecutor;

/**
 * Downloads the media file of a received media message
 * to a local path on the device.
 */
public final class MediaReceiver implements Runnable {

    private static final String TAG = MediaReceiver.class.getSimpleName();

    private final MediaMessage descriptor;
    private final String logPrefix;
    private String mediaUrl;
    private String destinationPath;

    public MediaReceiver(MediaMessage descriptor){
        this.descriptor=descriptor;

        this.logPrefix= TAG+" "+descriptor.packet.getMsgId()+": ";
    }
    public void start(){
        this.mediaUrl=descriptor.packet.getUrl();
        // The built path is written back into the descriptor, so later readers of localPath see
        // the same file the download goes to.
        if (descriptor.localPath == null) {
            descriptor.localPath = ChatManager.buildFilePath(descriptor.packet.getBody());
        }
        this.destinationPath=descriptor.localPath;
        BackgroundExecutor.execute(this);
    }

    @Override
    public void run(){
        File destinationFile = null;
        try {
            destinationFile = new File(destinationPath);
        } catch (Exception ex){
            handleError(ArcError.INVALID_FILE, ex);
        }

        try {
            final int maxAttempts = 10;
            boolean downloaded = false;
            // Attempts 0 to 4 are followed by a 1 s wait, and attempts 5 to 9 by a 30 s wait. A
            // wait also follows the last failed attempt, so ten failures spend 5*1 + 5*30 = 155 s
            // sleeping.
            for(int attemptNum=0; attemptNum<maxAttempts; attemptNum++){
                try {
                    downloaded=S3FileTransfer.downloadFile(mediaUrl, destinationPath);
                } catch (FileNotFoundException ex){
                    handleError(ArcError.INVALID_FILE, ex);
                    return;
                } catch(Exception ex){
                    downloaded=false;
                }
                if(downloaded){
                    File mediaFile = new File(destinationPath);
                    // The stop-talk signal is sent on each successful download, before the
                    // listener is notified.
                    ControlConnection.getInstance().sendStopTalk();
                    break;
                } else {
                    int delayInSeconds=1;
                    if(attemptNum>=5){
                        delayInSeconds=30;
                    }
                    TimeUtils.sleepMillis(delayInSeconds*1000);
                }
            }
            if(!downloaded){
                handleError(ArcError.DOWNLOAD_FAILURE, null);
                return;
            }
        } catch (Exception ex1) {
            handleError(ArcError.DOWNLOAD_FAILURE, ex1);
            return;
        }

        notifyListener(destinationPath);
    }

    private void handleError(ArcError failureReason, Exception ex) {
    }

    private void notifyListener(String localPath){
        // Only VOICE_SPEEX reaches the client callback; other types are downloaded without
        // notification.
        switch(descriptor.getMessageType()){
            case VOICE_SPEEX:
                ArcClientCallbacks.INSTANCE.onMediaDownloaded(descriptor, localPath);
                break;
            default:
                break;
        }
    }
}
