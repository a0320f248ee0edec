/*
 * Read access to a reply message: whether the reply is set, and its message id.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.MessageOrBuilder;

public interface ReplyMessageOrBuilder
    extends MessageOrBuilder {

  boolean hasReply();
  int getMsgId();
}
