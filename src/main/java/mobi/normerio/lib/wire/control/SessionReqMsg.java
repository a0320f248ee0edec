/*
 * Control message requesting a session for a source number in a chatroom. The constructor leaves
 * session null.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class SessionReqMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public GlobalizedNumber source = new GlobalizedNumber("us", "You forgot to initialize SessionReqM.Source");
    public String chatroomId = null;
    public ConnectionOptions session = null;

    public SessionReqMsg(GlobalizedNumber source, String chatroomId) {
        this.source = source;
        this.chatroomId = chatroomId;
    }

    /**
     * Equal when super.equals agrees and source and chatroomId match; session is ignored. This
     * message's own source and chatroomId must be non-null, because equals is called on them
     * directly.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SessionReqMsg) {
            SessionReqMsg req = (SessionReqMsg) obj;
            if (super.equals(obj) &&
                    this.source.equals(req.source) &&
                    this.chatroomId.equals(req.chatroomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends source and chatroomId to the superclass's string form.
     */
    @Override
    public String toString() {
        return super.toString() + ", source:" + source + ", chatroomId:" + chatroomId;
    }

}
