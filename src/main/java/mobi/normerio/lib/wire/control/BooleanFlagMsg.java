/*
 * Control message holding one public boolean flag, which stays false until a caller sets it.
 */
package mobi.normerio.lib.wire.control;

public final class BooleanFlagMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public boolean enabled = false;
}
