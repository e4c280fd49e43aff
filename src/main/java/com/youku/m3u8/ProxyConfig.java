/*
 * Holds process-wide proxy and playlist settings as public static fields with no behaviour; final
 * ones are fixed, the rest can be reassigned by any code at runtime.
 */
package com.youku.m3u8;

public class ProxyConfig {
	public static final String localHost = "127.0.0.1";
	/**
	 * 188 bytes is the MPEG transport stream packet length.
	 */
	public static final int tsPackageSize = 188;
	public static final int cdnModifyInterval = 2;
	public static final int cdnRedirectTimeout = 2000;
	
	public static int localPort = 8191;
	/**
	 * 1024 * 50 gives 51200.
	 */
	public static int IO_BUFFER_SIZE = 1024 * 50;
	public static int socketTimeout = 1000 * 50;
	public static int tsModifyUrlConnTimeout = 5 * 1000;
	public static int connTimeout = 6 * 1000;
	public static int readTimeout = 15 * 1000;
	public static int tsTryCount = 2;
	public static int reTrySleepMilliSecond = 1000;

	public static int m3u8Keyframe = -1;
	public static boolean m3u8TransferEncodingChunked = false;
	
	public static boolean usePreLoad = false;
	public static boolean ignoreADDiscontinuityTag = true;
	public static boolean modifyADTS = true;
	public static boolean ignoreDiscontinuityTag = true;
	public static boolean modifyTS = true;
	public static int modifyTSCount = 200;
	
	public static long tsTimeStampOffsetMS = -2000;
	public static boolean roundTSDuration = true;
	
	public static boolean canModifyCDN = true;
	
	public static boolean useDispatchMessageSendSTART = true;
	
	public static int maxRedirectCount = 1;
}
