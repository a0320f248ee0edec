/*
 * Read access to a timestamp message: a presence check and the timestamp value as a long.
 */
package mobi.raltetec.wire.control;

import com.google.protobuf.MessageOrBuilder;

public interface TimestampOrBuilder
    extends MessageOrBuilder {

  boolean hasTimestamp();
  long getTimestamp();
}
