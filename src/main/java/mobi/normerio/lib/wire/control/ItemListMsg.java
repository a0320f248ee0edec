/*
 * Control message carrying a message id and a list of NamedFlagEntry items. The list reference is
 * stored as given, not copied.
 */
package mobi.normerio.lib.wire.control;

import java.util.List;

public final class ItemListMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public List<NamedFlagEntry> items = null;

    public ItemListMsg(int msgId, List<NamedFlagEntry> items) {
        this.msgId = msgId;
        this.items = items;
    }
}
