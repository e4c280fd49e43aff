/*
 * Debug-only logging helpers gated by debugEnabled. log writes to the Android debug log,
 * logException prints the stack trace, and attachJsConsole copies a WebView's JavaScript console
 * messages to the log. When the flag is false, every call does nothing.
 */
package com.weldanix.util;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class Logger2 {
	
	// production set it false, debug set it true
	public static boolean debugEnabled = false;
	
    public static void log(final String TAG, final String Message) {
    	if (Logger2.debugEnabled) {
    		Log.d(TAG, Message);
    	}
    }
	
    @SuppressWarnings("deprecation")
	public static void attachJsConsole(WebView webview) {
    	if (!Logger2.debugEnabled) {
    		return;
    	}
    	
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning true marks the alert as handled, so no dialog appears.
				return true;
			}

			@Override
			public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Log.d("JSConsole", message + " -- From line " + lineNumber);
			}
		});
    }
	
	public static void logException(Exception e){
		if (Logger2.debugEnabled) {
			e.printStackTrace();
    	}
	}

}
