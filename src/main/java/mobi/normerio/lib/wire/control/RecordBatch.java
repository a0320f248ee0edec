/*
 * Control message carrying a final list of S3FileTransfer records, kept by reference without
 * copying, and a final complete flag.
 */
package mobi.normerio.lib.wire.control;

import java.util.List;
import mobi.normerio.lib.aws.S3FileTransfer;

public final class RecordBatch extends ControlMessage {
  private static final long serialVersionUID = 1L;
  
  public final List<S3FileTransfer> records;
  public final boolean complete;
  
  public RecordBatch(List<S3FileTransfer> records, boolean complete) {
    this.records = records;
    this.complete = complete;
  }
}
