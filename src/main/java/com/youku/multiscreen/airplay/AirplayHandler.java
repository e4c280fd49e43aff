/*
 * Serves one sender connection on its own thread. run reads requests through HttpMessage and
 * answers each in handleRequest. On /reverse, run hands the socket over to event use and leaves it
 * open. Handlers that start playback or open the event channel register with the shared
 * AirplayThread, which keeps the previous handler and event thread as "older" ones. AirplayProxy
 * supplies the position, duration and rate reported in answers. Every write to output is
 * synchronized on output, because a request thread and an event sender can write to the same
 * socket.
 */
package com.youku.multiscreen.airplay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youku.multiscreen.HttpMessage;
import com.youku.multiscreen.IMediaPlayer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * One AirPlay HTTP connection. Requests (server-info, play, scrub, rate, stop, playback-info,
 * photo, getProperty/setProperty) are answered on the connection; a POST /reverse turns it into
 * the event channel, on which this side sends "POST /event" requests (sendRequest) and reads the
 * sender's answers (handleResponse).
 */
public class AirplayHandler implements Runnable {

	private static final String TAG = AirplayConstant.TAG;
	private static final String CRLF = "\r\n";

	private static final String SERVER_INFO_FEATURES = "17"; // 0x0011, as announced over Bonjour
	private static final String SERVER_INFO_MODEL = "AppleTV3,1";
	private static final String SERVER_INFO_PROTOVERS = "1.0";
	private static final String SERVER_INFO_SRCVERS = "150.33";

	/**
	 * Shared by all handlers. Each reverse connection takes the next value, so ids run 1, 2, 3 in
	 * the order the /reverse requests arrive.
	 */
	private static int sEventSessionId = 0;

	private final AirplayThread airplayThread;
	private final Socket socket;
	private final InputStream input;
	private final OutputStream output;
	private final IXmlHandler xmlHandler = new XmlHandler();

	/**
	 * Volatile because stopThread() is called from another thread. It is checked only between
	 * requests, so a read already blocked on the socket is not interrupted.
	 */
	private volatile boolean stopThread = false;
	/**
	 * Copied from the session id header of the /reverse request and echoed on every event. It
	 * stays "" on a handler that never reversed.
	 */
	private String appleSessionId = "";
	/**
	 * Stays 0 until startReverse runs on this handler.
	 */
	private int eventSessionId;

	public AirplayHandler(AirplayThread airplayThread, Socket socket) throws IOException {
		this.airplayThread = airplayThread;
		this.socket = socket;
		// Buffered because HttpMessage reads one byte at a time.
		this.input = new BufferedInputStream(socket.getInputStream());
		this.output = socket.getOutputStream();
	}

	@Override
	public void run() {
		boolean reverse = false;
		try {
			while (!stopThread) {
				Request request = readRequest();
				if (request == null) {
					break;
				}
				// path excludes the query string, so "/reverse?x=1" still matches.
				if (request.path.equals("/reverse")) {
					startReverse(request);
					reverse = true;
					// the connection now carries this side's event requests
					break;
				}
				handleRequest(request);
			}
		} catch (IOException e) {
			Log.i(TAG, "airplay connection closed, " + e);
		} finally {
			// A reversed socket is left open so events can be sent on it. Every other exit,
			// including end of stream and I/O errors, closes the socket.
			if (!reverse) {
				closeHttp();
			}
		}
	}

	public void stopThread() {
		stopThread = true;
	}

	public void closeHttp() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the player state to the sender over the reverse connection.
	 */
	public void sendRequest(AirplayMediaListener.ServerEvent event) throws IOException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("category", "video");
		param.put("sessionID", String.valueOf(eventSessionId));
		// The state is sent as the constant's name exactly as spelled in the enum.
		param.put("state", event.name());
		byte[] body = xmlHandler.xmlBuild(XmlHandler.Action.PLAYBACK_STATE_EVENT, param).getBytes("UTF-8");
		StringBuilder head = new StringBuilder();
		head.append("POST /event HTTP/1.1").append(CRLF);
		head.append("Content-Type: text/x-apple-plist+xml").append(CRLF);
		head.append("Content-Length: ").append(body.length).append(CRLF);
		head.append("X-Apple-Session-ID: ").append(appleSessionId).append(CRLF);
		head.append(CRLF);
		// Head and body are written under one lock, so an answer written by the request thread
		// cannot interleave with them.
		synchronized (output) {
			output.write(head.toString().getBytes("ISO-8859-1"));
			output.write(body);
			output.flush();
		}
	}

	/**
	 * Reads the sender's answer to the last sendRequest: status line, headers and body.
	 */
	public void handleResponse() throws IOException {
		String status = HttpMessage.readLine(input);
		// Leading blank lines are skipped, as in readRequest.
		while (status != null && status.length() == 0) {
			status = HttpMessage.readLine(input);
		}
		if (status == null) {
			throw new IOException("reverse connection closed");
		}
		Map<String, String> headers = HttpMessage.readHeaders(input);
		// The body is read and dropped only to keep the stream positioned at the next message.
		readBody(headers);
		Log.i(TAG, "reverse http response: " + status);
	}

	private void startReverse(Request request) throws IOException {
		appleSessionId = valueOf(request.headers.get("x-apple-session-id"));
		synchronized (AirplayHandler.class) {
			// Taken under the class lock because the counter is shared. The pre-increment makes
			// the first id 1.
			eventSessionId = ++sEventSessionId;
		}
		// A different previous event handler is recorded as older instead of being dropped.
		AirplayHandler older = airplayThread.getReverseHttpAirplayHandler();
		if (older != null && older != this) {
			airplayThread.setOlderReverseHttpAirplayHandler(older);
		}
		airplayThread.setReverseHttpAirplayHandler(this);
		// From here on, player events reach the sender through this handler.
		airplayThread.getAirplayService().getMediaListener().setAirplayHandler(this);

		StringBuilder head = new StringBuilder();
		// This answer has no Content-Length. After it, requests on this socket flow in the other
		// direction.
		head.append("HTTP/1.1 101 Switching Protocols").append(CRLF);
		head.append("Date: ").append(httpDate()).append(CRLF);
		head.append("Upgrade: PTTH/1.0").append(CRLF);
		head.append("Connection: Upgrade").append(CRLF);
		head.append(CRLF);
		synchronized (output) {
			output.write(head.toString().getBytes("ISO-8859-1"));
			output.flush();
		}
	}

	private void handleRequest(Request request) throws IOException {
		AirplayProxy proxy = AirplayProxy.getInstance();
		String path = request.path;
		Log.i(TAG, "airplay request: " + request.method + " " + request.uri);

		if (path.equals("/server-info")) {
			Map<String, String> param = new HashMap<String, String>();
			// deviceid falls back to "" when no MAC address is known.
			param.put("deviceid", valueOf(airplayThread.getMacAddr()));
			param.put("features", SERVER_INFO_FEATURES);
			param.put("model", SERVER_INFO_MODEL);
			param.put("protovers", SERVER_INFO_PROTOVERS);
			param.put("srcvers", SERVER_INFO_SRCVERS);
			sendPlist(xmlHandler.xmlBuild(XmlHandler.Action.GET_SERV_INFO, param));
		} else if (path.equals("/play")) {
			startPlay(request);
			sendResponse(200, "OK", null, null);
		} else if (path.equals("/scrub")) {
			if (request.method.equals("GET")) {
				// GET answers in text/parameters form. For example, a duration of 120 and a
				// position of 30.5 give "duration: 120.000000" and "position: 30.500000".
				String body = "duration: " + formatReal(proxy.getDuration()) + CRLF
						+ "position: " + formatReal(proxy.getCurrentPostition()) + CRLF;
				sendResponse(200, "OK", "text/parameters", body.getBytes("ISO-8859-1"));
			} else {
				String position = request.query("position");
				if (position != null) {
					// The position is in seconds and truncated, so "12.7" seeks to 12. A value
					// that cannot be parsed seeks to 0.
					proxy.seek((int) parseFloat(position));
				}
				sendResponse(200, "OK", null, null);
			}
		} else if (path.equals("/rate")) {
			String value = request.query("value");
			if (value != null) {
				// A rate that cannot be parsed is passed on as 0.
				proxy.setRate(parseFloat(value));
			}
			sendResponse(200, "OK", null, null);
		} else if (path.equals("/stop")) {
			proxy.stop();
			sendResponse(200, "OK", null, null);
		} else if (path.equals("/playback-info")) {
			sendPlist(xmlHandler.xmlBuild(XmlHandler.Action.GET_PLAYBACK_INFO, playbackInfo(proxy)));
		} else if (path.equals("/photo")) {
			// no picture viewer on this side: the image is read and dropped
			Log.i(TAG, "photo received, " + request.body.length() + " bytes");
			sendResponse(200, "OK", null, null);
		} else if (path.equals("/getProperty")) {
			sendPlist(xmlHandler.xmlBuild(XmlHandler.Action.GET_PROPERTY, null));
		} else if (path.equals("/setProperty")) {
			int errorCode = 0;
			// The property name is matched anywhere in the URI. For forwardEndTime, each of the
			// four fields becomes 0 when it is missing or not an integer. Other properties answer
			// with errorCode 0.
			if (request.uri.contains("forwardEndTime")) {
				Map<String, String> value = xmlHandler.xmlParser(XmlHandler.Action.SET_PROPERTY, request.body);
				if (value != null) {
					errorCode = proxy.setForwardEndTime(parseInt(value.get("epoch")), parseInt(value.get("flags")),
							parseInt(value.get("timescale")), parseInt(value.get("value")));
				}
			} else if (request.uri.contains("reverseEndTime")) {
				errorCode = proxy.setReverseEndTime();
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("errorCode", String.valueOf(errorCode));
			sendPlist(xmlHandler.xmlBuild(XmlHandler.Action.SET_PROPERTY, param));
		} else {
			sendResponse(404, "Not Found", null, null);
		}
	}

	/**
	 * The body is a binary plist, an XML plist or text/parameters, each with Content-Location and
	 * Start-Position (a fraction of the duration). A previous session's handlers and event thread
	 * become the "older" ones, which the service stops when the new session starts.
	 */
	private void startPlay(Request request) {
		String url = null;
		float position = 0;
		// The format is chosen by content: the bplist magic first, then an XML plist, else name:
		// value lines.
		if (request.body.startsWith("bplist")) {
			Map<String, String> map = PlistParser.binaryPlistPlayParser(request.body);
			if (map != null) {
				url = map.get("Content-Location");
				position = binaryReal(map.get("Start-Position"));
			}
		} else if (request.body.contains("<plist")) {
			Map<String, String> map = xmlHandler.xmlParser(XmlHandler.Action.START_PLAY, request.body);
			if (map != null) {
				// The XML keys have no hyphen, unlike the binary and text forms.
				url = map.get("ContentLocation");
				position = parseFloat(map.get("StartPosition"));
			}
		} else {
			// Names are matched ignoring case, and a later line overrides an earlier one. Any CR
			// left at a line end is removed by trim.
			for (String line : request.body.split("\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					String name = line.substring(0, colon).trim();
					String value = line.substring(colon + 1).trim();
					if (name.equalsIgnoreCase("Content-Location")) {
						url = value;
					} else if (name.equalsIgnoreCase("Start-Position")) {
						position = parseFloat(value);
					}
				}
			}
		}
		Log.i(TAG, "play url = " + url + ", start position = " + position);
		// Without an address nothing changes: no handler or thread is replaced and the player is
		// not told. The caller still answers 200.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Clears the stopped flag so that playbackInfo reports state again for the new session.
		airplayThread.setStopActive(false);
		AirplayHandler older = airplayThread.getHttpServerAirplayHandler();
		if (older != null && older != this) {
			airplayThread.setOlderHttpServerAirplayHandler(older);
		}
		airplayThread.setHttpServerAirplayHandler(this);
		// The running event thread is recorded as older before a new one starts.
		if (airplayThread.getAirplayHandlerThread() != null) {
			airplayThread.setOlderAirplayHandlerThread(airplayThread.getAirplayHandlerThread());
		}
		airplayThread.startAirplayHandlerThread();

		Context context = airplayThread.getAirplayService().getContext();
		// Only a context implementing IMediaPlayer is told to play. The start fraction is passed
		// on unchanged.
		if (context instanceof IMediaPlayer) {
			((IMediaPlayer) context).onStart(url, position, IMediaPlayer.ServiceType.AIRPLAY);
		}
	}

	/**
	 * After the player stopped on this side, the sender gets an empty answer and ends its session.
	 */
	private Map<String, String> playbackInfo(AirplayProxy proxy) {
		if (airplayThread.isStopActive()) {
			return null;
		}
		int duration = proxy.getDuration();
		// The readiness flags follow duration alone. A duration of 0 means nothing is loaded yet,
		// so readyToPlay is false and playbackBufferEmpty is true.
		String ready = duration > 0 ? "true" : "false";
		Map<String, String> param = new HashMap<String, String>();
		param.put("duration", formatReal(duration));
		param.put("position", formatReal(proxy.getCurrentPostition()));
		param.put("rate", formatReal(proxy.getRate()));
		param.put("readyToPlay", ready);
		param.put("playbackBufferEmpty", duration > 0 ? "false" : "true");
		param.put("playbackBufferFull", "false");
		param.put("playbackLikelyToKeepUp", ready);
		param.put("loadedTimeRanges", "");
		// Both the loaded and seekable ranges cover the whole media, from 0 to duration.
		param.put("loadedTimeRanges-duration", formatReal(duration));
		param.put("loadedTimeRanges-start", formatReal(0));
		param.put("seekableTimeRanges", "");
		param.put("seekableTimeRanges-duration", formatReal(duration));
		param.put("seekableTimeRanges-start", formatReal(0));
		return param;
	}

	private void sendPlist(String plist) throws IOException {
		// A null plist gives an empty 200 answer that still carries the plist content type.
		sendResponse(200, "OK", "text/x-apple-plist+xml", plist == null ? null : plist.getBytes("UTF-8"));
	}

	private void sendResponse(int code, String reason, String contentType, byte[] body) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(code).append(' ').append(reason).append(CRLF);
		head.append("Date: ").append(httpDate()).append(CRLF);
		if (contentType != null) {
			head.append("Content-Type: ").append(contentType).append(CRLF);
		}
		// Content-Length is always sent, as 0 when there is no body, so the sender can find the
		// end of each answer on the kept-open connection.
		head.append("Content-Length: ").append(body == null ? 0 : body.length).append(CRLF);
		head.append(CRLF);
		synchronized (output) {
			output.write(head.toString().getBytes("ISO-8859-1"));
			if (body != null) {
				output.write(body);
			}
			output.flush();
		}
	}

	/**
	 * Blank lines before the request line are skipped (some senders end their headers with an
	 * extra CRLF). Returns null at the end of the stream.
	 */
	private Request readRequest() throws IOException {
		String line = HttpMessage.readLine(input);
		while (line != null && line.length() == 0) {
			line = HttpMessage.readLine(input);
		}
		if (line == null) {
			return null;
		}
		String[] parts = line.split(" ");
		Request request = new Request();
		request.method = parts[0];
		// A request line with only a method gets the uri "/".
		request.uri = parts.length > 1 ? parts[1] : "/";
		int question = request.uri.indexOf('?');
		request.path = question < 0 ? request.uri : request.uri.substring(0, question);
		// queryString is "" rather than null, so Request.query can split it without a check.
		request.queryString = question < 0 ? "" : request.uri.substring(question + 1);
		request.headers = HttpMessage.readHeaders(input);
		request.body = readBody(request.headers);
		return request;
	}

	/**
	 * The body as one char per byte (ISO-8859-1), which is what PlistParser expects.
	 */
	private String readBody(Map<String, String> headers) throws IOException {
		return new String(HttpMessage.readBody(input, headers), "ISO-8859-1");
	}

	/**
	 * PlistParser gives a binary real as the hex of its bytes: 8 digits for a float, 16 for a
	 * double.
	 */
	private static float binaryReal(String hex) {
		try {
			// The 16-digit form is parsed as two halves because Long.parseLong rejects 16 hex
			// digits with the top bit set. For example, "3FF0000000000000" gives 1.0.
			if (hex != null && hex.length() == 16) {
				return (float) Double.longBitsToDouble(Long.parseLong(hex.substring(0, 8), 16) << 32
						| Long.parseLong(hex.substring(8), 16));
			} else if (hex != null && hex.length() == 8) {
				// The digits are parsed as a long and then narrowed, so a value with the top bit
				// set works: "BF800000" gives -1.0.
				return Float.intBitsToFloat((int) Long.parseLong(hex, 16));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static float parseFloat(String value) {
		try {
			return value == null ? 0 : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int parseInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String formatReal(float value) {
		// Uses a dot and six decimals whatever the device locale, so 2.5 gives "2.500000".
		return String.format(Locale.US, "%f", value);
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}

	private static String httpDate() {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe and
		// handlers run on separate threads.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	private static class Request {
		String method;
		String uri;
		String path;
		String queryString;
		Map<String, String> headers;
		String body;

		String query(String name) {
			// The first match wins. Names compare case-sensitively, and values are returned
			// without URL decoding. A pair with no "=", or with an empty name, is ignored.
			for (String pair : queryString.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).equals(name)) {
					return pair.substring(equals + 1);
				}
			}
			return null;
		}
	}
}
