/*
 * Read access to a control envelope: request and body presence, the body as text or bytes, and its
 * message id.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ControlEnvelopeOrBuilder
    extends MessageOrBuilder {

  boolean hasRequest();

  boolean hasBody();
  String getBodyText();
  ByteString getBodyBytes();

  int getMsgId();
}
