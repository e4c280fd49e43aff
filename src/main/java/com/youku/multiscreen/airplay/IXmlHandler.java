/*
 * Declares the two plist conversions, both keyed by an XmlHandler.Action: parameter map to body
 * string, and body string to map.
 */
package com.youku.multiscreen.airplay;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the plist bodies of AirPlay responses and events, and parses the plist bodies of
 * AirPlay requests.
 */
public interface IXmlHandler {

	String xmlBuild(XmlHandler.Action action, Map<String, String> param);

	HashMap<String, String> xmlParser(XmlHandler.Action action, String xmlString);
}
