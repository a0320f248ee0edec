/*
 * Read access to a content message: presence checks for title, link and text, their raw byte
 * forms, and text, url and summary as strings.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ContentOrBuilder
    extends MessageOrBuilder {

  boolean hasTitle();
  ByteString getTitleBytes();

  boolean hasLink();
  ByteString getLinkBytes();

  ByteString getTextBytes();

  String getText();
  String getUrl();

  boolean hasText();

  String getSummary();
}
