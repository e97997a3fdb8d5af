// Stand-in for the WeChat SDK's WXMusicObject: music to share by its URL.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
}
