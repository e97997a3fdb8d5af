/*
 * Shows the result of the balance game (distance, coins and diamonds passed in the launching
 * Intent) and lets the player share a snapshot of it to WeChat or Sina Weibo. Each share button
 * first asks the server, through HttpRequestManager.shareSampleContent, to record the share. The
 * response, handled in dataResponseListener, stores the reward and the new totals and then passes
 * the picture or text to ShareUtil. Success comes back through the Weibo callbacks (onComplete)
 * or, for WeChat, through onResume when the player returns. Both routes post SHOW_DIALOG and then
 * ADD_USER_COIN to the handler, which shows the message and saves the new totals into currentUser
 * through UserDao.
 */
package com.velrotro.mizone.activity.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.platformtools.Log;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.share.listener.AuthListener;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ShareBalanceActivity extends MiBaseActivity implements  AuthListener, 
   RequestListener,DataResponseListener {

	/**
	 * Handler message codes; a SHOW_DIALOG message carries the text to show in its obj.
	 */
	protected static final int SHOW_DIALOG = 566;
    /**
     * Compared with fromSquare to choose the square share text, link and tracking call; initJieTu
     * sets fromSquare to -1, so this screen takes the game branch.
     */
    protected static final int SHARE_WEIBO = 666;

    /**
     * Closes the Weibo text popup if it is showing.
     */
    public static final int DISSMISS_SHARE_DIALOG = 0x001;
    protected static final int ADD_USER_COIN = 555;

	private Button share_btn_wechat;
	private Button share_btn_weibo;
	private Button share_btn_friend;
	
	/**
	 * Passed to shareLocalPicToWeixin; the WeChat button sets it to false and the friend button
	 * sets it to true.
	 */
	private boolean isWeiXinFriend;
	
	private ShareUtil shareUtil;
	private DialogUtil dialogUtil;
	private EditText et_share_content;
	
	/**
	 * initJieTu overwrites it with -1.
	 */
	private int fromSquare = -1;
	/**
	 * Content type sent with every share request; initJieTu fixes it to "5".
	 */
	private String shareType;
	/**
	 * Channel of the last share button: "1" for Weibo, "2" for WeChat; dataResponseListener routes
	 * on it and onResume checks it.
	 */
	private String shareTypeString;
	/**
	 * Read once in onCreate and sent with every share request.
	 */
	private String token;
	/**
	 * Reward amounts from the latest server response; they are set to null once a success message
	 * is built, so one share is reported only once.
	 */
	private String addCoin;
	private ImageView layout_frame;
	private String addDiamond;
	/**
	 * Set true in initJieTu, which sends onComplete and onResume down the diamond branch instead
	 * of the coin branch.
	 */
	private boolean shareBalanceResult;
	private String shareGameType;
	
	/**
	 * New balances from the server, parsed and stored on currentUser by the ADD_USER_COIN message.
	 */
	private String totCoin;
	private String totDiamond;
	private PopupWindow sharePopupWindow;
	/**
	 * Text typed in the Weibo popup with the configured link added; shareToSinaWeibo posts it.
	 */
	private String shareContent;
	/**
	 * Path of the JPEG snapshot; it is made on the first button click and then reused.
	 */
	private String picPathString;
	private ImageView iv_screenshot;
	
	private LinearLayout diamondLayout;	
	private LinearLayout coinLayout;	
	private MiTextView mtxt_kilometer;
	private NumUtil numUtil;
	private View resultContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initJieTu, which writes into the result views that initView
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_share_balance);
		initView();
		
		shareUtil = new ShareUtil();
       
		token = ShareManager.getInstance(this).getCurrentToken();
		    initJieTu();
	}

	 /**
	  * Reads the result from the Intent extras (a missing extra counts as 0), sets this screen to
	  * balance game mode and fills the result views.
	  */
	 private void initJieTu() {
		 Intent intent = getIntent();
		 fromSquare = -1;
		 shareType = "5";
		 shareBalanceResult = true;
		 shareGameType = "balanceGame"; 
		 float resultMiles = intent.getFloatExtra("Balance_Result_Miles", 0);
         float resultCoin = intent.getFloatExtra("Balance_Result_Coin", 0);
         float resultDiamond = intent.getFloatExtra("Balance_Result_Diamond", 0);
         
         // Keeps at most two decimals without rounding; 12.3456 gives "12.34". When fewer than two
         // digits follow the point, they are kept as they are; 12.5 gives "12.5".
         String milesString = String.valueOf(resultMiles);
            String resultString = "0";
            if(milesString != null && !"".equals(milesString)){
				int index = milesString.indexOf(".");
				// index + 3 keeps the point and two digits, and min stops at the string end; for
				// "12.5" the index is 2, so min(5, 4) gives 4 and the whole string.
				int subIndex = Math.min(index+3, milesString.length());
				if(subIndex <= milesString.length()){
					resultString = milesString.substring(0, subIndex);
				}
            }
            mtxt_kilometer.setText("总长度: " + resultString + " M");
            // The int cast drops the fraction, so 3.9 diamonds shows as "3".
            numUtil.getDiamondView(this, diamondLayout, String.valueOf((int)resultDiamond));

            numUtil.getGoldView(this, coinLayout, String.valueOf((int)resultCoin));

         
	 }
	 
	
	 /**
	  * A new DialogUtil is kept in dialogUtil so that the back button and dissShowDialog can close
	  * the popup.
	  */
	 public void showShareSuccess(String content) {
			dialogUtil = new DialogUtil(this);
			dialogUtil.showNormalPopupWindow(content);
	   }	
	 /**
	  * Builds a full-screen popup where the player edits the Weibo text before sending; the
	  * prefilled text depends on fromSquare.
	  */
	 private void showShareWeiboDialog() {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share_weibo, null);
			Button btn_weibo_close = (Button) layout.findViewById(R.id.btn_weibo_close);
			Button btn_send_weibo = (Button) layout.findViewById(R.id.btn_send_weibo);
			EditText et_share_content = (EditText) layout.findViewById(R.id.et_share_content);
			String message = null;
			           if(fromSquare == SHARE_WEIBO){
						message = ShareUtil.getShareContent(this, ShareUtil.SHARE_CONTENT_SQUARE);
			        }else{
						message = ShareUtil.getShareContent(this, ShareUtil.SHARE_CONTENT_GAME_RANK_DRINK);
			        }
			if(message != null){
				et_share_content.setText(message);
				// Puts the cursor at the end of the prefilled text.
				et_share_content.setSelection(et_share_content.getText().toString().length());
			}
			btn_weibo_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
					sharePopupWindow.dismiss();
				}
			});
			btn_send_weibo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223588,c3119,i0,m202,h");
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
					// The Weibo post is not made here: the text is saved, the share request goes
					// out through shareViaWeibo, and dataResponseListener posts it once the server
					// answers.
					shareContent = et_share_content.getText().toString();
					showProgressDialog(getString(R.string.data_loading_show));
					
					GameConfig gameSetting = ShareManager.getInstance(getApplicationContext()).getGameSetting();

					StringBuffer sb = new StringBuffer();
					sb.append(shareContent);
					// Uses the same fromSquare branch as the prefill, so the link matches the
					// text.
					if(fromSquare == SHARE_WEIBO){
						sb.append(gameSetting.getShare_content_square_url());
					}else{
						sb.append(gameSetting.getShare_content_game_rank_drink_url());
					}
					shareContent = sb.toString();
					shareViaWeibo();
					// Closes the popup at once, while the progress dialog stays up until a
					// response or an error arrives.
					Message message = new Message();
					message.what = DISSMISS_SHARE_DIALOG;
					handler.sendMessage(message);
				}
			});
			
			sharePopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			View parentView = getWindow().findViewById(android.R.id.content);
			if (sharePopupWindow != null && sharePopupWindow.isShowing())
				return;
			// Focusable so the EditText in the popup can take keyboard input.
			sharePopupWindow.setFocusable(true);//获取焦点
			sharePopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}

	    /**
	     * Channel "1" tells the server this is a Weibo share; the send button has already shown
	     * the progress dialog.
	     */
	    private void shareViaWeibo() {
			HttpRequestManager.getInstanse().shareSampleContent(token , shareType,
					"1", this);
		}
	    /**
	     * Shared by all three share buttons. It first takes a snapshot of the result area only
	     * (false), so every later share sends the same picture file.
	     */
	    View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(picPathString == null || TextUtils.isEmpty(picPathString)){
					picPathString = getCurrentImage(false);
				}
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				switch (v.getId()) {
				case R.id.share_btn_wechat:
					if(fromSquare == SHARE_WEIBO){
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223585,c3119,i0,m202,h");
					}else{
						if(shareGameType != null){
							if("balanceGame".equals(shareGameType)){
								CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236189,c3119,i0,m202,h");
							}else{
								CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236196,c3119,i0,m202,h");
							}
						}
					}
					// Without WeChat installed, only a notice is shown and no request is sent.
					if (shareUtil.isHasWeiXin(getApplicationContext())) {
						isWeiXinFriend = false;
						shareTypeString = "2";
						shareViaWeiXin();
					} else {
						showSampleDialog(getString(R.string.no_weixin_message));
					}
					break;
				case R.id.share_btn_friend:
					if(fromSquare == SHARE_WEIBO){
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223586,c3119,i0,m202,h");
					}else{
						if(shareGameType != null){
							if("balanceGame".equals(shareGameType)){
								CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236190,c3119,i0,m202,h");
							}else{
								CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236197,c3119,i0,m202,h");
							}
						}
						
					}
					if (shareUtil.isHasWeiXin(getApplicationContext())) {
						isWeiXinFriend = true;
						shareTypeString = "2";
						shareViaWeiXin();
					} else {
						showSampleDialog(getString(R.string.no_weixin_message));
					}
					break;
				case R.id.share_btn_weibo:
					if(fromSquare == SHARE_WEIBO){
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223587,c3119,i0,m202,h");
					}else{
						if(shareGameType != null){
							if("balanceGame".equals(shareGameType)){
								CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236191,c3119,i0,m202,h");
							}else{
								CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236198,c3119,i0,m202,h");
							}
						}
					}

					// Weibo has no install check; the channel is set before the popup opens, so
					// the later server response is routed to Weibo.
					shareTypeString = "1";
					showShareWeiboDialog();
					break;
				
				default:
					break;
				}
			}
		};
		
	    /**
		 * 微信分享
		 */
		private void shareViaWeiXin() {
			// Channel "2" marks a WeChat share; the progress dialog is closed by SHOW_DIALOG or by
			// an error callback.
			showProgressDialog(getString(R.string.data_loading_show));
			HttpRequestManager.getInstanse().shareSampleContent(token, shareType, "2", this);
		}

		/**
		 * 初始化控件
		 */
		private void initView() {
			setRewardVisible(View.VISIBLE);
			share_btn_wechat = (Button) findViewById(R.id.share_btn_wechat);
			share_btn_weibo = (Button) findViewById(R.id.share_btn_weibo);
			share_btn_friend = (Button) findViewById(R.id.share_btn_friend);
			iv_screenshot = (ImageView)findViewById(R.id.iv_screenshot);
			et_share_content = (EditText) findViewById(R.id.et_share_content);
			
			layout_frame = (ImageView) findViewById(R.id.layout_frame);
			resultContentLayout = findViewById(R.id.layout_result_content);
			share_btn_wechat.setOnClickListener(onClickListener);
			share_btn_weibo.setOnClickListener(onClickListener);
			share_btn_friend.setOnClickListener(onClickListener);

			numUtil = new NumUtil();
			// The result views are looked up inside layout_result_content, not in the whole
			// window.
			mtxt_kilometer = (MiTextView) resultContentLayout.findViewById(R.id.mtxt_kilometer_result);
			diamondLayout = (LinearLayout) resultContentLayout.findViewById(R.id.layout_diamond);
			coinLayout = (LinearLayout) resultContentLayout.findViewById(R.id.layout_coin);
		}

		@Override
		public void onAuthSuccess(String shareTo, Bundle values) {
			shareUtil.shareToSinaWeibo(this, shareContent, picPathString , "", "", this);
			Message message = new Message();
			message.what = DISSMISS_SHARE_DIALOG;
			handler.sendMessage(message);
		}

		@Override
		public void onAuthFail(String shareTo, Throwable exception) {
			dismissProgressDialog();
			showErrorDialog(shareTo);
		}
		
		@Override
		public void onComplete(String value) {
			StringBuffer sb = new StringBuffer();
			if(addCoin != null && shareBalanceResult == false){
				int coin = 0;
				try {
					coin = Integer.parseInt(addCoin);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(coin == 0){
					sb.append("分享成功!");
				}else{
					sb.append("分享成功,获得" + addCoin + "金币");
				}
			}else if(addDiamond != null && shareBalanceResult == true){
				int diamond = 0;
				try {
					diamond = Integer.parseInt(addDiamond);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(diamond == 0){
					sb.append("分享成功!");
				}else{
					sb.append("分享成功,获得" + addDiamond + "钻石");
				}
			}
			// Cleared so that onResume does not report the same share again.
			addCoin = null;
			addDiamond = null;
			Message message = new Message();
			message.obj = sb.toString();
			message.what = SHOW_DIALOG;
			handler.sendMessage(message);
			// Queued after SHOW_DIALOG, so the handler shows the message before it stores the
			// totals.
			handler.sendEmptyMessage(ADD_USER_COIN);
		}
		
		@Override
		public void onError(WeiboException e) {
			dismissProgressDialog();
			showErrorDialog(e.getMessage());
		}
		
		@Override
		public void onIOException(IOException e) {
			dismissProgressDialog();
			showErrorDialog(e.getMessage());
		}

		@Override
		public void dataResponseListener(int status, String message, Object... obj) {
			if(status == 200){
				if(obj.length > 0){
					Map<String, String> valueMap = (Map<String, String>) obj[0];
					addCoin = valueMap.get("coin");
					totCoin = valueMap.get("tot_coin");
					totDiamond = valueMap.get("tot_diamond");
					addDiamond = valueMap.get("diamond");
					if(shareTypeString.equals("1")){
						// With a valid Weibo token the post goes out at once; otherwise auth runs
						// first and onAuthSuccess makes the post.
						if(shareUtil.isWeiboAuthValid(this)){
							shareUtil.shareToSinaWeibo(this, shareContent, picPathString , "", "", this);
							Message mes = new Message();
							mes.what = DISSMISS_SHARE_DIALOG;
							handler.sendMessage(mes);
						}else{
							shareUtil.auth(this, "share_to_sina_weibo", false, this);
						}
					}else if(shareTypeString.equals("2")){
						// Hands the snapshot to WeChat; success is reported in onResume when the
						// player comes back to this activity.
						shareUtil.shareLocalPicToWeixin(this, picPathString , isWeiXinFriend);
					}
				}
			}
		}

	    /**
	     * A Handler made with no Looper argument runs on the thread that creates the activity, the
	     * main thread, so these cases can touch views.
	     */
	    private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_DIALOG:
					dismissProgressDialog();
					String content = (String) msg.obj;
					showShareSuccess(content);
					break;
				case DISSMISS_SHARE_DIALOG:
					 if(sharePopupWindow != null &&(sharePopupWindow != null && sharePopupWindow.isShowing())){
						 sharePopupWindow.dismiss();
					 } 
					break;
					case ADD_USER_COIN:
						// Both totals must be non-empty before parsing; the new balances are
						// written to currentUser, saved through UserDao, and shown again by
						// updateUserCoin.
						if(!totCoin.equals("") && !"".equals(totDiamond)){
							int totalCoin = Integer.parseInt(totCoin);
							int totalDiamond = Integer.parseInt(totDiamond);
							currentUser.setGold(totalCoin);
							currentUser.setDiamond(totalDiamond);
							UserDao.getInstance().update(currentUser);
							updateUserCoin();
						}
					default:
					break;
				}
			}
		};
		
	@Override
	public void errorResponse(MiException exception) {
		dismissProgressDialog();
		String errorMsg = miApplication.getErrorMessage(exception.getErrorCode());		
		Log.i("ShowError", exception.toString());
		showErrorDialog(errorMsg);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if((addCoin != null && !"".equals(addCoin)) &&  shareTypeString == "2" && shareBalanceResult == false){
			StringBuffer sb = new StringBuffer();
			if(addCoin != null ){
				int coin = 0;
				try {
					coin = Integer.parseInt(addCoin);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(coin == 0){
					sb.append("分享成功!");
				}else{
					sb.append("分享成功,获得" + addCoin + "金币");
				}
			}
			addCoin = null;
			addDiamond = null;
			Message message = new Message();
			message.obj = sb.toString();
			message.what = SHOW_DIALOG;
			handler.sendMessage(message);
			handler.sendEmptyMessage(ADD_USER_COIN);
		}else if((addDiamond != null && !"".equals(addDiamond)) && shareTypeString == "2" && shareBalanceResult ==true){
			StringBuffer sb = new StringBuffer();
			if(addDiamond != null){
				int diamond = 0;
				try {
					diamond = Integer.parseInt(addDiamond);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(diamond == 0){
					sb.append("分享成功!");
				}else{
					// Uses the parsed value, so "05" is shown as 5.
					sb.append("分享成功,获得" + diamond + "钻石");
				}
			}
			addCoin = null;
			addDiamond = null;
			Message message = new Message();
			message.obj = sb.toString();
			message.what = SHOW_DIALOG;
			handler.sendMessage(message);
			handler.sendEmptyMessage(ADD_USER_COIN);
		}
	}
	
	/**
	 * Closes the success popup and drops the reference, so the back button then falls through to
	 * the next check.
	 */
	public void dissShowDialog() {
		if(dialogUtil != null && dialogUtil.isShowNormalPopupWindow()){
			dialogUtil.dismissNormalPopupWindow();
		    dialogUtil = null;
		}
	}

	@Override
	public void onBackPressed() {
		if(dialogUtil != null && dialogUtil.isShowNormalPopupWindow()){
			dissShowDialog();
		}
		else if(isErrorDialog()){
			dissErrorDialog();
		}else{
			super.onBackPressed(); 
		}
	}
	
	/**
	 * isAllScreen 是否截取全屏(true 是全屏 false 只截取效果图部分)
	 * 
	 * @return 生成图片的路径
	 */
	public  String getCurrentImage(boolean isAllScreen){
		String filepath = "";
		
		Bitmap Bmp;
		if (isAllScreen) {
			//获取当前屏幕的大小   
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();
			//生成相同大小的图片   
			Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			//找到当前页面的根布局   
			View decorview = this.getWindow().getDecorView();
			//设置缓存   
			decorview.setDrawingCacheEnabled(true);
			Bmp = decorview.getDrawingCache();
		}else {
			//找到效果图部分的布局   
			View layout_data = findViewById(R.id.layout_result);
			//设置缓存   
			layout_data.setDrawingCacheEnabled(true);
			// The bitmap is copied before the cache is turned off, because turning it off releases
			// the cached bitmap.
			Bmp = Bitmap.createBitmap(layout_data.getDrawingCache());
			layout_data.setDrawingCacheEnabled(false);
		}

		// getSDCardPath gives "" when external storage is not mounted, so the folder path then
		// starts at "/Mizone".
		String SavePath = getSDCardPath() + "/Mizone/ScreenImage";
		try {
			File path = new File(SavePath);

			// The file name is fixed, so each snapshot overwrites the one before it.
			filepath = SavePath + "Screen.jpg";

			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = null;
			fos = new FileOutputStream(file);
			if (null != fos) {
				// JPEG quality 45 on a 0–100 scale keeps the shared file small.
				Bmp.compress(Bitmap.CompressFormat.JPEG, 45, fos);
				fos.flush();
				fos.close();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return filepath;
	}
	
	/**
	 * Returns the external storage directory when its state is MEDIA_MOUNTED, and "" otherwise.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		// 判断SDCard是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? "" : sdcardDir.toString();
	}


	
}
