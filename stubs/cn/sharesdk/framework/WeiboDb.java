// Stand-in for ShareSDK's WeiboDb: the token store of one platform, kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class WeiboDb {

	final SharedPreferences prefs;

	WeiboDb(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getWeiboId() {
		return prefs.getString("weibo", null);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	public long getExpiresIn() {
		return prefs.getLong("expiresIn", 0);
	}
}
