/*
 * Static readers for a message on one stream, consumed one byte at a time. Callers read the start
 * line with readLine, then the headers with readHeaders, which loops readLine until a blank line,
 * then the body with readBody, which uses the content-length from those headers. The reads must
 * happen in that order.
 */
package com.youku.multiscreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the parts of an HTTP message, and of an RTSP one, which has the same form: lines, header
 * lines up to a blank one, then a body of content-length bytes. The stream should be buffered.
 */
public final class HttpMessage {

	private HttpMessage() {
	}

	/** A line without its CR LF, one char per byte; null at the end of the stream. */
	public static String readLine(InputStream input) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// Every CR is dropped, not only the one before LF. A stream that ends mid-line still
		// returns the partial line.
		while ((b = input.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		// This separates the end of the stream from a blank line. End of stream with nothing read
		// gives null, while a bare CRLF gives "".
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("ISO-8859-1");
	}

	/** The header lines up to the blank line, by lower-case name. */
	public static Map<String, String> readHeaders(InputStream input) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		String line;
		while ((line = readLine(input)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			// Lines with no colon, or starting with one, are skipped. A repeated name keeps only
			// its last value.
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	/** The body: content-length bytes, none without a valid one. */
	public static byte[] readBody(InputStream input, Map<String, String> headers) throws IOException {
		int length;
		try {
			String value = headers.get("content-length");
			// A negative length becomes 0, so "-5" gives an empty body, as does a missing or
			// non-numeric value.
			length = value == null ? 0 : Math.max(Integer.parseInt(value.trim()), 0);
		} catch (NumberFormatException e) {
			length = 0;
		}
		byte[] body = new byte[length];
		int read = 0;
		while (read < body.length) {
			int count = input.read(body, read, body.length - read);
			// Fewer bytes than announced is an error, never a short body.
			if (count < 0) {
				throw new IOException("connection closed in the body");
			}
			read += count;
		}
		return body;
	}
}
