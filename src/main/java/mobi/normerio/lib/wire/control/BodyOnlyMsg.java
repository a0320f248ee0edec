/*
 * Control message pairing a message id with one NotificationSettings body. Both fields stay public
 * and mutable after construction.
 */
package mobi.normerio.lib.wire.control;

/**
 * A message containing only a message body.
 *
 */
public final class BodyOnlyMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    public int msgId;
    public NotificationSettings body = null;

    public BodyOnlyMsg(int msgId, NotificationSettings body) {
        this.msgId = msgId;
        this.body = body;
    }
}
