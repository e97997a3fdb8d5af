// Stand-in for the QQ Connect SDK's Tencent class: logs in the device's own QQ account as if the user agreed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private static final int EXPIRES_IN = 90 * 24 * 3600;

	private final Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// The openid of this device's account is made once and kept.
		SharedPreferences prefs = context.getSharedPreferences("tencent_connect", Context.MODE_PRIVATE);
		String openid = prefs.getString("openid", null);
		if (openid == null) {
			openid = newId();
			prefs.edit().putString("openid", openid).commit();
		}
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0).put("openid", openid).put("access_token", newId()).put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// login answers by itself, no result of another activity carries it.
		return false;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
