// Stand-in for the WeChat SDK's WXAPIFactory: a WeChat that is installed and keeps the requests sent to it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	// Supports sharing to the timeline (WeChat 4.2).
	private static final int SUPPORT_API = 0x21020001;

	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	// Whether WeChat is on the device: a test plays a device without it by clearing this.
	public static boolean installed = true;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean sendReq(BaseReq req) {
				synchronized (sentReqs) {
					return sentReqs.add(req);
				}
			}
		};
	}
}
