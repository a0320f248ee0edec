/*
 * Routes incoming chat packets, sends outgoing chat messages and tracks sent messages that still
 * await an acknowledgement. sendMessage puts each message in an ack cache and schedules a timeout;
 * whichever of handleAck or onAckTimeout removes the entry first reports it, as acked or as failed
 * with TIMEOUT, so each cache entry is reported at most once. Incoming messages are dispatched by
 * priority to client callbacks, and received voice, image or video messages that carry a URL start
 * a MediaReceiver writing into a new cache file. The public handlers are synchronized on the
 * single instance.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.client.ArcClient;
import com.talkray.arcvoice.client.ArcClientCallbacks;

import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.net.ControlConnection;
import mobi.normerio.lib.net.transport.MessageCodec;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.phone.PhoneNumbers;
import mobi.normerio.lib.system.BackgroundExecutor;
import mobi.normerio.lib.util.LruMap;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.PresenceInfoMsg;
import mobi.raltetec.wire.control.ControlMessages;

public enum ChatManager {
    INSTANCE;
    public static final String TAG = ChatManager.class.getSimpleName();
    /**
     * Milliseconds before an unacknowledged message fails: 15 * 1000 = 15 seconds.
     */
    public static final int UNACK_RETRY = 15 * 1000;
    /**
     * Capacity passed to the LruMap: 512 * 50 = 25,600 pending messages.
     */
    private static final int ACK_CACHE_SIZE = 512 * 50;
    private static final LruMap<Integer, ChatMessageWrapper> ackCache
            = new LruMap<Integer, ChatMessageWrapper>(ACK_CACHE_SIZE);

    /**
     * The name is used as an extension: a non-empty fileName gives cacheDir/<millis>.<fileName>,
     * or .tmf if that path would leave the cache directory, while a null or empty one gives
     * cacheDir/<millis>.tmf; both return null when no cache directory exists.
     */
    public static String buildFilePath(String fileName) {
        String filePath = ChatUtils.newFileName();
        if (fileName != null && 0 != fileName.compareToIgnoreCase("")) {
            return ChatUtils.newFileNameWithExt(fileName);
        }
        return filePath;
    }

    /**
     * A chat message with more than one recipient only triggers sendRequest and is not dispatched;
     * all other packets are routed by priority (0 start, 20 error, 30 progress, 11 received, 1000
     * end), and any other priority is dropped.
     */
    synchronized public void onMessage(final ChatMessageWrapper msg) {
        if (msg.hasChatMessage()) {
            final ChatMessage chatMsg = msg.getChatMessage();
            if (chatMsg != null && chatMsg.recipients.length > 1) {
                // Only go to the server for group messages > 1
                INSTANCE.sendRequest(msg.getMsgId(), msg.getSender());
                return;
            }
        }

        // Dispatch on the message priority
        if (msg.getPriority() == 0) {
            handleMediaStart(msg);
            } else if (msg.getPriority() == 20) {
            handleMediaError(msg);
            } else if (msg.getPriority() == 30) {
            handleMediaProgress(msg);
            } else if (msg.getPriority() == 11) {
            handleReceived(buildMessage(msg));
            } else if (msg.getPriority() == 1000) {
            handleMediaEnd(msg);
        }
    }

    /**
     * Sends a presence request for the given recipient.
     */
    public void sendRequest(final int msgId, final GlobalizedNumber publicId) {
        // msgId is copied from the triggering message rather than newly allocated, and the source
        // is the local number.
        final PresenceInfoMsg presenceReq = new PresenceInfoMsg();
        presenceReq.msgId = msgId;
        presenceReq.source = ArcClient.INSTANCE.getLocalNumber();
        presenceReq.destination = publicId;
        final ControlConnection control = ControlConnection.getInstance();
        control.sendControlMessage(presenceReq);
    }

    /**
     * Completes a pending message when its ack arrives.
     */
    synchronized public void handleAck(final ControlMessages.AckMessage msg) {
        Integer.toString(msg.getMsgId());
        // The check and the removal both run under the instance lock, so onAckTimeout cannot take
        // the entry in between; an ack for an id that already timed out or was never sent is
        // ignored.
        if (ackCache.containsKey(msg.getMsgId())) {
            final ChatMessageWrapper ack = ackCache.remove(msg.getMsgId());
            if (ack != null) {
                ArcClientCallbacks.INSTANCE.onMessageAcked(ack);
            }
        }
    }

    /*
     * Notifies the client when the resolved device differs from the server-assigned one.
     */
    synchronized public void handleAddress(final ControlMessages.AddressMessage msg) {
        final GlobalizedNumber gn = MessageCodec.toGlobalizedNumber(msg.getAddress());
        final String thisDevice = ArcClient.INSTANCE.getDeviceFor(gn);
        final String serverAssignedDevice = ArcClient.INSTANCE.getServerAssignedDevice();
        // A number that resolves to no device also counts as a mismatch.
        if (thisDevice == null || !thisDevice.equals(serverAssignedDevice)) {
            ArcClientCallbacks.INSTANCE.onAddressMismatch(msg.getMsgId(), gn);
        }
    }

    /**
     * Starts with no local path and no remote URL; handleReceived fills in localPath when it
     * starts a download.
     */
    private MediaMessage buildMessage(final ChatMessageWrapper msg) {
        final MediaMessage message = createMessage(msg, null, null);
        message.localPath = null;
        message.remoteUrl = null;
        return message;
    }

    private MediaMessage createMessage(final ChatMessageWrapper msg,
            final String filePath, final String remoteUrl) {
        final MediaMessage message = new MediaMessage(msg.hasSuperChatMessage());

        message.packet = msg;
        // packet is the incoming wrapper itself, so rebuilding the sender from its own country
        // code and number changes the caller's object as well.
        message.packet.setSender(PhoneNumbers.wrap(msg.getSender().countryCode, msg.getSender().number));
        new StringBuilder("building message from: ").append(message.packet.getSender());
        message.localPath = filePath;
        message.remoteUrl = remoteUrl;
        // A missing state defaults to GeoPoint(0.0, 0.0), so the built message never carries a
        // null state.
        if (message.packet.getState() == null) {
            message.packet.setState(new ChatMessage.GeoPoint(0.0, 0.0));
        }
        return message;
    }

    /**
     * The body serves as the file extension, so a body of "jpg" gives cacheDir/<millis>.jpg; only
     * voice, image or video messages with a non-null URL start a MediaReceiver, and all others are
     * built but go no further.
     */
    private void handleReceived(final MediaMessage message) {
        final String destFilePath = buildFilePath(message.packet.getBody());
        message.localPath = null;
        new StringBuilder("Received Message Url ").append(message.packet.getUrl());
        if (message.packet.getUrl() != null) {
            if (MessageTypes.isVoiceMessage(message.packet) || MessageTypes.isImageMessage(message.packet)
                    || MessageTypes.isVideoMessage(message.packet)) {
                message.remoteUrl = null;
                message.localPath = destFilePath;
                final MediaReceiver mediaMsgReceiver = new MediaReceiver(message);
                mediaMsgReceiver.start();
            }
        }
    }

    synchronized public void sendMessage(final ChatMessageWrapper msg) {
        // Chatroom messages are sent in their chatroom form, all others as plain chat messages.
        final ControlMessage controlMessageToSend = msg.hasSuperChatMessage() ?
                msg.getSuperChatMessage() : msg.getChatMessage();
        new StringBuilder("sendMessage msg: ").append(msg.getMessage()).append(" isChatroom: ").append(msg.hasSuperChatMessage());
        ControlConnection.getInstance().sendControlMessage(controlMessageToSend);
        new StringBuilder("Sent chat message id: ").append(msg.getMsgId()).append(" :").append(msg.getMessage());
        final Integer msgId = msg.getMsgId();
        // sendMessage and handleAck share the instance lock, so an ack handled on another thread
        // during the send waits until this entry is cached.
        ackCache.put(msgId, msg);
            // The timeout always fires after UNACK_RETRY ms; if the ack came first the entry is
            // gone and onAckTimeout does nothing.
            BackgroundExecutor.executeDelayed(new Runnable() {
                @Override
                public void run() {
                onAckTimeout(msgId);
                }
            }, UNACK_RETRY);
    }

    /**
     * Removing the entry before reporting means a late ack for this id finds nothing and reports
     * nothing.
     */
    synchronized public void onAckTimeout(final Integer msgId) {
        final ChatMessageWrapper thisMsg = ackCache.remove(msgId);
        if (thisMsg != null) {
            ArcClientCallbacks.INSTANCE.onMessageFailed(thisMsg, ArcError.TIMEOUT);
        }
    }

    synchronized private void handleMediaError(final ChatMessageWrapper msg) {
        ArcClientCallbacks.INSTANCE.onMediaError(msg);
    }

    synchronized private void handleMediaProgress(final ChatMessageWrapper msg) {
        ArcClientCallbacks.INSTANCE.onMediaProgress(msg);
    }

    synchronized private void handleMediaStart(final ChatMessageWrapper msg) {
        ArcClientCallbacks.INSTANCE.onMediaStart(msg);
    }

    synchronized private void handleMediaEnd(final ChatMessageWrapper msg) {
        ArcClientCallbacks.INSTANCE.onMediaEnd(msg);
    }
}
