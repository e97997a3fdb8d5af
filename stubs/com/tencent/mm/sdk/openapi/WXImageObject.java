// Stand-in for the WeChat SDK's WXImageObject: an image to share, as data, a file path or a URL.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
	public String imagePath;
	public String imageUrl;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
