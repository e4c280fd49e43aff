// Stand-in for the Umeng analytics SDK's online-configuration listener (old 5.x API, not served by a registry).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

	/** Called with the online parameters once MobclickAgent.updateOnlineConfig has answered. */
	void onDataReceived(JSONObject data);
}
