/*
 * Holds one chat packet together with the remote URL and local file path of its media. The
 * constructor wraps either a chatroom message or a plain chat message, and equality and hashing
 * both go to the packet, so two MediaMessages are equal exactly when their packets are, whatever
 * their paths.
 */
package mobi.normerio.lib.im;

import mobi.normerio.lib.net.ChatMessageWrapper;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatroomMessage;

public final class MediaMessage {
    private static final String TAG = MediaMessage.class.getSimpleName();
    public ChatMessageWrapper packet;
    private transient boolean sent;
    public String remoteUrl = null;
    public String localPath = null;

    private int retryCount;

    public MediaMessage(final boolean isGroup) {
        if (isGroup) {
            packet = new ChatMessageWrapper(new ChatroomMessage());
        } else {
            packet = new ChatMessageWrapper(new ChatMessage());
        }
    }

    public boolean isGroup() {
        return this.packet.hasSuperChatMessage();
    }

    public int getMessageType() {
        // The packet's priority, the same value ChatManager.onMessage dispatches on.
        return this.packet.getPriority();
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof MediaMessage && packet.equals(((MediaMessage) o).packet);
    }

    @Override
    public int hashCode() {
        return packet.hashCode();
    }
}
