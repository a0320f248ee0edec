package mobi.raltetec.global;

public final class StorageConstants {
    /** Header used to set the storage class value for an object. */
    public static final String x_amz_storage_class = "x-amz-storage-class";
    /**
     * Value for the x-amz-storage-class header when storing objects in Amazon S3.
     */
    public static final String REDUCED_REDUNDANCY = "REDUCED_REDUNDANCY";
    /**
     * MIME type for binary data
     */
    public static final String MIMETYPE_OCTET_STREAM = "application/octet-stream";

}
