// Stand-in for the newspm log/crash SDK's sender (no registry serves it): packs a log file into a
// zip and posts a file to the log server as multipart form data.
package com.selrodex.newspm.broadcast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ClientInfoBroadcast {

	private static final String BOUNDARY = "----newspm" + Long.toHexString(System.currentTimeMillis());

	/** @return 1 when the server answered 200, else 0 */
	public static int uploadFile(String url, String fileName, File file) {
		if (url == null || url.length() == 0 || file == null || !file.isFile()) {
			return 0;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			copy(new FileInputStream(file), out);
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? 1 : 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Writes the file at filePath, under its own name, into a new zip at dstPath. */
	public static File zip(String filePath, String dstPath) throws IOException {
		File source = new File(filePath);
		File zipFile = new File(dstPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			out.putNextEntry(new ZipEntry(source.getName()));
			copy(new FileInputStream(source), out);
			out.closeEntry();
		} finally {
			out.close();
		}
		return zipFile;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
