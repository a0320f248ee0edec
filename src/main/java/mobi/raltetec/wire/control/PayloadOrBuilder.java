/*
 * Read access to a payload message: whether the payload is set, and its contents as text or raw
 * bytes.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface PayloadOrBuilder
    extends MessageOrBuilder {

  boolean hasPayload();
  String getPayloadText();
  ByteString getPayloadBytes();
}
