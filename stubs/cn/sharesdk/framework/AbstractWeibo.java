// Stand-in for ShareSDK's AbstractWeibo: authorizes the device's own account as if the user agreed.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class AbstractWeibo {

	public static final int ACTION_AUTHORIZING = 1;
	private static final long EXPIRES_IN = 7 * 24 * 3600;

	private final WeiboDb db;
	private WeiboActionListener listener;

	private AbstractWeibo(WeiboDb db) {
		this.db = db;
	}

	public static void initSDK(Context context) {
		// The real SDK reads its app keys here; nothing is needed on the device.
	}

	public static AbstractWeibo getWeibo(Context context, String name) {
		return new AbstractWeibo(new WeiboDb(context.getSharedPreferences("ShareSDK_" + name, Context.MODE_PRIVATE)));
	}

	public void setWeiboActionListener(WeiboActionListener listener) {
		this.listener = listener;
	}

	public WeiboDb getDb() {
		return db;
	}

	public void authorize() {
		SharedPreferences prefs = db.prefs;
		// The account of this device: a 10 digit uid made once and kept.
		String uid = prefs.getString("account", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
		}
		prefs.edit().putString("account", uid).putString("weibo", uid)
				.putString("token", "2.00" + UUID.randomUUID().toString().replace("-", "").substring(0, 28))
				.putLong("expiresIn", EXPIRES_IN)
				.putLong("expiresTime", System.currentTimeMillis() + EXPIRES_IN * 1000).commit();
		final WeiboActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onComplete(AbstractWeibo.this, ACTION_AUTHORIZING, null);
				}
			}
		});
	}

	public boolean isValid() {
		return db.getToken() != null && System.currentTimeMillis() < db.prefs.getLong("expiresTime", 0);
	}

	public void removeAccount() {
		db.prefs.edit().remove("weibo").remove("token").remove("expiresIn").remove("expiresTime").commit();
	}
}
