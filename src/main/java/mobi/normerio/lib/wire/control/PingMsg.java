/*
 * Control message whose only content is a message id set by the constructor.
 */
package mobi.normerio.lib.wire.control;

public final class PingMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    
    public PingMsg(int msgId) {
        this.msgId = msgId;
    }
}
