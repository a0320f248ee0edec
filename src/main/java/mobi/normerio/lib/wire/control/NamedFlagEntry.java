/*
 * A name paired with an on/off flag; ItemListMsg uses it as the element type of its list.
 */
package mobi.normerio.lib.wire.control;

public final class NamedFlagEntry extends ControlMessage {
    private static final long serialVersionUID = 1L;
    
    public String name = null;
    public boolean enabled = false;
    
    public NamedFlagEntry(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
