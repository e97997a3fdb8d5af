// Stand-in for the Sina Weibo SDK's StatusesAPI: posts are kept in a list on the device and answered.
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

public class StatusesAPI {

	public static final List<JSONObject> statuses = new ArrayList<JSONObject>();

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}

	/**
	 * Nothing is posted to Weibo in this stub: lat and lon are ignored, the file is kept only as
	 * its path, and the status is stored with ids counting from 1.
	 */
	private void post(String content, String file, final RequestListener listener) {
		final String response;
		if (token == null || !token.isSessionValid()) {
			response = null;
		} else {
			JSONObject status = new JSONObject();
			synchronized (statuses) {
				try {
					status.put("id", statuses.size() + 1).put("text", content).put("pic", file);
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
				statuses.add(status);
			}
			response = status.toString();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (response == null) {
					listener.onError(new WeiboException("invalid_access_token"));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
