// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: an access token and when it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (expiresIn != null && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}
}
