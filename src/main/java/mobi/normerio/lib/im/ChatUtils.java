/*
 * Builds file paths in the client's cache directory, named by the current time in milliseconds,
 * and extracts file extensions. newFileNameWithExt keeps a caller-supplied extension only if the
 * canonical path still lies inside the cache directory, and otherwise falls back to .tmf. Each
 * path builder returns null when no cache directory is available.
 */
package mobi.normerio.lib.im;

import com.talkray.arcvoice.client.ArcClientCallbacks;

import java.io.File;
import java.io.IOException;

import mobi.normerio.lib.aws.S3FileTransfer;

public class ChatUtils {
   private final static String TAG = ChatUtils.class.getSimpleName();
   private static final String TIKL_GENERIC_FILE_EXT = ".tmf";
   S3FileTransfer s3Transfer;
   boolean uploading;

   public ChatUtils() {
   }

   public static String newFileName() {
      String basePath = newBasePath();
      return basePath == null ? null : basePath + TIKL_GENERIC_FILE_EXT;
   }

   public static String newFileNameWithExt(String ext) {
      String basePath = newBasePath();
      if (basePath == null) {
         return null;
      }
      final String path = basePath + "." + ext;
      // An extension of "jpg" is kept, while one such as "../../x" resolves outside the cache
      // directory and falls back to <millis>.tmf.
      return isInCacheDir(path) ? path : basePath + TIKL_GENERIC_FILE_EXT;
   }

   private static boolean isInCacheDir(final String path) {
      final String cacheDir = ArcClientCallbacks.getCacheDir();
      if (cacheDir == null) {
         return false;
      }
      try {
         // Canonical paths resolve ".." and symbolic links, and the trailing separator stops a
         // sibling such as /cacheX from matching a cache dir /cache; an IOException counts as
         // outside.
         final String base = new File(cacheDir).getCanonicalPath() + File.separator;
         return new File(path).getCanonicalPath().startsWith(base);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * "a.txt" gives "txt"; ".profile" (dot at index 0), "name." (dot last) and "name" give ""; the
    * last dot wins even across directories, so "d.x/f" gives "x/f"; null throws
    * IllegalArgumentException.
    */
   public static String getFileExtension(final String fileName)
   {
      if (fileName != null) {
         final int extLoc = fileName.lastIndexOf('.');
         return (extLoc > 0 && extLoc < fileName.length() - 1) ? fileName
               .substring(extLoc + 1) : "";
      }
      throw new IllegalArgumentException("file name == null");
   }

   private static String newBasePath() {

      String filePath = null;
      final String cacheDir = ArcClientCallbacks.getCacheDir();
      if (cacheDir != null) {
         final long time = System.currentTimeMillis();
         // Two calls in the same millisecond return the same path.
         filePath = cacheDir + "/" + time;
      }
      return filePath;
   }

   ChatUtils(final S3FileTransfer s3FileTransfer, final boolean uploading) {
      this.s3Transfer = s3FileTransfer;
      this.uploading = uploading;
   }
}
