// Stand-in for the Sina Weibo SDK's FriendshipsAPI: the accounts followed are kept on the device.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendshipsAPI {

	public static final List<String> followed = new ArrayList<String>();

	private final Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * No request reaches Weibo here: a valid token adds the uid and screen name to the static
	 * list, and show answers from that list.
	 */
	public void create(long uid, String screenName, RequestListener listener) {
		if (valid()) {
			synchronized (followed) {
				followed.add(String.valueOf(uid));
				if (screenName != null) {
					followed.add(screenName);
				}
			}
		}
		answer(listener, "id", String.valueOf(uid), "following", true);
	}

	public void show(long sourceId, long targetId, RequestListener listener) {
		show(String.valueOf(targetId), listener);
	}

	public void show(String sourceName, String targetName, RequestListener listener) {
		show(targetName, listener);
	}

	private void show(String target, RequestListener listener) {
		synchronized (followed) {
			answer(listener, "target", target, "following", followed.contains(target));
		}
	}

	private boolean valid() {
		return token != null && token.isSessionValid();
	}

	private void answer(final RequestListener listener, String key, String value, String flag, boolean on) {
		final JSONObject json = new JSONObject();
		try {
			json.put(key, value).put(flag, on);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// An invalid token still yields an answer, but an error answer, posted to the main looper.
		final boolean ok = valid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok) {
					listener.onComplete(json.toString());
				} else {
					listener.onError(new WeiboException("invalid_access_token"));
				}
			}
		});
	}
}
