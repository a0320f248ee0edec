/*
 * Control message for one content item: creation time, owner address and text, plus optional typed
 * parts. The constructor sets only the first three; expiry and kind start at 0, and every part
 * field stays null until assigned, so several can be set at once.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.GlobalizedNumber;

public final class RichContent extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public long createdAt;
  public GlobalizedNumber owner;
  
  public String message;
  public long expiry = 0;
  public int kind = 0;
  
  public TextPart textPart;
  public LinkItem linkPart;
  public MessageCard menuPart;
  public RichLink richLinkPart;
  public TextLink imagePart;
  public ButtonPart actionPart;
  
  public LocationUpdate location;
  
  public RichContent(long createdAt, GlobalizedNumber owner, String message) {
    this.createdAt = createdAt;
    this.owner = owner;
    this.message = message; 
  }
}
