// Stand-in for OpenUDID's manager (no registry serves it): an open device id made once and kept in
// the app's preferences.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String KEY_OPENUDID = "openudid";

	/** Returns the kept id, making and keeping a random 64-bit hex id on the first call. */
	public static synchronized String sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String openUDID = prefs.getString(KEY_OPENUDID, null);
		if (openUDID == null) {
			// Always random here; OpenUDID's manager first tries the Android id and shares one id
			// among the apps that use it.
			openUDID = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(KEY_OPENUDID, openUDID).commit();
		}
		return openUDID;
	}
}
