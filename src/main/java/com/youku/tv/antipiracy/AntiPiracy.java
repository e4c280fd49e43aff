/*
 * Builds playback URL parameters carrying an encrypted token, and decrypts ciphertexts, through
 * DecAPI. DecAPI relies on native libraries loaded in the static block. The static block first
 * tries one pair of library names, then a generic pair. loadError stays true only when both
 * attempts fail, and then every public method returns its fallback: the bare URL or null. Each
 * encryption or decryption opens a new DecAPI, passes it the caller's InputStream, and closes it
 * in finally. ctype is shared static state appended to every generated URL.
 */
package com.youku.tv.antipiracy;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.decapi.DecAPI;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AntiPiracy {
	private static final String LUAJAVA_LIB = "luajavayoukutv";

	private static boolean loadError = false;
	
	private static String ctype = "30";

  static{

    try {
      // If only the second load fails, loadError is still set and the fallback loads both generic
      // names again.
      System.loadLibrary(LUAJAVA_LIB);
      System.loadLibrary("algmsyoukutv");
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
      Log.i("BGMUSIC", "loadError..............");
    	loadError = true;
    }
    
    // fall back to the generic library names
    if(loadError) {
    	// loadError is cleared only if both generic libraries load.
    	try {
 	      System.loadLibrary("luajava");
 	      System.loadLibrary("algms");
 	      loadError = false;
 	    } catch (UnsatisfiedLinkError e) {
 	      e.printStackTrace();
 	      Log.i("BGMUSIC", "loadError..............");
 	    	loadError = true;
 	    }
    }
  }
  
  /**
   * Gives at most two encryption attempts in genEncyptUrl.
   */
  private static int RETRY_TIMES = 1;
  
  public static interface ErrorListener {
  	void encyptError(Exception e);
  }
  
  private static ErrorListener sErrorListener = null;
  
  public static void setErrorListener(ErrorListener l) {
  	sErrorListener = l;
  }
    
  /**
   * Returns basePlayUrl unchanged when the libraries are missing, the stream is null, or every
   * attempt gives an empty result. The plaintext joins showid, vid and token with underscores, so
   * "a", "b" and "c" give "a_b_c".
   */
  public static String genEncyptUrl(InputStream is, String basePlayUrl, 
  		String showid, String vid, String token, String ip, String guid) {

    StringBuilder sb = new StringBuilder();
    sb.append(basePlayUrl);
    
    if(loadError) {
    	return sb.toString();
    }
    
    if(is == null) {
      return sb.toString(); 
    }
    
    String encypt = null;
    Exception ex = null;
    
  	for(int i = 0; i < RETRY_TIMES+1; i++) {
  		// Clears the previous attempt's result so that an empty or failed attempt is not mistaken
  		// for success.
  		encypt = null;
      try {
      	encypt = encryptLua(is, showid+"_"+vid+"_"+token);
			} catch (Exception e) {
				ex = e;
				e.printStackTrace();
			}
      if(!TextUtils.isEmpty(encypt)) {
		// Only the ep value has been URL-encoded, by encryptLua; the other values are appended as
		// given.
		sb.append("&ctype=").append(ctype).append("&sid=").append(showid).append("&token=").append(token).append("&ev=1").append("&oip=")
		.append(ip).append("&did=").append(guid) .append("&ep=" + encypt);
      	break;
      } else{
      	// ex is never reset, so a later empty attempt that did not throw reports the earlier
      	// exception again.
      	if(sErrorListener != null && ex != null) {
      		sErrorListener.encyptError(ex);
      	}
      }
  	}    
    
    return sb.toString();
  }
  
  /**
   * Returns null for missing libraries, null input, or any DecAPI failure.
   */
  public static String decrypt(InputStream is, String cipher) {
  	
  	if(loadError) {
  		return null;
  	}
  	
  	if (cipher == null || is == null) {
  		return null;
  	}
  	
  	String plaintxt = null;
		
  	plaintxt = decryptLua(is, cipher);

  	return plaintxt;
  }
  
  /**
   * Returns null unless all three lists are non-null and of equal size. The results are raw cipher
   * bytes, not Base64 strings.
   */
  public static List<byte[]> encryptList(InputStream is, List<String>showids, List<String> vids, List<Integer> tokens) {

  	if(loadError) {
  		return null;
  	}
  	
  	if(showids == null || vids == null || tokens == null || is == null) {
  		return null;
  	}

  	List<byte[]> encripts = null;
  	
  	if(showids.size() == vids.size() && showids.size() == tokens.size()) {
  		encripts = encryptLuaList(is, showids, vids, tokens);
  	}
  	
  	return encripts;
  }
	
	/**
	 * The cipher bytes are Base64 encoded with default flags, then URL-encoded as UTF-8 so they
	 * fit in a query string. The exception is rethrown so that genEncyptUrl can pass it to the
	 * listener.
	 */
	private static String encryptLua(InputStream is, String plaintxt) throws Exception {
		if (plaintxt == null) {
			return null;
		}
		DecAPI decapi = null;
		try {
			decapi = new DecAPI();
			return URLEncoder.encode(Base64.encodeToString(decapi.doEnc(is, plaintxt, 0), 0), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (decapi != null) {
				decapi.close();
			}
		}
	}

	private static List<byte[]> encryptLuaList(InputStream is, List<String> showids, List<String> vids, List<Integer> tokens) {
		if (is == null) {
			return null;
		}
		List<byte[]> resultList = null;
		DecAPI decapi = null;
		int length = showids.size();
		try {
			decapi = new DecAPI();
			resultList = new ArrayList<byte[]>();
			// One DecAPI and the same stream serve every item, and tokens are turned into text
			// with String.valueOf.
			for (int i = 0; i < length; i++) {
				byte[] ciphertxt = decapi.doEnc(is, showids.get(i) + "_" + vids.get(i) + "_" + String.valueOf(tokens.get(i)), 0);
				resultList.add(ciphertxt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a partial result is discarded
			if (resultList != null) {
				resultList.clear();
				resultList = null;
			}
		} finally {
			if (decapi != null) {
				decapi.close();
			}
		}
		return resultList;
	}

	/**
	 * Unlike encryptLua, a failure here returns null instead of throwing.
	 */
	private static String decryptLua(InputStream is, String cipher) {
		DecAPI decapi = null;
		try {
			decapi = new DecAPI();
			return decapi.doDec(is, cipher, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (decapi != null) {
				decapi.close();
			}
		}
	}

	public static String getCtype() {
		return ctype;
	}
	/**
	 * A new value applies only to URLs built after the call.
	 */
	public static void setCtype(String t) {
		ctype = t;
	}
}
