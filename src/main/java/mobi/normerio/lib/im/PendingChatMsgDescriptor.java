/*
 * Wraps a MediaMessage being sent with the flags and attempt count that MediaSender updates during
 * upload. When the upload completes, onUploaded writes the URLs, keys and sizes into packet fields
 * and passes the packet to ChatManager to send. It also parses newline-separated key=value
 * responses, either into a SocketFactory or into a map.
 */
package mobi.normerio.lib.im;

import java.util.HashMap;

import mobi.normerio.lib.net.SocketFactory;

/**
 * Descriptor to track a media message that is to be sent.
 * The media is uploaded first; once the upload is completed,
 * the descriptor is marked uploaded and the message is sent.
 */
public final class PendingChatMsgDescriptor {

    private static final String TAG = PendingChatMsgDescriptor.class.getSimpleName();

    /**
     * Left null only by the no-arg constructor; the path, preview path, id and message getters
     * then return null or 0.
     */
    private MediaMessage holder;
    private boolean canSend;
    private boolean uploadFailed=false;
    private boolean uploaded=false;
    private int attemptCount=0;

    public PendingChatMsgDescriptor(MediaMessage holder){
        canSend = true;
        this.holder = holder;
    }

    /**
     * Packet fields carry the upload results: url in setUrl, previewUrl in setNickname, key in
     * setAvatar, previewKey in setLabel, fileSize in count and previewSize in offset, both sizes
     * cast to int. MediaReceiver downloads from getUrl, the field set from url here.
     */
    void onUploaded(String url, String previewUrl, String key, String previewKey, long previewSize, long fileSize){
        holder.packet.setUrl(url);
        holder.packet.setNickname(previewUrl);
        holder.packet.setAvatar(key);
        holder.packet.setLabel(previewKey);

        holder.packet.setCount((int)fileSize);
        holder.packet.setOffset((int)previewSize);

        // Set before sendMessage, so isPending is false by the time the message goes out.
        uploaded=true;
        ChatManager.INSTANCE.sendMessage(holder.packet);

        String.format("Sent '%s' of type %d at %s uploaded at %s", this.holder.packet.getMessage(), this.holder.packet.getPriority(), this.holder.localPath, url);
    }

    String getPath(){
        return holder!=null?holder.localPath:null;
    }

    String getPreviewPath(){
        // The preview path is taken from the holder's remoteUrl field.
        return holder!=null?holder.remoteUrl:null;
    }

    int getMsgId(){
        return holder!=null?holder.packet.getMsgId():0;
    }

    public String getMessage(){
        return holder!=null?holder.packet.getMessage():null;
    }

    public MediaMessage getHolder(){
        return holder;
    }

    /**
     * True only after markSendFailed or markUploadFailed has cleared canSend and no upload has
     * succeeded; the constructor and markReady make it false.
     */
    public boolean isPending() {
        return !canSend && !uploaded;
    }

    public boolean isUploadFailed() {
        return uploadFailed;
    }

    public void markReady(){
        canSend=true;
    }

    public void markSendFailed(){
        canSend=false;
    }

    public void markUploadFailed() {
        canSend=false;
        uploadFailed = true;
    }

    public void incrementAttempts() {
        attemptCount++;
    }

    public PendingChatMsgDescriptor() { }

    /**
     * Parses a response made of "key=value" lines; the keys
     * success, reason, host and port are read.
     */
    public SocketFactory parseUploadResponse(String response) {
        SocketFactory socketFactory = new SocketFactory(this);
        String[] responseLines = response.split("\n");

        for (String line : responseLines) {
            // Only lines with exactly one '=' are used: "port=1=2" splits into three parts and
            // "reason=" into one, so both are skipped. Unknown keys are ignored, and setters run
            // in line order.
            String[] lineParts = line.split("=");
            if (lineParts.length == 2) {
                String key = lineParts[0];
                String value = lineParts[1];
                if (key.equals("success")) {
                    socketFactory.setSuccess(value);
                }
                else if (key.equals("reason")) {
                    socketFactory.setReason(value);
                }
                else if (key.equals("host")) {
                    socketFactory.setHost(value);
                }
                else if (key.equals("port") ) {
                    socketFactory.addPort(value);
                }
            }
        }
        return socketFactory;
    }

    public static HashMap<String, String> parseKeyValues(String response) {
        // Any key is kept, with the same two-part line rule as parseUploadResponse; for a
        // duplicate key, the last line wins.
        HashMap<String, String> map = new HashMap<String, String>(4);
        String[] responseLines = response.split("\n");
        for (String line : responseLines) {
            String[] lineParts = line.split("=");
            if (lineParts.length == 2) {
                String key = lineParts[0];
                String value = lineParts[1];
                map.put(key, value);
            }
        }
        return map;
    }
}
