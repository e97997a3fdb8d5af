/*
 * Shows a looping splash animation built from 42 bitmap frames and, once their summed frame time
 * has passed, moves on to either the login screen or the main screen. onCreate builds the
 * animation, posts the delayed NEXT_ACTIVITY message to the handler and starts a background thread
 * that loads game settings, badges and buddies from the server when the network allows. The
 * handler ties the steps together: onResume asks it to start the animation, the delayed message
 * triggers operAfterGetAllInfo, and onDestroy and onBackPressed withdraw that message so a closed
 * screen never navigates.
 */
package com.velrotro.mizone.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.login.LoginActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.WifiUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class WelcomeActivity extends MiBaseActivity {
	protected MiApplication application;
	protected HttpRequestManager httpRequestManager;
	/**
	 * Message codes for handler: NEXT_ACTIVITY leaves this screen, START_ANIMATION starts the
	 * frames, DISMISS_DIALOG hides the progress dialog.
	 */
	private static final int NEXT_ACTIVITY = 111;
	protected static final int START_ANIMATION = 112;
	private final int DISMISS_DIALOG = 1;
	private AnimationDrawable drawable;
	private ImageView welcomeImage;

	private ArrayList<Bitmap> bitmapList;

	/**
	 * Frame images in play order; entry i is shown for showTime[i], so both arrays must keep the
	 * same length, 42 each.
	 */
	private int[] resourceList = { R.drawable.load1, R.drawable.load2, R.drawable.load3, R.drawable.load4,
			R.drawable.load5, R.drawable.load6, R.drawable.load7, R.drawable.load8, R.drawable.load9, R.drawable.load10,
			R.drawable.load11, R.drawable.load12, R.drawable.load13, R.drawable.load14, R.drawable.load15,
			R.drawable.load16, R.drawable.load17, R.drawable.load18, R.drawable.load19, R.drawable.load20,
			R.drawable.load21, R.drawable.load22, R.drawable.load23, R.drawable.load24, R.drawable.load25,
			R.drawable.load26, R.drawable.load27, R.drawable.load28, R.drawable.load29, R.drawable.load30,
			R.drawable.load31, R.drawable.load32, R.drawable.load33, R.drawable.load34, R.drawable.load35,
			R.drawable.load36, R.drawable.load37, R.drawable.load38, R.drawable.load39, R.drawable.load40,
			R.drawable.load41, R.drawable.load42 };

	/**
	 * Per-frame durations in milliseconds; their sum, 7700, is also how long the screen stays
	 * before navigating.
	 */
	private int[] showTime = { 400, 200, 100, 500, 100, 100, 100, 100, 100, 100, 100, 100, 200, 200, 100, 100, 100, 100,
			100, 100, 100, 100, 100, 100, 100, 100, 400, 200, 200, 500, 200, 100, 100, 100, 500, 200, 200, 200, 200,
			200, 200, 600 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MiApplication) getApplication();
		httpRequestManager = application.getHttpRequestManager();
		setContentView(R.layout.activity_welcome);
		firstInAppTrack();
		SoundEffectManager.getInstance().init(this);
		welcomeImage = (ImageView) findViewById(R.id.welcome_iamge);
		Drawable drawable = null;
		try {
			// Starts from the animation defined in XML; on any parse error the trace is printed
			// and drawable stays null.
			drawable = Drawable.createFromXml(getResources(), getResources().getAnimation(R.anim.welcome_loading));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		welcomeImage.setImageDrawable(drawable);
		// Read back from the view so that frames added by initDraw go into the drawable actually
		// displayed; looping keeps it running until navigation.
		this.drawable = (AnimationDrawable) welcomeImage.getDrawable();
		this.drawable.setOneShot(false);
		bitmapList = new ArrayList<Bitmap>();

		initDraw(this.drawable);

		// Total delay for NEXT_ACTIVITY: 2800 + 3900 + 1000 = 7700 ms for the 42 durations.
		int time = 0;
		for (int i = 0; i < showTime.length; i++) {
			time += showTime[i];
		}

		Message message = new Message();
		message.what = NEXT_ACTIVITY;

		handler.sendMessageDelayed(message, time);
		// Server reads run off the main thread; the delayed message above is posted regardless of
		// whether this thread has finished.
		new Thread() {// 线程
			@Override
			public void run() {
				super.run();
				if (WifiUtil.getInstance().isNetWorkAvailable() && !MiContent.is_Out_Of_Wifi) {
					long rt_write_time = ShareManager.getInstance(getApplicationContext()).getLastReadBadge();
					ShareManager.getInstance(getApplicationContext()).getLastReadTbuddy();
					ShareManager.getInstance(getApplicationContext()).getLastReadSetting();

					application.readGameSetting();
					// Badges are re-fetched only when more than 12 hours have passed since the
					// last read; otherwise they are flagged as already finished.
					if (checkReadData(rt_write_time)) {
						application.getBadgeFromServer(0, -1);
					} else {
						application.setFinishedReadBadges(true);
					}
					// Buddies are fetched on every start when the network check passes, with no
					// age check.
					application.getTBuddyFromServer(0, -1);
				}
			}
		}.start();
	}

	/**
	 * 如果是第一次启动则上传相关信息
	 * 
	 */
	private void firstInAppTrack() {
		// Reports the first launch once, then clears the flag so later starts skip the report.
		boolean firstInApp = ShareManager.getInstance(getApplicationContext()).isFirstInApp();
		if (firstInApp) {
			CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200278986,c3119,i0,m202,h");
			ShareManager.getInstance(getApplicationContext()).setFirstInApp(false);
		}
	}

	/**
	 * Appends one frame per entry of resourceList with its matching showTime, keeps each bitmap in
	 * bitmapList, then sizes welcomeImage to the screen width.
	 */
	public void initDraw(AnimationDrawable animationDrawable) {

		for (int i = 0; i < resourceList.length; i++) {
			Bitmap bitmap = ImageUtil.getInstance(this).getBitmap(this, resourceList[i]);
			Drawable drawable = new BitmapDrawable(bitmap);
			bitmapList.add(bitmap);

			if (drawable != null) {
				animationDrawable.addFrame(drawable, showTime[i]);
			}
		}

		// Keeps the first frame's aspect ratio at full screen width, e.g. a 720x1280 frame on a
		// 1080-wide display gives 1280/720 × 1080 = 1920 px high.
		Bitmap bitmap = bitmapList.get(0);
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		Display disp = getWindowManager().getDefaultDisplay();
		float dw = disp.getWidth();

		float im = (height / width) * dw;

		ViewGroup.LayoutParams params = welcomeImage.getLayoutParams();
		params.width = (int) dw;
		params.height = (int) im;
		welcomeImage.setLayoutParams(params);
	}

	/**
	 * 检测是否需要读数据
	 *
	 */
	public boolean checkReadData(long rt_write_time) {
		boolean isReadData = false;
		// 12 × 60 × 60 × 1000 = 43,200,000 ms; a last read 13 hours ago returns true, one 2 hours
		// ago returns false.
		long dif = System.currentTimeMillis() - rt_write_time;
		if (dif > 12 * 60 * 60 * 1000) {// 如果超过半天
			isReadData = true;
		}
		return isReadData;
	}

	/**
	 * 检测是否需要读数据
	 *
	 */
	public boolean checkTbuddyReadData(long rt_write_time) {
		boolean isReadData = false;
		long dif = System.currentTimeMillis() - rt_write_time;
		if (dif > 0) {
			isReadData = true;
		}
		return isReadData;
	}

	/**
	 * Resumes background music, then picks the next screen from the stored uid and finishes this
	 * one so Back does not return here.
	 */
	private void operAfterGetAllInfo() {
		SoundEffectManager.getInstance().setAppBackGround(true);
		SoundEffectManager.getInstance().resumeAllMusic();
		String loginuid = ShareManager.getInstance(WelcomeActivity.this).getCurrentUid();
		boolean hasLoginUid = false;
		if (loginuid != null && !"".equals(loginuid)) {
			hasLoginUid = true;
		}
		Intent intent = new Intent();
		// A null or empty uid opens MiZoneMainActivity; a stored uid opens LoginActivity with
		// autologin set.
		if (!hasLoginUid) {
			intent.setClass(WelcomeActivity.this, MiZoneMainActivity.class);
		} else {
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			intent.putExtra("autologin", true);
		}
		startActivity(intent);
		finish();
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS_DIALOG:
				dismissProgressDialog();
				break;
			case NEXT_ACTIVITY:
				operAfterGetAllInfo();
				break;
			case START_ANIMATION:
				if (drawable != null) {
					drawable.start();
				}

				break;
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume schedules the animation start 500 ms later.
		handler.sendEmptyMessageDelayed(START_ANIMATION, 500);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.drawable != null) {
			drawable.stop();
		}

		// Drops the pending navigation so a destroyed screen cannot start the next activity.
		handler.removeMessages(NEXT_ACTIVITY);
		welcomeImage.setVisibility(View.GONE);
		welcomeImage.setBackgroundDrawable(null);
		drawable = null;

		if (bitmapList != null && bitmapList.size() > 0) {
			bitmapList.clear();
			bitmapList = null;
		}

		// Releases the cached frame bitmaps from ImageUtil by the same resource ids used to load
		// them.
		for (int i = 0; i < resourceList.length; i++) {
			ImageUtil.getInstance(this).removeResource(resourceList[i]);
		}

		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels the timed navigation, so leaving with Back does not reopen the next screen.
		handler.removeMessages(NEXT_ACTIVITY);
	}

}
