// Stand-in for the Sina Weibo SDK's Weibo: the singleton holding the Weibo SDK's own access token.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	public Oauth2AccessToken accessToken;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
