/*
 * Generates the XML documents a UPnP control point fetches: deviceDescription for the root device
 * and scpd for each service. SERVICES is the one list of services, and its index selects the
 * matching rows of ACTIONS and STATE_VARIABLES, so the three arrays must stay in the same order.
 * scpd parses the compact table lines on every call instead of holding prebuilt XML. DmrHttpServer
 * serves both results and relies on scpd returning null to reject a path that names no known
 * service.
 */
package com.youku.multiscreen.dlna;

/**
 * The renderer's UPnP device description and the service descriptions (SCPD) of its services,
 * built from the tables below: each action lists its arguments as "in|out Name=StateVariable",
 * each state variable "Name type [allowed values]".
 */
final class DmrDescription {

	static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	/**
	 * Sent in the Server header of every HTTP response by DmrHttpServer.respond; the Android
	 * release is read once, when the class initialises.
	 */
	static final String SERVER = "Android/" + android.os.Build.VERSION.RELEASE + " UPnP/1.0 DMR/1.0";

	/** Service names, as used in the URLs (/NAME/scpd.xml, /NAME/control). */
	static final String[] SERVICES = { "AVTransport", "RenderingControl", "ConnectionManager" };
	/**
	 * Fully qualified type of each entry of SERVICES at the same index, e.g. "AVTransport" becomes
	 * "urn:schemas-upnp-org:service:AVTransport:1".
	 */
	static final String[] SERVICE_TYPES = { serviceType(SERVICES[0]), serviceType(SERVICES[1]), serviceType(SERVICES[2]) };

	/**
	 * Row i holds the actions of SERVICES[i]. Each entry is the action name, a colon, then
	 * comma-separated arguments. scpd splits each argument on a space or '=' into direction, name
	 * and related state variable, so no token may contain a space, '=' or comma. Every related
	 * variable should be listed in the same row of STATE_VARIABLES.
	 */
	private static final String[][] ACTIONS = {
		{
			"SetAVTransportURI: in InstanceID=A_ARG_TYPE_InstanceID, in CurrentURI=AVTransportURI, in CurrentURIMetaData=AVTransportURIMetaData",
			"Play: in InstanceID=A_ARG_TYPE_InstanceID, in Speed=TransportPlaySpeed",
			"Pause: in InstanceID=A_ARG_TYPE_InstanceID",
			"Stop: in InstanceID=A_ARG_TYPE_InstanceID",
			"Seek: in InstanceID=A_ARG_TYPE_InstanceID, in Unit=A_ARG_TYPE_SeekMode, in Target=A_ARG_TYPE_SeekTarget",
			"GetPositionInfo: in InstanceID=A_ARG_TYPE_InstanceID, out Track=CurrentTrack, out TrackDuration=CurrentTrackDuration, "
					+ "out TrackMetaData=CurrentTrackMetaData, out TrackURI=CurrentTrackURI, out RelTime=RelativeTimePosition, "
					+ "out AbsTime=AbsoluteTimePosition, out RelCount=RelativeCounterPosition, out AbsCount=AbsoluteCounterPosition",
			"GetTransportInfo: in InstanceID=A_ARG_TYPE_InstanceID, out CurrentTransportState=TransportState, "
					+ "out CurrentTransportStatus=TransportStatus, out CurrentSpeed=TransportPlaySpeed",
		}, {
			"SetVolume: in InstanceID=A_ARG_TYPE_InstanceID, in Channel=A_ARG_TYPE_Channel, in DesiredVolume=Volume",
			"GetVolume: in InstanceID=A_ARG_TYPE_InstanceID, in Channel=A_ARG_TYPE_Channel, out CurrentVolume=Volume",
			"SetMute: in InstanceID=A_ARG_TYPE_InstanceID, in Channel=A_ARG_TYPE_Channel, in DesiredMute=Mute",
			"GetMute: in InstanceID=A_ARG_TYPE_InstanceID, in Channel=A_ARG_TYPE_Channel, out CurrentMute=Mute",
		}, {
			"GetProtocolInfo: out Source=SourceProtocolInfo, out Sink=SinkProtocolInfo",
			"GetCurrentConnectionIDs: out ConnectionIDs=CurrentConnectionIDs",
			"GetCurrentConnectionInfo: in ConnectionID=A_ARG_TYPE_ConnectionID, out RcsID=A_ARG_TYPE_RcsID, "
					+ "out AVTransportID=A_ARG_TYPE_AVTransportID, out ProtocolInfo=A_ARG_TYPE_ProtocolInfo, "
					+ "out PeerConnectionManager=A_ARG_TYPE_ConnectionManager, out PeerConnectionID=A_ARG_TYPE_ConnectionID, "
					+ "out Direction=A_ARG_TYPE_Direction, out Status=A_ARG_TYPE_ConnectionStatus",
		}
	};

	/**
	 * Row i holds the state variables of SERVICES[i] as space-separated tokens: name, UPnP data
	 * type, then any allowed values, so no token may contain a space. For example,
	 * "A_ARG_TYPE_SeekMode string REL_TIME ABS_TIME" becomes a string variable whose allowed
	 * values are REL_TIME and ABS_TIME.
	 */
	private static final String[][] STATE_VARIABLES = {
		{
			"A_ARG_TYPE_InstanceID ui4", "AVTransportURI string", "AVTransportURIMetaData string",
			"TransportState string STOPPED PLAYING TRANSITIONING PAUSED_PLAYBACK NO_MEDIA_PRESENT",
			"TransportStatus string OK ERROR_OCCURRED", "TransportPlaySpeed string 1", "CurrentTrack ui4",
			"CurrentTrackDuration string", "CurrentTrackMetaData string", "CurrentTrackURI string",
			"RelativeTimePosition string", "AbsoluteTimePosition string", "RelativeCounterPosition i4",
			"AbsoluteCounterPosition i4", "A_ARG_TYPE_SeekMode string REL_TIME ABS_TIME", "A_ARG_TYPE_SeekTarget string",
		}, {
			"A_ARG_TYPE_InstanceID ui4", "A_ARG_TYPE_Channel string Master", "Volume ui2", "Mute boolean",
		}, {
			"SourceProtocolInfo string", "SinkProtocolInfo string", "CurrentConnectionIDs string",
			"A_ARG_TYPE_ConnectionStatus string OK ContentFormatMismatch InsufficientBandwidth UnreliableChannel Unknown",
			"A_ARG_TYPE_ConnectionManager string", "A_ARG_TYPE_Direction string Input Output",
			"A_ARG_TYPE_ProtocolInfo string", "A_ARG_TYPE_ConnectionID i4", "A_ARG_TYPE_AVTransportID i4",
			"A_ARG_TYPE_RcsID i4",
		}
	};

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private DmrDescription() {
	}

	static String serviceType(String service) {
		return "urn:schemas-upnp-org:service:" + service + ":1";
	}

	/**
	 * Only friendlyName is XML-escaped; udn goes in unchanged, so the caller must pass a value
	 * without markup characters, as DmrService does with "uuid:" plus a UUID string.
	 */
	static String deviceDescription(String udn, String friendlyName) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">\n");
		sb.append("<specVersion><major>1</major><minor>0</minor></specVersion>\n");
		sb.append("<device>\n");
		sb.append("<deviceType>").append(DEVICE_TYPE).append("</deviceType>\n");
		sb.append("<dlna:X_DLNADOC>DMR-1.50</dlna:X_DLNADOC>\n");
		sb.append("<friendlyName>").append(DmrHttpServer.escape(friendlyName)).append("</friendlyName>\n");
		sb.append("<manufacturer>Android</manufacturer>\n");
		sb.append("<modelName>MediaRenderer</modelName>\n");
		sb.append("<UDN>").append(udn).append("</UDN>\n");
		sb.append("<serviceList>\n");
		// The URLs are relative paths that DmrHttpServer.handle maps back to a service by the
		// segment between the first two slashes, so renaming a service also changes its URLs.
		for (String service : SERVICES) {
			sb.append("<service><serviceType>").append(serviceType(service)).append("</serviceType>");
			sb.append("<serviceId>urn:upnp-org:serviceId:").append(service).append("</serviceId>");
			sb.append("<SCPDURL>/").append(service).append("/scpd.xml</SCPDURL>");
			sb.append("<controlURL>/").append(service).append("/control</controlURL>");
			// no evented state variables, so no event subscription URL
			sb.append("<eventSubURL></eventSubURL></service>\n");
		}
		sb.append("</serviceList>\n");
		sb.append("</device>\n");
		sb.append("</root>\n");
		return sb.toString();
	}

	/**
	 * The SCPD of a service named in SERVICES, or null for any other name.
	 */
	static String scpd(String service) {
		// The loop does not break, so if a name were listed twice the last match would win; an
		// unknown name leaves -1.
		int index = -1;
		for (int i = 0; i < SERVICES.length; i++) {
			if (SERVICES[i].equals(service)) {
				index = i;
			}
		}
		if (index < 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n");
		sb.append("<specVersion><major>1</major><minor>0</minor></specVersion>\n");
		sb.append("<actionList>\n");
		for (String action : ACTIONS[index]) {
			// Everything before the first colon is the action name, e.g. "Pause: in
			// InstanceID=A_ARG_TYPE_InstanceID" gives "Pause" and one argument.
			int colon = action.indexOf(':');
			sb.append("<action><name>").append(action.substring(0, colon)).append("</name><argumentList>");
			for (String argument : action.substring(colon + 1).split(",")) {
				// Splitting "in InstanceID=A_ARG_TYPE_InstanceID" yields ["in", "InstanceID",
				// "A_ARG_TYPE_InstanceID"]: direction, argument name and related variable. Indexes
				// 1 and 2 are read, so every action in the table needs at least one argument.
				String[] directionAndName = argument.trim().split("[ =]");
				sb.append("<argument><name>").append(directionAndName[1]).append("</name>");
				sb.append("<direction>").append(directionAndName[0]).append("</direction>");
				sb.append("<relatedStateVariable>").append(directionAndName[2]).append("</relatedStateVariable></argument>");
			}
			sb.append("</argumentList></action>\n");
		}
		sb.append("</actionList>\n");
		sb.append("<serviceStateTable>\n");
		for (String variable : STATE_VARIABLES[index]) {
			String[] parts = variable.split(" ");
			// sendEvents is always "no", matching the empty eventSubURL in the device description.
			sb.append("<stateVariable sendEvents=\"no\"><name>").append(parts[0]).append("</name>");
			sb.append("<dataType>").append(parts[1]).append("</dataType>");
			// Only tokens after the data type become an allowedValueList; "Volume ui2" has two
			// tokens and gets none.
			if (parts.length > 2) {
				sb.append("<allowedValueList>");
				for (int i = 2; i < parts.length; i++) {
					sb.append("<allowedValue>").append(parts[i]).append("</allowedValue>");
				}
				sb.append("</allowedValueList>");
			}
			sb.append("</stateVariable>\n");
		}
		sb.append("</serviceStateTable>\n");
		sb.append("</scpd>\n");
		return sb.toString();
	}
}
