/*
 * Control message carrying only an immutable id, which the constructor sets once.
 */
package mobi.normerio.lib.wire.control;

public final class AckMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public final int msgId;
    
    public AckMsg(int msgId) {
        this.msgId = msgId;
    }
}
