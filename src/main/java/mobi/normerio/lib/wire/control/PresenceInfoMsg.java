/*
 * Control message carrying a message id, a source number and a destination number. It declares no
 * constructor, so callers set the public fields directly.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class PresenceInfoMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public GlobalizedNumber source;
    public GlobalizedNumber destination;
    
}
