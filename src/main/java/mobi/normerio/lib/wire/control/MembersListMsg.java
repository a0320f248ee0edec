/*
 * Control message holding two lists: members as NotificationSettings and memberIds as strings. The
 * constructor starts both lists empty, so callers can add to them without null checks.
 */
package mobi.normerio.lib.wire.control;

import java.util.ArrayList;
import java.util.List;

public final class MembersListMsg extends ControlMessage {
    private static final long serialVersionUID = 1L;

    public int msgId;
    public List<NotificationSettings> members = null;
    public List<String> memberIds = null;

    public MembersListMsg(int msgId) {
        this.msgId = msgId;
        this.members = new ArrayList<NotificationSettings>();
        this.memberIds = new ArrayList<String>();
    }
}
