/*
 * Control message holding a final reference to a list of Contact objects, stored as passed without
 * copying.
 */
package mobi.normerio.lib.wire.control;

import com.talkray.sdk.Contact;
import java.util.List;

public final class ContactsMessage extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final List<Contact> contacts;
  
  public ContactsMessage(List<Contact> contacts) {
    this.contacts = contacts;
  }
}
