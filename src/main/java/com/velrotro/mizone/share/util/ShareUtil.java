/*
 * Wraps sharing and account actions for Sina Weibo, WeChat and SMS. Weibo login, status posts and
 * friendship queries go through a social SDK and the Weibo SDK. WeChat text, music, image and
 * emoji messages go through the WeChat open SDK. The static configuration must be set first:
 * setWeiBoConfig sets the Weibo key and redirect URL, and WEIXIN_APPID is assigned directly. auth
 * hands control to authSinaWeibo, whose callback copies the new token into the Weibo singleton
 * that the friendship methods later read. Each WeChat method builds a WXMediaMessage inside a
 * SendMessageToWX.Req with a time-stamped transaction id and sends it to the timeline or a chat.
 */
package com.velrotro.mizone.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.share.listener.AuthListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Instances hold per-call state (the auth listener, the channel and the latest WeChat handle),
 * while SDK keys and ids live in statics shared by every instance.
 */
public class ShareUtil {
	
    /**
     * Edge in pixels of the square thumbnails built from shared images; both sides are forced to
     * this size, so a 1200x800 photo becomes 150x150 and its aspect ratio is lost.
     */
    private static final int THUMB_SIZE = 150;
	/**
	 * Channel key that auth compares against and that the success and cancel callbacks pass back
	 * as the source.
	 */
	public static final String SHARE_TO_SINA_WEIBO = "share_to_sina_weibo";
	/**
	 * Read by the Weibo callbacks when they fire, not when they are registered, so a later auth
	 * call that replaces it redirects any pending result; null silences all outcomes.
	 */
	public AuthListener authListener;
	private String shareVia;
	/**
	 * Overwritten by every WeChat method, so it only ever holds the handle from the latest call.
	 */
	private IWXAPI weixinApi;
	private boolean IS_FORCE_LOGIN = false;
	public static String SINA_WEIBO_APP_KEY;
	public static String SINA_WEIBO_APP_SECRET;
	public static String SINA_WEIBO_REDIRECT_URL;
	/**
	 * No setter exists in this class; callers must assign it before any WeChat call, because each
	 * handle is created and registered with it.
	 */
	public static String WEIXIN_APPID;
	
	/**
	 * @description 授权
	 * @param activity
	 * @param shareVia
	 * @param isReLogin
	 * @param authListener
	 */
	public void auth(Activity activity, String shareVia, boolean isReLogin, AuthListener authListener) {
		// State is stored before dispatch so the callbacks can find the listener; a shareVia other
		// than SHARE_TO_SINA_WEIBO stores the state and returns without authorizing.
		this.shareVia = shareVia;
		this.authListener = authListener;
		this.IS_FORCE_LOGIN = isReLogin;
		if (SHARE_TO_SINA_WEIBO.equals(shareVia)) {
			authSinaWeibo(activity);
		}
	}

	/**
	 * @description 微博授权
	 * @param context
	 */
	private void authSinaWeibo(Context context) {
		// The SDK is initialised before getWeibo here and in every other Weibo entry point, so any
		// of them can be the first call.
		AbstractWeibo.initSDK(context);
        final AbstractWeibo weibo = AbstractWeibo.getWeibo(context, "SinaWeibo");
            // The listener must be attached before authorize, or the outcome would have nowhere to
            // go.
            weibo.setWeiboActionListener(new WeiboActionListener() {
                // Unlike the other two callbacks, the first argument here is fixed message text
                // rather than the channel key.
                public void onError(AbstractWeibo weibo, int action, Throwable t) {
                	if(authListener != null)
        				authListener.onAuthFail("微博分享错误", t);
                }

                public void onComplete(AbstractWeibo weibo,
                		int action, HashMap<String, Object> res) {
                	// The Weibo SDK's friendship calls take the token from its Weibo singleton. A
                	// listener gets uid, token and expiry, all as strings.
                	Weibo.getInstance(SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL).accessToken = new Oauth2AccessToken(weibo.getDb().getToken(), String.valueOf(weibo.getDb().getExpiresIn()));
                	if(authListener != null) {
                		Bundle values = new Bundle();
			            String uid = weibo.getDb().getWeiboId();
			            String expires_in = String.valueOf(weibo.getDb().getExpiresIn());
			            String access_token = weibo.getDb().getToken();
			            values.putString("uid", uid);
			        	values.putString("access_token", access_token);
			        	values.putString("expires_in", expires_in);
			        	authListener.onAuthSuccess(SHARE_TO_SINA_WEIBO, values);
                	}
                }

                // A cancel is turned into a new Exception so that onAuthFail always receives a
                // Throwable.
                public void onCancel(AbstractWeibo weibo, int action) {
                	if(authListener != null) {
                		Exception e = new Exception("Auth cancle!");
                		authListener.onAuthFail(SHARE_TO_SINA_WEIBO, e);
                	}
                }
            });
            // Starts the login flow; the result arrives later through exactly one of the three
            // callbacks above.
            weibo.authorize();
	}

	/**
	 * @description 微博分享是否有效
	 * @param context
	 * @return
	 */
	public boolean isWeiboAuthValid(Context context) {
		AbstractWeibo.initSDK(context);
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, "SinaWeibo");
		// Answers only from the social SDK's stored session; the Weibo singleton used by the
		// friendship methods is not consulted.
		return weibo.isValid();
	}
	
	/**
	 * @description 退出微博
	 * @param context
	 */
	public void logoutWeibo(Context context) {
		AbstractWeibo.initSDK(context);
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, "SinaWeibo");
		// Clears the social SDK's account; a token already copied into the Weibo singleton is not
		// touched by this method.
		weibo.removeAccount();
	}

	/**
	 * @description 分享到新浪微博
	 * @param context
	 * @param content
	 * @param imgDir
	 * @param pageX
	 * @param pageY
	 * @param listener
	 */
	public void shareToSinaWeibo(Context context,String content, String imgDir, String pageX, String pageY, RequestListener listener) {
		AbstractWeibo.initSDK(context);
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, "SinaWeibo");
		// Builds its own token from the social SDK's stored session rather than from the Weibo
		// singleton.
		String expires_in = String.valueOf(weibo.getDb().getExpiresIn());
        String access_token = weibo.getDb().getToken();
        StatusesAPI statusesAPI = new StatusesAPI(new Oauth2AccessToken(access_token,expires_in));
        // Null or empty imgDir sends a text-only status, otherwise the image at that path is
        // uploaded; content must be non-null or toString throws.
        if(imgDir == null || TextUtils.isEmpty(imgDir))
            statusesAPI.update(content.toString(), "", "", listener);
        else 
        	statusesAPI.upload(content.toString(), imgDir, "", "", listener);
		
    }
	/**
	 * @param context
	 * @param txt
	 * @param isTimeline true:朋友圈,false:对话
	 */
	public void shareTextToWeixin(Context context,String txt,boolean isTimeline) {
	    // Every WeChat method creates and registers a fresh handle before sending, so none depends
	    // on an earlier call.
	    weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
	    weixinApi.registerApp(WEIXIN_APPID);
	    
	    // The reported API level is only logged; this method does not branch on it.
	    int wxSdkVersion = weixinApi.getWXAppSupportAPI();
		Log.i("WXSupportApi", wxSdkVersion+"");
	    
	    // Null or empty text returns after registration, so nothing is sent and the caller gets no
	    // signal.
	    if(txt == null || txt.length() == 0){
	    	return;
	    }
    	WXTextObject textObj = new WXTextObject();
    	textObj.text = txt;
    	
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = textObj;
    	msg.description = txt;
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	// The type prefix plus the current millis, e.g. millis 12345 gives "text12345".
    	req.transaction = buildTransaction("text");
    	req.message = msg;
    	// true targets the timeline, false a one-to-one chat; every send method in the class maps
    	// its flag this way.
    	req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	weixinApi.sendReq(req);
	}
	/**
	 * @description 分享音频信息到微信好友或朋友圈
	 * @param context
	 * @param title 标题
	 * @param description 内容
	 * @param musicUrl 音频文件链接
	 * @param thumb 缩略图
	 * @param isTimeline true:朋友圈,false:对话
	 */
	public void shareMusicToWeixin(Context context, String title, String description, String musicUrl, Bitmap thumb, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
	    weixinApi.registerApp(WEIXIN_APPID);
	    
	    //创建WXMusicObject对象，musicUrl参数为音频文件链接
	    WXMusicObject music = new WXMusicObject();
	    music.musicUrl = musicUrl;
	    
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = music;
	    msg.title = title;
	    msg.description = description;
	    //设置缩略图
	    if(thumb != null){
	    	// A null thumb is skipped, so the message goes out without a thumbnail.
	    	msg.thumbData = Util.bmpToByteArray(thumb, false);
	    }

	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("music");
	    req.message = msg;
	    req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    weixinApi.sendReq(req);
	}
	/**
	 * Same as the Bitmap overload except the thumbnail bytes are used as given, null included.
	 */
	public void shareMusicToWeixin(Context context, String title, String description, String musicUrl, byte[] thumb, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
	    weixinApi.registerApp(WEIXIN_APPID);
	    
	    //创建WXMusicObject对象，musicUrl参数为音频文件链接
	    WXMusicObject music = new WXMusicObject();
	    music.musicUrl = musicUrl;
	    
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = music;
	    msg.title = title;
	    msg.description = description;
	    //设置缩略图
	    msg.thumbData = thumb;

	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("music");
	    req.message = msg;
	    req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    weixinApi.sendReq(req);
	}
	/**
	 * @param context
	 * @param content
	 * @param bitmap
	 * @param isTimeline 是否朋友圈
	 */
	public void sharePicToWeixin(Context context, String content, Bitmap bitmap, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
    	weixinApi.registerApp(WEIXIN_APPID);
    	
    	int wxSdkVersion = weixinApi.getWXAppSupportAPI();
		Log.i("WXSupportApi", wxSdkVersion+"");
    	
    	// bitmap must be non-null: it becomes the image and is also scaled below for the
    	// thumbnail.
    	WXImageObject imgObj = new WXImageObject(bitmap);
    
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = imgObj;
	    msg.description = content;
	    msg.title = "mizone titile";
	    
	    // Produces a separate 150x150 copy, so the full-size bitmap stays with the image object.
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
	    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("img");
	    req.message = msg;
	    req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    weixinApi.sendReq(req);
	}
	
	/**
	 * A path with no file returns silently without sending; the image travels by path and its
	 * thumbnail is decoded from the same file.
	 */
	public void shareLocalPicToWeixin(Context context, String path, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
    	weixinApi.registerApp(WEIXIN_APPID);
    	
    	int wxSdkVersion = weixinApi.getWXAppSupportAPI();
		Log.i("WXSupportApi", wxSdkVersion+"");
    	File file = new File(path);
    	if(file.exists()) {
	    	WXImageObject imgObj = new WXImageObject();
        	imgObj.setImagePath(path);

    	    WXMediaMessage msg = new WXMediaMessage();
    	    msg.mediaObject = imgObj;
    	    msg.description = "mizone text";
    	    msg.title = "mizone titile";
    	    
    	    // A file that exists but cannot be decoded yields null here, and the scaling call
    	    // below then throws.
    	    Bitmap bmp = BitmapFactory.decodeFile(path);
    	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
    	    // Only the thumbnail bytes go into the message, so the full-size decode is recycled
    	    // once the scaled copy exists.
    	    bmp.recycle();
    	    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图

    	    SendMessageToWX.Req req = new SendMessageToWX.Req();
    	    req.transaction = buildTransaction("img");
    	    req.message = msg;
    	    req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	    weixinApi.sendReq(req);
    	}
	}
	/**
	 * The image is sent by URL, but the thumbnail is downloaded with blocking I/O on the calling
	 * thread, so call this off the UI thread.
	 */
	public void shareOnlinePicToWeixin(Context context, String url, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
    	weixinApi.registerApp(WEIXIN_APPID);
    	try{
	    	WXImageObject imgObj = new WXImageObject();
	    	imgObj.imageUrl = url;
	    	
	    	WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			Bitmap bmp= null;
			URL uri = new URL(url);
			InputStream in = null;
			in = uri.openStream();
			// If the stream is not a decodable image, bmp is null and the next line throws; the
			// catch below then swallows it and nothing is sent.
			bmp = BitmapFactory.decodeStream(in);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
	    	req.transaction = buildTransaction("img");
	    	req.message = msg;
	    	req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    	weixinApi.sendReq(req);
		} catch (Exception e) {
			// Any failure (bad URL, network, decode) ends here after a stack trace, with no
			// callback to the caller.
			e.printStackTrace();
		}
	}
	public void shareEmojiToWeixin(Context context, String emojiPath, String thumPath, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
	    weixinApi.registerApp(WEIXIN_APPID);
	    
		WXEmojiObject emoji = new WXEmojiObject();
		emoji.emojiPath = emojiPath;

		WXMediaMessage msg = new WXMediaMessage(emoji);
		msg.title = "Emoji Title";
		msg.description = "Emoji Description";

		// Reads the whole thumbnail file, from offset 0 to File.length, so a 4,096-byte file gives
		// a 4,096-byte array.
		msg.thumbData = Util.readFromFile(thumPath, 0, (int)new File(thumPath).length()); 

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("emoji");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		weixinApi.sendReq(req);
	}
	/**
	 * Puts the caller's title into the description while the title stays fixed, and uses the
	 * thumbnail bytes as given.
	 */
	public void shareEmojiToWeixin(Context context, String title, String emojiPath, byte[] thumByte, boolean isTimeline) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
	    weixinApi.registerApp(WEIXIN_APPID);
	    
		WXEmojiObject emoji = new WXEmojiObject();
		emoji.emojiPath = emojiPath;

		WXMediaMessage msg = new WXMediaMessage(emoji);
		msg.title = "Emoji Title";
		msg.description = title;

		msg.thumbData = thumByte; 

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("emoji");
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		weixinApi.sendReq(req);
	}
	private String buildTransaction(final String type) {
    	// A null type yields bare millis; two calls with the same type in the same millisecond get
    	// the same id.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString();
	}
	/**
	 * @description 新浪微博加注
	 * @param uid
	 * @param screen_name
	 * @param listener
	 */
	public void createSinaWeiboFriendShip(long uid, String screen_name, RequestListener listener) {
		// These friendship calls use the token that authSinaWeibo hands to the Weibo singleton.
		// setWeiBoConfig must have run first, since the key and redirect URL come from its statics.
		Weibo weibo = Weibo.getInstance(SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL);
		FriendshipsAPI friendshipAPI = new FriendshipsAPI(weibo.accessToken);
		// Follows the account given by uid and screen name; the result or error comes back only
		// through listener.
		friendshipAPI.create(uid, screen_name, listener);
	}
	/**
	 * @description 新浪微博关系是否存在
	 * @param source_id
	 * @param target_id
	 * @param listener
	 */
	public void showSinaWeiboFriendShip(long source_id, long target_id, RequestListener listener) {
		Weibo weibo = Weibo.getInstance(SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL);
		FriendshipsAPI friendshipAPI = new FriendshipsAPI(weibo.accessToken);
		// Queries the relationship between two numeric account ids with the singleton token; the
		// answer arrives via listener.
		friendshipAPI.show(source_id, target_id, listener);
	}
	/**
	 * @description 新浪微博昵称关系是否存在
	 * @param source_screen_name
	 * @param target_screen_name
	 * @param listener
	 */
	public void showSinaWeiboFriendShip(String source_screen_name, String target_screen_name, RequestListener listener) {
		Weibo weibo = Weibo.getInstance(SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL);
		FriendshipsAPI friendshipAPI = new FriendshipsAPI(weibo.accessToken);
		// Same query keyed by screen names instead of ids.
		friendshipAPI.show(source_screen_name, target_screen_name, listener);
	}
	/**
	 * @param context
	 * @description 加注微信公众账号
	 */
	public void attentionWeiXin(Context context) {
		// Opens a view intent limited to the WeChat package; pair it with isHasWeiXin, because
		// startActivity throws ActivityNotFoundException when no app matches.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		String guanzhu_URL = "http://weixin.qq.com/r/yHVCTQjEWjYlhxkunyDs";
		intent.setData(Uri.parse(guanzhu_URL));
        intent.setPackage("com.tencent.mm");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        // NEW_TASK lets a non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	/**
	 * @param context
	 * @description  是否支持加注微信公众账号
	 * @result true(可) false(不可)
	 */
	public boolean isSupportAttentionWeixin(Context context) {
		// Returns true only when the installed app reports an API level below the constant; the
		// handle here is created but not registered.
		boolean isSupport = false;
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
		int WXSupportApiVersion = 0x22000001;
		int apiVersion = weixinApi.getWXAppSupportAPI();
		if(apiVersion < WXSupportApiVersion)
			isSupport = true;
		return isSupport;
	}
	/**
	 * @param context
	 * @description 是否安装了微信
	 * @result true(可-有安装) false(不可-没有安装)
	 */
	public boolean isHasWeiXin(Context context) {
		weixinApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID);
		// Delegates to the SDK's install check for the app bound to WEIXIN_APPID.
		return weixinApi.isWXAppInstalled();
	}
	/**
	 * @param context
	 * @description 是否安装了微博
	 * @result true(可-有安装) false(不可-没有安装)
	 */
	public boolean isHasWeiBo(Context context) {
		PackageInfo info = null;
		try {
			// Tests for one hard-coded package name; NameNotFoundException means not installed and
			// yields false after a stack trace.
			info = context.getPackageManager().getPackageInfo("com.twitter.android", 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
			e.printStackTrace();
		}
		return info != null ? true:false;
	}
	/**
	 * @param context
	 * @description 短信分享
	 * @param content
	 */
	public void shareBySms(Context context,String content) {
		// smsto with no recipient opens the SMS composer with the body prefilled; no NEW_TASK flag
		// is set, so pass an Activity context.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);

		context.startActivity(intent);
	}
	/**
	 * @param weiboKey
	 * @param secretKey
	 * @param redirectURL
	 * @description WeiBo自定义配置
	 */
	public static void setWeiBoConfig(String weiboKey,String secretKey,String redirectURL){
		// Writes statics shared by every instance; the Weibo singleton lookups and the auth
		// callback read the key and redirect URL from here.
		SINA_WEIBO_APP_KEY = weiboKey;
		SINA_WEIBO_APP_SECRET = secretKey;
		SINA_WEIBO_REDIRECT_URL = redirectURL;
	}
	/**
	 * @param type
						SHARE_CONTENT_SQUARE 1:形象广场
						SHARE_CONTENT_GAME_RANK_DRINK 2:游戏虚拟排行榜(喝水)
						SHARE_CONTENT_GAME_RANK_BANLANCE 3:游戏虚拟排行榜(余额)
						SHARE_CONTENT_SHARE_TBUDDY 4:TBuddy 分享
						SHARE_CONTENT_SEND_TBUDDY 5:TBuddy Send
						SHARE_INVITE_MESSAGE 6:邀请好友
	 * @return
	 */
	public static final int SHARE_CONTENT_SQUARE = 1;
	/**
	 * Type codes accepted by getShareContent; each selects one text field of the game settings.
	 */
	public static final int SHARE_CONTENT_GAME_RANK_DRINK = 2;
	public static final int SHARE_CONTENT_GAME_RANK_BANLANCE = 3;
	public static final int SHARE_CONTENT_SHARE_TBUDDY = 4;
	public static final int SHARE_CONTENT_SEND_TBUDDY = 5;
	public static final int SHARE_INVITE_MESSAGE = 6;
	/**
	 * Reads the settings held by the ShareManager singleton and picks a field by type, e.g. type 4
	 * returns the TBuddy share text.
	 */
	public static String getShareContent(Context context,int type) {
		GameConfig gameSetting = ShareManager.getInstance(context).getGameSetting();
		String content = null;
		switch (type) {
		case ShareUtil.SHARE_CONTENT_SQUARE:
			content = gameSetting.getShare_content_square();
			break;
		case ShareUtil.SHARE_CONTENT_GAME_RANK_DRINK:
			content = gameSetting.getShare_content_game_rank_drink();
			break;
		case ShareUtil.SHARE_CONTENT_GAME_RANK_BANLANCE:
			content = gameSetting.getShare_content_game_rank_drink();
			break;
		case ShareUtil.SHARE_CONTENT_SHARE_TBUDDY:
			content = gameSetting.getShare_content_share_tbuddy();
			break;
		case ShareUtil.SHARE_CONTENT_SEND_TBUDDY:
			content = gameSetting.getShare_content_send_tbuddy();
			break;
		case ShareUtil.SHARE_INVITE_MESSAGE:
			content = gameSetting.getShare_invite_message();
			break;
		// Any code outside 1 to 6 leaves content null, so callers must handle a null result.
		default:
			break;
		}
		return content;
	}
}
