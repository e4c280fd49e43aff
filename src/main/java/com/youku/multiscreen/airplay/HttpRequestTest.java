/*
 * Builds the raw text of one canned client request for a given XmlHandler.Action: a fixed request
 * line, fixed headers and, for three actions, a fixed XML property-list body. An if-else chain
 * compares the action with equals, so a null action throws NullPointerException at the first test,
 * and an action with no branch yields an empty string. The method is static and keeps no state, so
 * each call builds a fresh string.
 */
package com.youku.multiscreen.airplay;

public class HttpRequestTest {
	public static String createRequestMsg(XmlHandler.Action action) {
		StringBuilder sb = new StringBuilder();
		
		if(action.equals(XmlHandler.Action.GET_SERV_INFO)) {
			sb.append("GET /server-info HTTP/1.1\n");
			sb.append("X-Apple-Device-ID: 0xdc2b61a0ce79\n");
			sb.append("Content-Length: 0\n");
			sb.append("User-Agent: MediaControl/1.0\n");
			sb.append("X-Apple-Session-ID: 1bd6ceeb-fffd-456c-a09c-996053a7a08c\n");
			// Header lines here end with a bare \n while the header block ends with \r\n\r\n, so
			// whatever parses this text has to accept \n as a line ending.
			sb.append("\r\n\r\n");
		} else if(action.equals(XmlHandler.Action.REVERSE_HTTP)) {
			sb.append("POST /reverse\n");
			sb.append("Upgrade: PTTH/1.0\n");
			sb.append("Connection: Upgrade\n");
			sb.append("X-Apple-Purpose: event\n");
			sb.append("Content-Length: 0\n");
			sb.append("User-Agent: MediaControl/1.0\n");
			sb.append("X-Apple-Session-ID: 1bd6ceeb-fffd-456c-a09c-996053a7a08c\n");
			sb.append("\r\n\r\n");
		} else if(action.equals(XmlHandler.Action.START_PLAY)) {
			// Only this branch ends each header line with \r\n and separates headers from body
			// with a single \r\n; the body lines then use \n.
			sb.append("POST /play HTTP/1.1\r\n");
			sb.append("X-Transmit-Date: 2012-03-16T14:20:39.656533Z\r\n");
			sb.append("Content-Type: application/x-apple-binary-plist\r\n");
			// Content-Length is a literal, not computed from the appended body, so editing the
			// body leaves this number unchanged.
			sb.append("Content-Length: 491\r\n");
			sb.append("User-Agent: MediaControl/1.0\r\n");
			sb.append("X-Apple-Session-ID: 368e90a4-5de6-4196-9e58-9917bdd4ffd7\r\n");
			sb.append("X-Apple-Session-ID: 1bd6ceeb-fffd-456c-a09c-996053a7a08c\r\n");
			sb.append("\r\n");
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
			sb.append("<plist version=\"1.0\">\n");
			sb.append("<dict>\n");
			sb.append("<key>Content-Location</key>\n");
			sb.append("<string>http://redirector.c.youtube.com/videoplayback?...</string>\n");
			sb.append("<key>Start-Position</key>\n");
			sb.append("<real>0.024613151326775551</real>\n");
			sb.append("</dict>\n");
			sb.append("</plist>\n");
	    }   else if(action.equals(XmlHandler.Action.SEEK)) {
	    	// The seek target is carried in the query string; the value is fixed, so every SEEK
	    	// request asks for the same position.
	    	sb.append("POST /scrub?position=20.097000 HTTP/1.1\n");
			sb.append("User-Agent: iTunes/10.6 (Macintosh; Intel Mac OS X 10.7.3) AppleWebKit/535.18.5\n");
			sb.append("Content-Length: 0\n");
			sb.append("\r\n\r\n");
	    }   else if(action.equals(XmlHandler.Action.SET_PALYBACK_RATE)) {
	    	// As with SEEK, the rate is a fixed query value.
	    	sb.append("POST /rate?value=0.000000 HTTP/1.1\n");
			sb.append("User-Agent: iTunes/10.6 (Macintosh; Intel Mac OS X 10.7.3) AppleWebKit/535.18.5\n");
			sb.append("Content-Length: 0\n");
			sb.append("\r\n\r\n");
	    }   else if(action.equals(XmlHandler.Action.STOP_PLAYBACK)) {
	    	sb.append("POST /stop HTTP/1.1\n");
			sb.append("User-Agent: iTunes/10.6 (Macintosh; Intel Mac OS X 10.7.3) AppleWebKit/535.18.5\n");
			sb.append("Content-Length: 0\n");
			sb.append("\r\n\r\n");
	    }   else if(action.equals(XmlHandler.Action.GET_POSITION)) {
	    	// Same path as SEEK but sent as GET with no query, which is what tells a position
	    	// query apart from a seek.
	    	sb.append("GET /scrub HTTP/1.1\n");
			sb.append("User-Agent: iTunes/10.6 (Macintosh; Intel Mac OS X 10.7.3) AppleWebKit/535.18.5\n");
			sb.append("Content-Length: 0\n");
			sb.append("\r\n\r\n");
	    }   else if(action.equals(XmlHandler.Action.GET_PLAYBACK_INFO)) {
	    	sb.append("GET /playback-info HTTP/1.1\n");
			sb.append("Content-Length: 0\n");
			sb.append("User-Agent: MediaControl/1.0\n");
			sb.append("X-Apple-Session-ID: 24b3fd94-1b6d-42b1-89a3-47108bfbac89\n");
			sb.append("\r\n\r\n");
	    } else if(action.equals(XmlHandler.Action.GET_PROPERTY)) {
	    	// The property name is the whole query string, with no key=value pair.
	    	sb.append("POST /getProperty?playbackAccessLog HTTP/1.1\n");
			sb.append("Content-Type: application/x-apple-binary-plist\n");
			sb.append("Content-Length: 0\n");
			sb.append("User-Agent: MediaControl/1.0\n");
			sb.append("X-Apple-Session-ID: 24b3fd94-1b6d-42b1-89a3-47108bfbac89\n");
			sb.append("\r\n\r\n");
	    } else if(action.equals(XmlHandler.Action.SET_PROPERTY)) {
	    	// The nested dict under value holds epoch, flags, timescale and value, the same four
	    	// numbers that setForwardEndTime in IAirplay takes; all of them are fixed at 0.
	    	sb.append("PUT /setProperty?forwardEndTime HTTP/1.1\n");
			sb.append("Content-Type: application/x-apple-binary-plist\n");
			sb.append("Content-Length: 96\n");
			sb.append("User-Agent: MediaControl/1.0\n");
			sb.append("X-Apple-Session-ID: 368e90a4-5de6-4196-9e58-9917bdd4ffd7\n");
			sb.append("\r\n\r\n");
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
			sb.append("<plist version=\"1.0\">\n");
			sb.append("<dict>\n");
			sb.append("<key>value</key>\n");
			sb.append("<dict>\n");
			sb.append("<key>epoch</key> <integer>0</integer>\n");
			sb.append("<key>flags</key> <integer>0</integer>\n");
			sb.append("<key>timescale</key> <integer>0</integer>\n");
			sb.append("<key>value</key> <integer>0</integer>\n");
			sb.append("</dict>\n");
			sb.append("</dict>\n");
			sb.append("</plist>\n");
	    } else if(action.equals(XmlHandler.Action.PLAYBACK_STATE_EVENT)) {
	    	// The body reports a category, a session number and a playback state as fixed strings
	    	// and integers.
	    	sb.append("POST /event HTTP/1.1\n");
			sb.append("Content-Type: application/x-apple-binary-plist\n");
			sb.append("Content-Length: 321\n");
			sb.append("X-Apple-Session-ID: 368e90a4-5de6-4196-9e58-9917bdd4ffd7\n");
			sb.append("\r\n\r\n");
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
			sb.append("<plist version=\"1.0\">\n");
			sb.append("<dict>\n");
			sb.append("<key>category</key>\n");
			sb.append("<string>video</string>\n");
			sb.append("<key>sessionID</key>\n");
			sb.append("<integer>13</integer>\n");
			sb.append("<key>state</key>\n");
			sb.append("<string>paused</string>\n");
			sb.append("</dict>\n");
			sb.append("</plist>\n");
	    }
		
		// Empty when no branch matched.
		return sb.toString();
	}
}
