// Stand-in for the WeChat SDK's IWXAPI: the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
