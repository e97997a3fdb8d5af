/*
 * Serves as the home screen: it sizes the two animated image views to the screen width and shows
 * the login, info and task buttons according to whether a user is loaded. It also routes button
 * taps to other screens and pops up the login-day bonus, invite reward and follow dialogs when the
 * window gains or loses focus. Frame animations are not started directly: onResume posts delayed
 * messages to the Handler, which builds or reuses an AnimationDrawable on the main thread, and
 * onPause stops them. Popup windows and animations live in fields so later callbacks can dismiss,
 * reuse or stop them.
 */
package com.velrotro.mizone.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.activity.login.LoginActivity;
import com.velrotro.mizone.activity.square.SquareActivity;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.LoginDayShowView;
import com.velrotro.mizone.view.MiTextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MiZoneMainActivity extends MiBaseActivity {
	private Button btn_qrcode;
	private Button btn_game;
	private Button btn_collect_square;
	private Button btn_personalCenter;
	private ImageView iv_bottle;
	private Button btn_info;
	private Button btn_login;
	private ImageView iv_tbuddy_animation;
	private AnimationDrawable firstAnimationDrawable;
	private AnimationDrawable secondAnimationDrawable;
	private AnimationDrawable bottleDrawable;
	private PopupWindow enterPopupWindow;
	private RelativeLayout activityLayout;
	private TextView activityContentTV;
	/**
	 * Frames for the first buddy animation, paired index by index with firstAnimationTimeList in
	 * initDrawable, so both arrays must keep the same length.
	 */
	private int[] resourceListFirst = {R.drawable.tb_animation_02,R.drawable.tb_animation_03,R.drawable.tb_animation_05,R.drawable.tb_animation_06,R.drawable.tb_animation_07};
	/**
	 * All frames of the second animation share the single duration secondAnimationTime.
	 */
	private int[] resourceListSecond = {R.drawable.tb_animation_06,R.drawable.tb_animation_07};
	/**
	 * Bottle frames, paired index by index with bottleAnimationTimeList; both hold five entries.
	 */
	private int[] bottleResourceList = {R.drawable.home_emotion5,R.drawable.home_emotion6,R.drawable.home_emotion1,R.drawable.home_emotion2,R.drawable.home_emotion3};
	/**
	 * Per-frame durations in milliseconds for resourceListFirst, for a cycle of
	 * 100+1500+1000+1000+1000 = 4600 ms.
	 */
	private int[] firstAnimationTimeList = {100,1500,1000,1000,1000};
	private int secondAnimationTime = 500;
	private int[] bottleAnimationTimeList =  {1600,1000,500,1000,500};
	private LoginDayShowView loginDayShowView;
	private PopupWindow inviteNumPopupWindow;
	/**
	 * The message codes below serve both as Handler message types and as the type argument to
	 * initDraw, which picks the frame durations.
	 */
	private final int SHOW_INVITE_NUM = 0X241;
	/**
	 * Set when a logged-in user taps the square button, so the next updateUserInfo callback opens
	 * the square screen.
	 */
	private boolean isClickSquare;
	private final int PLATY_FIRST_ANIMATION = 0X220;
	private final int PLAY_SECOND_ANIMATION = 0X235;
	private final int PLAY_BOTTLE_ANIMATION = 0X236;
	/**
	 * Keeps the invite popup to one showing per visible period; onStop resets it.
	 */
	private boolean hasShowInviteNum = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_zone_main);
		// Views must be bound before getGiftCode or any later callback touches them.
		initView();
		getGiftCode();
	}
	@Override
	protected void updateUserInfo(User user) {
		super.updateUserInfo(user);
		if (isClickSquare) {
			Log.i("clickSquare", "clickSquare");
			dismissProgressDialog();
			Intent collect_intent = new Intent(MiZoneMainActivity.this, SquareActivity.class);
			startActivity(collect_intent);
			finish();
		}
	}
	/**
	 * Builds the invite reward popup. The reward shown is the invite count times the per-invite
	 * gold; for example, 3 invites at 500 gold display 1500.
	 */
	private void showInviteNumPopoutWindow(int inviteNum,int gold) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popwindow_invite_num, null);
		Button btn_invite_close = (Button) layout
				.findViewById(R.id.btn_invite_close);
		LinearLayout invite_num = (LinearLayout) layout
				.findViewById(R.id.invite_num);
		LinearLayout layout_invite_gold = (LinearLayout) layout
				.findViewById(R.id.layout_invite_gold);
		NumUtil numUtil = new NumUtil();
		numUtil.disposeNum(this, invite_num, inviteNum+"");
		numUtil.getGoldAddView(this, layout_invite_gold, (inviteNum*gold)+"");
		// The close handler reads the field when clicked, so it dismisses whichever invite popup
		// is currently stored.
		btn_invite_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击X号,PopoutWindow消失
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				inviteNumPopupWindow.dismiss();
			}
		});
		
		// A new window is only shown when none is on screen; otherwise the freshly inflated layout
		// is dropped.
		if (inviteNumPopupWindow == null
				|| (!inviteNumPopupWindow.isShowing())) {
			View parentView = getWindow().findViewById(android.R.id.content);
			inviteNumPopupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// Focusable, so the popup takes touches and key events while open.
			inviteNumPopupWindow.setFocusable(true);
			inviteNumPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}
	/**
	 * A gift code from the launching intent is handled only for a loaded user and only when it is
	 * non-empty.
	 */
	private void getGiftCode() {
		String giftCode = getIntent().getStringExtra("gift_code");
		if(currentUser!=null){
			if(giftCode!=null&&!"".equals(giftCode)){
				afterGetGiveCode(giftCode);
			}
		}
	}
	@Override
	protected void onResume() {
		// Buttons are set for the current login state first; both animations are then queued
		// through the Handler with a 100 ms delay.
		super.onResume();
		initLoginedView();
		startBottleAnimation();
		playTbuddyAnimation();
	}
	@Override
	protected void onPause() {
		// Stops both animations and drops the follow popup, so the next showFollowDialog creates a
		// fresh window.
		super.onPause();
		stopBottleAnimation();
		stopTbAnimation();
		if (null != enterPopupWindow) {

			enterPopupWindow.dismiss();
			enterPopupWindow = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ShareManager shareManager = ShareManager
				.getInstance(this);
		String loginDay = shareManager.getLoginDay();// 登录天数
		shareManager.getLoginBonusType();
		String loginValue = shareManager.getLoginBonusValue();
		GameConfig gs = shareManager.getGameSetting();
		if (loginDay == null && loginValue == null) {
			shareManager.setFirstLogin(false);
			// The follow dialog appears only when getFollowSina() is 0, and at most once per uid,
			// because the uid is recorded right after showing.
			if (currentUser != null && currentUser.getFollowSina() == 0) {
				boolean isShow = shareManager.isHaveShowSinaList(currentUser.getUid());
				if (!isShow) {
					showFollowDialog();
					shareManager.setShowSinaList(currentUser.getUid());
				}
				
			}
			boolean isFirstPlay = shareManager.getFirstPlay();
			if (isFirstPlay) {
				shareManager.setFirstPlay(false);
			}
			if (currentUser != null ) {
				Log.i("invite", "hasShowInviteNum="+hasShowInviteNum);
				// The invite popup is posted through the Handler, and the stored count is zeroed
				// so it is not offered again.
				if (!hasShowInviteNum) {
					int inviteNum = ShareManager.getInstance(MiZoneMainActivity.this).getInviteNum();
					if (inviteNum > 0) {
						Message message = new Message();
						message.what = SHOW_INVITE_NUM;
						message.arg1 = inviteNum;
						handler.sendMessage(message);
						hasShowInviteNum = true;
						ShareManager.getInstance(
								MiZoneMainActivity.this).setInviteNum(0);
					}
				}
			}
		} else {
			// The stored login-day data is cleared before the popup is shown, so the next focus
			// change takes the other branch and the bonus appears once.
			shareManager.setLoginDay(null);
			shareManager.setLoginBonusType(-1);
			shareManager.setLoginBonusValue(null);
			loginDayShowView = new LoginDayShowView(MiZoneMainActivity.this,
					Integer.valueOf(loginDay), loginValue, gs.getLogin_day_award());
			loginDayShowView.showPopupWindow();
			

		}

	}

	/**
	 * Builds the follow dialog. Its enter button opens the personal task screen, its close button
	 * dismisses it, and its gold view always shows 2000.
	 */
	private void showFollowDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_follow, null);
		LinearLayout enter_gold_layout = (LinearLayout) layout
				.findViewById(R.id.enter_gold_layout);
		Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
		LinearLayout layout_follow = (LinearLayout) layout
				.findViewById(R.id.layout_follow);
		Button btn_enter_close = (Button) layout
				.findViewById(R.id.btn_enter_close);
		btn_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223555,c3119,i0,m202,h");
				SoundEffectManager.getInstance()
						.play(SoundEffectManager.Sound_Button);
				enterPopupWindow.dismiss();
				Intent intent = new Intent(MiZoneMainActivity.this,
						PersonalTaskActivity.class);
				startActivity(intent);
			}
		});
		btn_enter_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击X号,PopoutWindow消失
				SoundEffectManager.getInstance()
						.play(SoundEffectManager.Sound_Button);
				enterPopupWindow.dismiss();
			}
		});
		MiTextView miTextView = new MiTextView(this);
		miTextView.setText("关注脉动官方微博");
		miTextView.setTextColor(this.getResources().getColor(R.color.white),
				Color.BLACK);
		layout_follow.addView(miTextView);
		NumUtil numUtil = new NumUtil();
		numUtil.getGoldView(this, enter_gold_layout, "2000");

		// Same guard as the invite popup. This window is not focusable, so touches and keys
		// outside it still reach the activity.
		if (enterPopupWindow == null || (!enterPopupWindow.isShowing())) {
			enterPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT);
			enterPopupWindow.setFocusable(false);
			View pareView = getWindow().findViewById(android.R.id.content);
			enterPopupWindow.showAtLocation(pareView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	/**
	 * Binds the views, attaches the shared click listener, then sizes the buddy and bottle images
	 * from the display width.
	 */
	private void initView() {

		btn_qrcode = (Button) findViewById(R.id.btn_qrcode);
		btn_game = (Button) findViewById(R.id.btn_game);
		btn_collect_square = (Button) findViewById(R.id.btn_collect_square);
		btn_personalCenter = (Button) findViewById(R.id.btn_personalCenter);
		iv_bottle = (ImageView) findViewById(R.id.iv_bottle);
		btn_info = (Button) findViewById(R.id.btn_info);
		btn_login = (Button) findViewById(R.id.btn_login);
		iv_tbuddy_animation = (ImageView) findViewById(R.id.iv_tbuddy_animation);
		activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        activityContentTV = (TextView) findViewById(R.id.activity_title_content);
		btn_qrcode.setOnClickListener(onClickListener);
		btn_game.setOnClickListener(onClickListener);
		btn_collect_square.setOnClickListener(onClickListener);
		btn_personalCenter.setOnClickListener(onClickListener);
		btn_info.setOnClickListener(onClickListener);
		btn_login.setOnClickListener(onClickListener);
		activityLayout.setOnClickListener(onClickListener);
		
		// The buddy view takes half the display width, with its height keeping the bitmap's aspect
		// ratio. For example, a 720 px display and a 400x300 bitmap give 360 x 270.
		Display display = getWindowManager().getDefaultDisplay();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_tbuddy_animation.getLayoutParams();
		Bitmap bitmap = ImageUtil.getInstance(this).getBitmap(this, R.drawable.tb_animation_05);
		float size = 0.5f;
		float dw = display.getWidth() * size; 
		float width = bitmap.getWidth(); 
		float height = bitmap.getHeight(); 
		float im = (height * dw) / width; 
		layoutParams.width = (int)dw;//指定图片控件的宽
		layoutParams.height = (int)im;//指定图片控件的高
		iv_tbuddy_animation.setLayoutParams(layoutParams);
		
		// The bottle view takes 30% of the display width, scaled the same way. For example, 720 px
		// gives 216 wide, and a 200x400 bitmap gives 432 high.
		android.widget.LinearLayout.LayoutParams bottleLayoutParams = (android.widget.LinearLayout.LayoutParams) iv_bottle.getLayoutParams();
		Bitmap bottleBitmap = ImageUtil.getInstance(this).getBitmap(this, R.drawable.home_emotion2);
		float bottleSize = 0.3f;
		float bottle_dw = display.getWidth() * bottleSize; 
		float bottleWidth = bottleBitmap.getWidth(); 
		float bottleHeight = bottleBitmap.getHeight(); 
		float bootle_dh = (bottleHeight * bottle_dw) / bottleWidth; 
		bottleLayoutParams.width = (int)bottle_dw;//指定图片控件的宽
		bottleLayoutParams.height = (int)bootle_dh;//指定图片控件的高
		iv_bottle.setLayoutParams(bottleLayoutParams);
		// initActivityLayout installs its own click listener on activityLayout, replacing the
		// shared one set above.
		initActivityLayout();
	}
	
	/**
	 * Every tap plays the button sound first, then is dispatched by view id.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
			switch (v.getId()) {
			case R.id.btn_qrcode://二维码
			{
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223547,c3119,i0,m202,h");
				Intent qrcode_intent = new Intent(MiZoneMainActivity.this,
						QRCaptureActivity.class);
				startActivity(qrcode_intent);
			}
				break;
			case R.id.btn_game:
			{
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223545,c3119,i0,m202,h");
				Intent game_intent = new Intent(MiZoneMainActivity.this,
						ChooseGameActivity.class);
				startActivity(game_intent);
				// Finishing here keeps the home screen off the back stack behind the game screen.
				MiZoneMainActivity.this.finish();
			}		
				break;
			case R.id.btn_collect_square:
			{
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223546,c3119,i0,m202,h");
				// With a user loaded, the square screen opens only after refreshed user data
				// arrives in updateUserInfo, with a progress dialog shown meanwhile. Without a
				// user, it opens at once.
				if (currentUser != null) {
					refreashUserInfo();
					isClickSquare = true;
					showProgressDialog("");
				} else {
					
					Intent collect_intent = new Intent(MiZoneMainActivity.this,
							SquareActivity.class);
					startActivity(collect_intent);
					MiZoneMainActivity.this.finish();
				}
				
			}
				break;				
			case R.id.btn_personalCenter: {  //个人任务
				Intent centerIntent = new Intent(MiZoneMainActivity.this,
						PersonalTaskActivity.class);
				startActivity(centerIntent);
			}
				break;
			case R.id.btn_info: {   //跳转到个人中心
				Intent centerIntent = new Intent(MiZoneMainActivity.this,
						PersonalCenterActivity.class);
				startActivity(centerIntent);
			}
				break;
			case R.id.btn_login: {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223548,c3119,i0,m202,h");
				Intent loginIntent = new Intent(MiZoneMainActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
			}
				break;
			case R.id.activity_layout:
                Intent intent = new Intent(MiZoneMainActivity.this,WebViewActivity.class);
                startActivity(intent);
                break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the thread that created the activity, so the animation setup and popups here touch
	 * views safely from delayed messages.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLATY_FIRST_ANIMATION:
				firstAnimationDrawable = initDraw(iv_tbuddy_animation, resourceListFirst, false,PLATY_FIRST_ANIMATION);
				firstAnimationDrawable.start();
				break;
			case PLAY_SECOND_ANIMATION:
				secondAnimationDrawable = initDraw(iv_tbuddy_animation, resourceListSecond, false,PLAY_SECOND_ANIMATION);
				secondAnimationDrawable.start();
				break;
			case PLAY_BOTTLE_ANIMATION:
				bottleDrawable = initDraw(iv_bottle, bottleResourceList, false,PLAY_BOTTLE_ANIMATION);
				bottleDrawable.start();
				break;
			case SHOW_INVITE_NUM:
				int inviteNum = msg.arg1;
				Log.i("invite", "inviteNum="+inviteNum);
				// The per-invite gold comes from the game settings as a string. An empty string
				// skips the popup, and a non-numeric one makes parseInt throw.
				String goldStr = ShareManager.getInstance(MiZoneMainActivity.this).getGameSetting().getCoin_invite();
				Log.i("invite", "goldStr="+goldStr);
				if (!"".equals(goldStr)) {
					int gold = Integer.parseInt(goldStr);
					showInviteNumPopoutWindow(inviteNum,gold);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Schedules the first buddy animation 100 ms later so it starts after the current resume work.
	 */
	private void playTbuddyAnimation(){
		//播放第一个动画
		Message message = new Message();
	    message.what = PLATY_FIRST_ANIMATION;     //消息(一个整型值)
	    handler.sendMessageDelayed(message, 100);// 回到主线程中执行
	    int firstAnimTotalTime = 0;
	    int count = firstAnimationTimeList.length;
	    for (int i = 0; i < count; i++) {
	    	int timeTemp = firstAnimationTimeList[i];
	    	firstAnimTotalTime = firstAnimTotalTime+timeTemp;
		}
	    
	}
	/**
	 * Returns an AnimationDrawable for the view. It reuses the view's current one when its frame
	 * count equals the requested list's length, and otherwise builds a new one from the XML base.
	 * A drawable that is not an AnimationDrawable fails the cast, which the catch turns into a
	 * rebuild.
	 */
	public AnimationDrawable initDraw(ImageView imageView,int[] resourceList,boolean isOneShoot,int type) {
		Drawable createFromXml = null;
		try {
			// 塞入定义好的XML文件
			createFromXml = Drawable.createFromXml(getResources(), getResources().getAnimation(R.anim.tbuddy_animation_list));
		} catch (Resources.NotFoundException e) 
		{e.printStackTrace();
		} catch (XmlPullParserException e) 
		{e.printStackTrace();} 
		catch (IOException e)
		{e.printStackTrace();
		}

		Drawable drawable = imageView.getDrawable();
		AnimationDrawable animationDrawable = null;
		try
		{animationDrawable = (AnimationDrawable)drawable;
		if(animationDrawable!=null)
		{
			int framNum = animationDrawable.getNumberOfFrames(); 
			if(framNum == resourceList.length){
				//说明已经加载过这种动画 这边判断帧数有漏洞(可能加载其他帧数一样的动画)
				return animationDrawable;
			}else{
				animationDrawable = initDrawable(imageView, resourceList, type,createFromXml);
			}
		}
		}catch(Exception e){
			animationDrawable = initDrawable(imageView, resourceList, type,createFromXml);
		}

		// With isOneShoot false, the animation loops until stopped.
		animationDrawable.setOneShot(isOneShoot);
		return animationDrawable;
	}
	// 以XML动画为底，按动画类型逐帧加入图片
	private AnimationDrawable initDrawable(ImageView imageView,
			int[] resourceList, int type,
			Drawable createFromXml
			) {
		// The freshly parsed XML drawable becomes the view's image and is read back, so frames are
		// appended to the instance the view displays. A type other than the three animation codes
		// adds no frames.
		imageView.setImageDrawable(createFromXml);
		AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable(); 
		
		for (int i = 0; i < resourceList.length; i++) {
			Bitmap bitmap = ImageUtil.getInstance(this).getBitmap(this,resourceList[i],1);
			Drawable frameDrawable = new BitmapDrawable(bitmap);

			if (frameDrawable != null){

				if (type == PLATY_FIRST_ANIMATION) {
					animationDrawable.addFrame(frameDrawable, firstAnimationTimeList[i]);
				}else if (type == PLAY_SECOND_ANIMATION) {
					animationDrawable.addFrame(frameDrawable, secondAnimationTime);
				}else if (type == PLAY_BOTTLE_ANIMATION) {
					animationDrawable.addFrame(frameDrawable, bottleAnimationTimeList[i]);
				}
			}
		}
		return animationDrawable;
	}
	 /**
	  * A loaded user sees the info and task buttons; otherwise only the login button is shown.
	  */
	 public void initLoginedView(){
		if (currentUser != null) {
			btn_login.setVisibility(View.GONE);
			btn_info.setVisibility(View.VISIBLE);
			btn_personalCenter.setVisibility(View.VISIBLE);
		}else {
			btn_login.setVisibility(View.VISIBLE);
			btn_info.setVisibility(View.GONE);
			btn_personalCenter.setVisibility(View.GONE);

		}
	}
    /**
     * Posted with the same 100 ms delay as the buddy animation, so both start together after
     * onResume.
     */
    private void startBottleAnimation() {
    	 //播放瓶子动画
		Message message = new Message();
	    message.what = PLAY_BOTTLE_ANIMATION;     
	    handler.sendMessageDelayed(message, 100);// 回到主线程中执行
	}
	/**
	 * A drawable is stopped and nulled only while running; a stopped one stays in its field.
	 */
	public void stopTbAnimation() {
    	if(firstAnimationDrawable!=null){
    		if(firstAnimationDrawable.isRunning()){
    			firstAnimationDrawable.stop();
    			firstAnimationDrawable = null;
    		}
    	}
    	if(secondAnimationDrawable!=null){
    		if(secondAnimationDrawable.isRunning()){
    			secondAnimationDrawable.stop();
    			secondAnimationDrawable = null;
    		}
    	}
	}
    /**
     * 停止瓶子动画
     */
    private void stopBottleAnimation() {
    	// bottleDrawable is stopped but kept, and the view keeps it as its image, so the next
    	// PLAY_BOTTLE_ANIMATION reuses it through the frame-count check in initDraw.
    	if(bottleDrawable!=null){
    		if(bottleDrawable.isRunning()){
    			bottleDrawable.stop();
    		}
    	}
	}
    @Override
    public void onStop() {
    	super.onStop();
    	// Lets the invite check in onWindowFocusChanged run again when the activity becomes
    	// visible later.
    	hasShowInviteNum = false;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the cached bitmaps of the second and bottle frame lists from ImageUtil.
		// resourceListFirst is not released here, though its last two frames are the same
		// resources as resourceListSecond.
		int count = resourceListSecond.length;
		for (int i = 0; i < count; i++) {
			ImageUtil.getInstance(this).removeResource(resourceListSecond[i]);
		}
		for (int i = 0; i < bottleResourceList.length; i++) {
			ImageUtil.getInstance(this).removeResource(bottleResourceList[i]);
		}
		
	}
	@Override
	public void onBackPressed() {
		// Back does not return to a previous screen; it runs the full exitApp teardown.
		exitApp();
	}
	/**
	 * Clears the user session, the balance stage and the image cache before finishing, so a later
	 * launch starts without a loaded user.
	 */
	public void exitApp() {
		doAfterUserUnDo();
		miApplication.setBalance_stage(1);
		ImageUtil.getInstance(getApplicationContext()).cleanCache();
		currentUser = null;
		miApplication.setUserLockedTB(null);
		System.gc();
		finish();
	}
	public void initActivityLayout(){

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;
        int heightPixels = metric.heightPixels;
        float density = metric.density;
        int densityDpi = metric.densityDpi;
        // Displays at 320 dpi or more get the larger tip background.
        if (densityDpi>=320) {
            activityLayout.setBackgroundResource(R.drawable.home_tips_02);
        }else {
            activityLayout.setBackgroundResource(R.drawable.home_tips_01);
        }
        GameConfig gameSetting = ShareManager.getInstance(this).getGameSetting();
        String activity_title = gameSetting.getActivity_title();
        String activity_url = gameSetting.getActivity_url();
        // The banner is hidden only when both the title and the URL are empty; a URL with no title
        // shows the banner with empty text.
        if (TextUtils.isEmpty(activity_title)&&TextUtils.isEmpty(activity_url)) {
            activityLayout.setVisibility(View.GONE);
        }else {
            activityLayout.setVisibility(View.VISIBLE);
            activityContentTV.setText(activity_title);
        }
        activityLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The settings are read again at click time, so the URL opened is the one stored
                // then, and an empty URL makes the tap do nothing.
                GameConfig gameSetting = ShareManager.getInstance(MiZoneMainActivity.this.getApplicationContext()).getGameSetting();
                String activity_url = gameSetting.getActivity_url();
                if (!TextUtils.isEmpty(activity_url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity_url));  
                    startActivity(intent);
                }
            }
        });
    
	}
	
}
