package com.decapi;

import java.io.InputStream;

/**
 * Stands in for the native DecAPI wrapper of the anti-piracy libraries (luajavayoukutv/algmsyoukutv,
 * or luajava/algms), which can't be had. Only the native methods AntiPiracy calls are declared, with
 * no body: the libraries never load here, so AntiPiracy keeps its loadError fallback and hands back
 * the base play URL without calling them.
 */
public class DecAPI {

	public native byte[] doEnc(InputStream is, String plaintxt, int mode);

	public native String doDec(InputStream is, String cipher, int mode);

	public native void close();
}
