/*
 * Serves the renderer's HTTP endpoints: run accepts connections and gives each socket its own
 * short-lived thread. handle reads one request through HttpMessage, routes it by method and path,
 * and answers with the device description from DmrService, an SCPD from DmrDescription, or the
 * result of control, which parses a SOAP envelope and hands the action to DmrService.invoke. Every
 * answer goes out through respond with Connection: close, and handle then closes the socket. The
 * listening socket is the only shared state; stopServer closes it, which ends the accept loop.
 */
package com.youku.multiscreen.dlna;

import android.util.Log;

import com.youku.multiscreen.HttpMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * The renderer's HTTP side: GET /description.xml and /SERVICE/scpd.xml, and the SOAP actions
 * POSTed to /SERVICE/control, which DmrService carries out. One request per connection.
 */
class DmrHttpServer extends Thread {

	static final String DESCRIPTION_PATH = "/description.xml";

	private static final String TAG = "DmrService";
	private static final String CRLF = "\r\n";

	private final DmrService dmrService;
	private final ServerSocket serverSocket;

	/**
	 * Port 0 lets the system pick a free port. The socket is bound here in the constructor, so
	 * getPort is valid before start and DmrService can put it into the SSDP location URL.
	 */
	DmrHttpServer(DmrService dmrService) throws IOException {
		super("DmrHttp");
		this.dmrService = dmrService;
		this.serverSocket = new ServerSocket(0);
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void run() {
		// accept blocks; when stopServer closes the socket it throws SocketException, and this
		// condition then ends the thread.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				// Each connection gets its own thread, so a slow client cannot hold up the accept
				// loop.
				new Thread("DmrHttpConnection") {
					@Override
					public void run() {
						handle(socket);
					}
				}.start();
			} catch (SocketException e) {
				// closed by stopServer
			} catch (IOException e) {
				Log.e(TAG, "http accept error, " + e);
			}
		}
	}

	void stopServer() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void handle(Socket socket) {
		try {
			InputStream input = new BufferedInputStream(socket.getInputStream());
			OutputStream output = socket.getOutputStream();
			String requestLine = HttpMessage.readLine(input);
			if (requestLine == null) {
				return;
			}
			// For example, "POST /AVTransport/control HTTP/1.1" gives method POST and path
			// /AVTransport/control; a line without spaces falls back to path "/".
			String[] parts = requestLine.split(" ");
			String method = parts[0];
			String path = parts.length > 1 ? parts[1] : "/";
			// The headers are used only to read the body; routing looks at nothing but the method
			// and path.
			byte[] body = HttpMessage.readBody(input, HttpMessage.readHeaders(input));

			// The first path segment names the service: "/AVTransport/control" gives
			// "AVTransport", while "/description.xml" has no second slash and gives "". An empty
			// or unknown name makes DmrDescription.scpd return null, which routes the request to
			// 404.
			String service = path.length() > 1 && path.indexOf('/', 1) > 0 ? path.substring(1, path.indexOf('/', 1)) : "";
			if (method.equals("GET") && path.equals(DESCRIPTION_PATH)) {
				respond(output, "200 OK", dmrService.getDescription());
			} else if (method.equals("GET") && path.endsWith("/scpd.xml") && DmrDescription.scpd(service) != null) {
				respond(output, "200 OK", DmrDescription.scpd(service));
			} else if (method.equals("POST") && path.endsWith("/control") && DmrDescription.scpd(service) != null) {
				// The body is decoded as UTF-8 whatever charset the request headers name.
				control(output, service, new String(body, "UTF-8"));
			} else {
				respond(output, "404 Not Found", null);
			}
		} catch (Exception e) {
			Log.e(TAG, "http request error, " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the SOAP request (the Body's element is the action, its children the in
	 * arguments) and answers the action's out arguments, or a UPnPError fault.
	 */
	private void control(OutputStream output, String service, String soap) throws IOException {
		String action = null;
		Map<String, String> arguments = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(soap));
			// Stays -1 until a Body element is seen, matched by local name in any namespace. With
			// Envelope at depth 1 and Body at depth 2, the action is at depth 3 and its arguments
			// at depth 4.
			int bodyDepth = -1;
			for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (xpp.getName().equals("Body")) {
					bodyDepth = xpp.getDepth();
				} else if (bodyDepth > 0 && xpp.getDepth() == bodyDepth + 1) {
					// If several elements sit directly inside Body, the last one becomes the
					// action.
					action = xpp.getName();
				} else if (action != null && xpp.getDepth() == bodyDepth + 2) {
					// nextText reads the text and moves to the end tag; an argument with child
					// elements makes it throw, which ends parsing. A repeated argument name keeps
					// the later value.
					arguments.put(xpp.getName(), xpp.nextText());
				}
			}
		} catch (XmlPullParserException e) {
			// Parsing stops here but whatever was gathered is still used; with no action, the 401
			// fault below answers.
			Log.e(TAG, "soap parse error, " + e);
		}

		// The response namespace comes from the service named in the path, not from the request's
		// namespace.
		String serviceType = DmrDescription.serviceType(service);
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
		sb.append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
		try {
			if (action == null) {
				throw new DmrService.ActionException(401, "Invalid Action");
			}
			// invoke returns a LinkedHashMap, so out arguments are written in the order it put
			// them.
			Map<String, String> out = dmrService.invoke(service, action, arguments);
			sb.append("<u:").append(action).append("Response xmlns:u=\"").append(serviceType).append("\">");
			for (Map.Entry<String, String> argument : out.entrySet()) {
				sb.append('<').append(argument.getKey()).append('>');
				sb.append(escape(argument.getValue()));
				sb.append("</").append(argument.getKey()).append('>');
			}
			sb.append("</u:").append(action).append("Response></s:Body></s:Envelope>");
			respond(output, "200 OK", sb.toString());
		} catch (DmrService.ActionException e) {
			Log.i(TAG, "action " + service + "#" + action + " failed, " + e.code + " " + e.getMessage());
			// UPnP errors go out as a SOAP fault with HTTP 500, e.g. a Seek with Unit "TRACK_NR"
			// gives errorCode 710.
			sb.append("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>");
			sb.append("<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>").append(e.code);
			sb.append("</errorCode><errorDescription>").append(escape(e.getMessage())).append("</errorDescription>");
			sb.append("</UPnPError></detail></s:Fault></s:Body></s:Envelope>");
			respond(output, "500 Internal Server Error", sb.toString());
		}
	}

	private static void respond(OutputStream output, String status, String xml) throws IOException {
		// Content-Length counts the UTF-8 bytes rather than the characters, so non-ASCII text is
		// measured correctly. A null xml sends an empty body without Content-Type, as for the 404.
		byte[] body = xml == null ? new byte[0] : xml.getBytes("UTF-8");
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 ").append(status).append(CRLF);
		if (xml != null) {
			sb.append("Content-Type: text/xml; charset=\"utf-8\"").append(CRLF);
		}
		sb.append("Content-Length: ").append(body.length).append(CRLF);
		sb.append("Server: ").append(DmrDescription.SERVER).append(CRLF);
		sb.append("Connection: close").append(CRLF);
		sb.append(CRLF);
		output.write(sb.toString().getBytes("UTF-8"));
		output.write(body);
		output.flush();
	}

	static String escape(String text) {
		if (text == null) {
			return "";
		}
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again. Apostrophes are left as they are, which suffices for element text and
		// double-quoted attributes.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
