/*
 * Turns string maps into XML property-list documents for server replies, and turns incoming XML
 * property lists back into flat string maps, with an Action value picking the format. xmlBuild
 * creates a plist root holding one dict and lets a per-action builder append alternating key and
 * typed value elements. It then serializes the DOM with UTF-8, indentation and the property-list
 * doctype. xmlParser feeds the text to a pull parser and hands it to a per-action parser, which
 * remembers which key it just read and stores the next matching typed element in the map. Binary
 * input is passed to PlistParser.
 */
package com.youku.multiscreen.airplay;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlHandler implements IXmlHandler {

	/**
	 * Returns the serialized document, or null when the action has no builder or when DOM setup or
	 * transformation fails. Five actions have builders; REVERSE_HTTP, START_PLAY, SEEK and the
	 * remaining values return null. A null action throws NullPointerException from equals, which
	 * is not caught.
	 */
	@Override
	public String xmlBuild(Action action, Map<String, String> param) {
		DocumentBuilderFactory dFact = DocumentBuilderFactory.newInstance();
		String xmlStr = null;
		try {
			DocumentBuilder build = dFact.newDocumentBuilder();
			Document doc = build.newDocument();

			Element root = doc.createElement("plist");
			root.setAttribute("version", "1.0");
			doc.appendChild(root);
			Element dict = doc.createElement("dict");
			root.appendChild(dict);
			if (action.equals(Action.GET_SERV_INFO)) {
				serverInfoContentBuild(doc, dict, param);
			} else if (action.equals(Action.GET_PLAYBACK_INFO)) {
				playbackInfoContentBuild(doc, dict, param);
			} else if (action.equals(Action.GET_PROPERTY)) {
				getPropertyContentBuild(doc, dict, param);
			} else if (action.equals(Action.SET_PROPERTY)) {
				setPropertyContentBuild(doc, dict, param);
			} else if (action.equals(Action.PLAYBACK_STATE_EVENT)) {
				serverEventBuild(doc, dict, param);
			} else {
				return null;
			}

			// 将Document转换成字符串
			TransformerFactory transFactory = TransformerFactory
					.newInstance();
			Transformer transFormer = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(doc);
			StringWriter writerStr = new StringWriter();
			Result resultStr = new StreamResult(writerStr);
			// The two doctype properties make the output carry a DOCTYPE line with the public and
			// system identifiers ahead of the plist root.
			transFormer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
			transFormer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
					"http://www.apple.com/DTDs/PropertyList-1.0.dtd");
			transFormer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,
					"-//Apple//DTD PLIST 1.0//EN");
			transFormer.transform(domSource, resultStr);

			xmlStr = writerStr.getBuffer().toString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return xmlStr;
	}

	/**
	 * Appends five pairs in fixed order: deviceid, features (typed integer), model, protovers and
	 * srcvers, each read from param under the same name. A null param leaves the dict empty.
	 */
	private void serverInfoContentBuild(Document doc, Element dict, Map<String, String> param) {
		// param == null, 建立空xml
		if (param != null) {
			Element key = doc.createElement("key");
			key.appendChild(doc.createTextNode("deviceid"));
			dict.appendChild(key);
			Element value = doc.createElement("string");
			value.appendChild(doc.createTextNode(param.get("deviceid")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("features"));
			dict.appendChild(key);
			value = doc.createElement("integer");
			value.appendChild(doc.createTextNode(param.get("features")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("model"));
			dict.appendChild(key);
			value = doc.createElement("string");
			value.appendChild(doc.createTextNode(param.get("model")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("protovers"));
			dict.appendChild(key);
			value = doc.createElement("string");
			value.appendChild(doc.createTextNode(param.get("protovers")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("srcvers"));
			dict.appendChild(key);
			value = doc.createElement("string");
			value.appendChild(doc.createTextNode(param.get("srcvers")));
			dict.appendChild(value);
		}
	}

	/**
	 * Appends category, sessionID and state, where only sessionID is typed integer. A null param
	 * leaves the dict empty.
	 */
	private void serverEventBuild(Document doc, Element dict, Map<String, String> param) {
		if (param != null) {
			Element key = doc.createElement("key");
			key.appendChild(doc.createTextNode("category"));
			dict.appendChild(key);
			Element value = doc.createElement("string");
			value.appendChild(doc.createTextNode(param.get("category")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("sessionID"));
			dict.appendChild(key);
			value = doc.createElement("integer");
			value.appendChild(doc.createTextNode(param.get("sessionID")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("state"));
			dict.appendChild(key);
			value = doc.createElement("string");
			value.appendChild(doc.createTextNode(param.get("state")));
			dict.appendChild(value);
		}
	}

	/**
	 * Adds one dict with duration and start reals to the given array, so each range list built
	 * here holds exactly one range.
	 */
	private void playbackInfoArrayBuild(Document doc, Element array, String durationValue, String startValue) {
		Element dict = doc.createElement("dict");
		Element key = doc.createElement("key");
		key.appendChild(doc.createTextNode("duration"));
		dict.appendChild(key);
		Element value = doc.createElement("real");
		value.appendChild(doc.createTextNode(durationValue));
		dict.appendChild(value);

		key = doc.createElement("key");
		key.appendChild(doc.createTextNode("start"));
		dict.appendChild(key);
		value = doc.createElement("real");
		value.appendChild(doc.createTextNode(startValue));
		dict.appendChild(value);
		array.appendChild(dict);
	}

	/**
	 * Builds the playback status. Most values are copied as element text, but for the three buffer
	 * flags and readyToPlay the value becomes the element name, so a value of true yields an empty
	 * true element as plist booleans use. A null param leaves the dict empty.
	 */
	private void playbackInfoContentBuild(Document doc, Element dict, Map<String, String> param) {
		// param == null, 建立空xml
		if (param != null) {
			Element key = doc.createElement("key");
			key.appendChild(doc.createTextNode("duration"));
			dict.appendChild(key);
			Element value = doc.createElement("real");
			value.appendChild(doc.createTextNode(param.get("duration")));
			dict.appendChild(value);

			// The loadedTimeRanges entry only switches the array on; its numbers come from the
			// loadedTimeRanges-duration and loadedTimeRanges-start entries.
			if (param.get("loadedTimeRanges") != null) {
				key = doc.createElement("key");
				key.appendChild(doc.createTextNode("loadedTimeRanges"));
				dict.appendChild(key);
				value = doc.createElement("array");
				dict.appendChild(value);
				playbackInfoArrayBuild(doc, value,
						param.get("loadedTimeRanges-duration"), 
						param.get("loadedTimeRanges-start"));
			}

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("playbackBufferEmpty"));
			dict.appendChild(key);
			// The value is used as a tag name, so it must be a legal XML name such as true or
			// false. An illegal name makes createElement throw a DOMException, which xmlBuild does
			// not catch.
			value = doc.createElement(param.get("playbackBufferEmpty"));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("playbackBufferFull"));
			dict.appendChild(key);
			value = doc.createElement(param.get("playbackBufferFull"));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("playbackLikelyToKeepUp"));
			dict.appendChild(key);
			value = doc.createElement(param.get("playbackLikelyToKeepUp"));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("position"));
			dict.appendChild(key);
			value = doc.createElement("real");
			value.appendChild(doc.createTextNode(param.get("position")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("rate"));
			dict.appendChild(key);
			value = doc.createElement("real");
			value.appendChild(doc.createTextNode(param.get("rate")));
			dict.appendChild(value);

			key = doc.createElement("key");
			key.appendChild(doc.createTextNode("readyToPlay"));
			dict.appendChild(key);
			value = doc.createElement(param.get("readyToPlay"));
			dict.appendChild(value);

			// Builds the same single-range array as loadedTimeRanges, fed from the
			// seekableTimeRanges-duration and seekableTimeRanges-start entries.
			if (param.get("seekableTimeRanges") != null) {
				key = doc.createElement("key");
				key.appendChild(doc.createTextNode("seekableTimeRanges"));
				dict.appendChild(key);
				value = doc.createElement("array");
				dict.appendChild(value);
				playbackInfoArrayBuild(doc, value,
						param.get("seekableTimeRanges-duration"), 
						param.get("seekableTimeRanges-start"));
			}
		}
	}

	/**
	 * Ignores param and always reports errorCode 0.
	 */
	private void getPropertyContentBuild(Document doc, Element dict, Map<String, String> param) {
		Element key = doc.createElement("key");
		key.appendChild(doc.createTextNode("errorCode"));
		dict.appendChild(key);
		Element value = doc.createElement("integer");
		value.appendChild(doc.createTextNode("0"));
		dict.appendChild(value);
	}

	/**
	 * Copies errorCode from param; a null param leaves the dict empty.
	 */
	private void setPropertyContentBuild(Document doc, Element dict, Map<String, String> param) {
		if (param != null) {
			Element key = doc.createElement("key");
			key.appendChild(doc.createTextNode("errorCode"));
			dict.appendChild(key);
			Element value = doc.createElement("integer");
			value.appendChild(doc.createTextNode(param.get("errorCode")));
			dict.appendChild(value);
		}
	}

	/**
	 * Returns a fresh map filled by the parser for SET_PROPERTY, START_PLAY or
	 * PLAYBACK_STATE_EVENT. Other actions give an empty map, and malformed XML or a read error
	 * gives null.
	 */
	@Override
	public HashMap<String, String> xmlParser(Action action, String xmlString) {
		HashMap<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlString));
			if (action.equals(Action.SET_PROPERTY)) {
				setPropertyParser(xpp, map);
			} else if (action.equals(Action.START_PLAY)) {
				startPalyParser(xpp, map);
			} else if (action.equals(Action.PLAYBACK_STATE_EVENT)) {
				playbackStateEventParser(xpp, map);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			map = null;
		} catch (IOException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * Walks every event. The text of a key element raises the matching flag, and the next integer
	 * element is stored under that key and clears the flag. For example, key timescale followed by
	 * integer 600 stores timescale=600. If several flags are raised before an integer, they are
	 * served in the order epoch, flags, timescale, value. Integers with no raised flag and unknown
	 * keys are ignored.
	 */
	private void setPropertyParser(XmlPullParser xpp, HashMap<String, String> map) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		boolean epoch = false;
		boolean flags = false;
		boolean timescale = false;
		boolean value = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("key")) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the next() call at the loop bottom moves past the whole element.
					String text = xpp.nextText();
					// Epoch
					if (text.equals("epoch")) {
						epoch = true;
					} else if (text.equals("flags")) {
						flags = true;
					} else if (text.equals("timescale")) {
						timescale = true;
					} else if (text.equals("value")) {
						value = true;
					}
				} else if (xpp.getName().equals("integer")) {
					if (epoch) {
						map.put("epoch", xpp.nextText());
						epoch = false;
					} else if (flags) {
						map.put("flags", xpp.nextText());
						flags = false;
					} else if (timescale) {
						map.put("timescale", xpp.nextText());
						timescale = false;
					} else if (value) {
						map.put("value", xpp.nextText());
						value = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Uses the same flag pairing: a Content-Location key takes the next string element and a
	 * Start-Position key takes the next real. These are stored as ContentLocation and
	 * StartPosition, without the hyphen. Each flag waits for its own element type, so other
	 * elements in between are skipped.
	 */
	private void startPalyParser(XmlPullParser xpp, HashMap<String, String> map) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		boolean contentLocation = false;
		boolean startPosition = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("key")) {
					String text = xpp.nextText();
					if (text.equals("Content-Location")) {
						contentLocation = true;
					} else if (text.equals("Start-Position")) {
						startPosition = true;
					}
				} else if (xpp.getName().equals("string")) {
					if (contentLocation) {
						map.put("ContentLocation", xpp.nextText());
						contentLocation = false;
					}
				} else if (xpp.getName().equals("real")) {
					if (startPosition) {
						map.put("StartPosition", xpp.nextText());
						startPosition = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Pairs category and state keys with the next string element, and sessionID with the next
	 * integer. If both string flags are pending, category is filled first. The session value is
	 * stored under sessionId, a different spelling from the sessionID key that serverEventBuild
	 * reads from its param.
	 */
	private void playbackStateEventParser(XmlPullParser xpp, HashMap<String, String> map) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		boolean category = false;
		boolean sessionId = false;
		boolean state = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("key")) {
					String text = xpp.nextText();
					if (text.equals("category")) {
						category = true;
					} else if (text.equals("sessionID")) {
						sessionId = true;
					} else if (text.equals("state")) {
						state = true;
					}
				} else if (xpp.getName().equals("string")) {
					if (category) {
						map.put("category", xpp.nextText());
						category = false;
					} else if (state) {
						map.put("state", xpp.nextText());
						state = false;
					}
				} else if (xpp.getName().equals("integer")) {
					if (sessionId) {
						map.put("sessionId", xpp.nextText());
						sessionId = false;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xpp.next();
		}
	}
	
	/**
	 * Delegates to PlistParser, which returns null unless content starts with bplist and holds a
	 * dictionary with decodable entries.
	 */
	public Map<String, String> binaryPlistXmlParser(String content) {
		return PlistParser.binaryPlistPlayParser(content);
	}

	/**
	 * xmlBuild handles GET_SERV_INFO, GET_PLAYBACK_INFO, GET_PROPERTY, SET_PROPERTY and
	 * PLAYBACK_STATE_EVENT, and xmlParser handles SET_PROPERTY, START_PLAY and
	 * PLAYBACK_STATE_EVENT. The other values have no handling in this class.
	 */
	public enum Action {
		GET_SERV_INFO,
		REVERSE_HTTP,
		GET_PLAYBACK_INFO,
		START_PLAY,
		SET_PROPERTY,
		GET_PROPERTY,
		PLAYBACK_STATE_EVENT,
		SEEK,
		SET_PALYBACK_RATE,
		GET_POSITION,
		STOP_PLAYBACK
	}
}
