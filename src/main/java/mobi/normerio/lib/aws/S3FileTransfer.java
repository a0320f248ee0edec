/*
 * Moves a whole file to or from a URL over HttpURLConnection: uploadFile PUTs a local file's bytes
 * and downloadFile GETs a response body into a local path. Both count only status 200 as success.
 * The upload turns every failure into false, while the download rethrows URL, file and I/O errors
 * and returns false only for a non-200 status. The url, bucket and key fields belong to instances
 * and neither static method reads them.
 */
package mobi.normerio.lib.aws;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class S3FileTransfer {
	/**
	 * Callers such as DirectMediaSender read this as the location of an uploaded file; only the
	 * three-argument constructor sets it in this class.
	 */
	public String url;
	public String bucket;
	public String key;

	private static final String TAG = "ProgressTransfer";

	public S3FileTransfer() {
		super();
	}

	public S3FileTransfer(String url, String bucket, String key) {
		super();
		this.url = url;
		this.bucket = bucket;
		this.key = key;
	}

	/**
	 * The URL is parsed first, so a malformed address returns false before any connection is
	 * opened; useReducedRedundancy adds the S3 storage-class header to the request.
	 */
	public static boolean uploadFile(String selectedPath, String url,
			boolean useReducedRedundancy, boolean shouldEncrypt) {
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("User-Agent", "TiklAndroidClient");

			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			if (useReducedRedundancy)
				connection.setRequestProperty("x-amz-storage-class",
						"REDUCED_REDUNDANCY");

			connection.setRequestMethod("PUT");

			// Output must be enabled before getOutputStream, or the body cannot be written to a
			// PUT request.
			connection.setDoOutput(true);
			for (String header : connection.getRequestProperties().keySet()) {
				for (String headerPayload : connection.getRequestProperties()
						.get(header)) {
					new StringBuilder().append(header).append(": ").append(headerPayload);
				}
			}
			String requestType = connection.getRequestMethod();
			new StringBuilder("I am making a ").append(requestType).append(" request");

			// The body is written before connect(); getOutputStream already opens the connection,
			// and HttpURLConnection ignores a later connect() on an open connection.
			try (InputStream fis = new FileInputStream(new File(selectedPath));
					BufferedOutputStream out = new BufferedOutputStream(
							connection.getOutputStream(), 8 * 1024)) {
				byte[] buf = new byte[1024];
				int len;

				// Copies in 1 KB reads through an 8 KB buffer and stops when read returns -1 at
				// end of file; flush pushes out the buffered tail before the streams close.
				while ((len = fis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			}

			connection.connect();

			// getResponseCode completes the request; any status but 200, even another 2xx such as
			// 201 or 204, ends in false.
			int responseCode = connection.getResponseCode();
			String requestMethod = connection.getRequestMethod();
			new StringBuilder("I am made a ").append(requestMethod).append(" request");
			if (responseCode == 200) {
				return true;
			}
			new StringBuilder("S3 get response code is not 200..returning false could not get file..")
					.append(connection.getResponseMessage());
		} catch (MalformedURLException mfe) {
			mfe.getMessage();
		} catch (FileNotFoundException fnfe) {
			fnfe.getMessage();
		} catch (IOException ioe) {
			ioe.getMessage();
		} catch (Exception ex) {
			ex.getMessage();
		}
		return false;
	}

	/**
	 * Unlike uploadFile, failures reach the caller as exceptions, so it can tell them apart; a
	 * FileNotFoundException here comes from opening localPath for writing.
	 */
	public static boolean downloadFile(String url, final String localPath)
			throws MalformedURLException, FileNotFoundException, IOException,
			Exception {
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			throw e;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("User-Agent", "TiklAndroidClient");
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");

			connection.setRequestMethod("GET");

			connection.setDoInput(true);
			for (String header : connection.getRequestProperties().keySet()) {
				for (String headerPayload : connection.getRequestProperties()
						.get(header)) {
					new StringBuilder().append(header).append(": ").append(headerPayload);
				}
			}
			String requestType = connection.getRequestMethod();
			new StringBuilder("I am making a ").append(requestType).append(" request");
			connection.connect();

			int code = connection.getResponseCode();
			String requestMethod = connection.getRequestMethod();
			new StringBuilder("I am made a ").append(requestMethod).append(" request");
			// Only a 200 response creates or writes the local file; any other status leaves it
			// untouched and returns false.
			if (code == 200) {

				File file = new File(localPath);
				// getContentLength is -1 when the server sends no length; it is only recorded, and
				// the loop stops at end of stream, not at this size.
				int totalSize = connection.getContentLength();
				int downloadedSize = 0;
				// FileOutputStream truncates an existing file at localPath; if a read fails
				// mid-way both streams still close, but the partial file stays on disk.
				try (FileOutputStream fileOutput = new FileOutputStream(file);
						InputStream inputStream = new BufferedInputStream(
								connection.getInputStream(), 8 * 1024)) {
					new StringBuilder("Downloading totalSize of ").append(totalSize)
							.append(" from url").append(url);
					byte[] buffer = new byte[1024];
					int readCount = 0;

					while ((readCount = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, readCount);
						downloadedSize += readCount;
					}
				}
				new StringBuilder("Download Success downloaded ")
						.append(downloadedSize).append(" of ").append(totalSize);
				return true;
			}
			new StringBuilder("S3 get response code is not 200..returning false could not get file..")
					.append(connection.getResponseMessage());
		} catch (MalformedURLException e) {
			throw e;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception ex) {
			throw ex;
		}
		return false;

	}
}
