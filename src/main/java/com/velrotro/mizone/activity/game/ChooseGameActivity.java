/*
 * Lets the player pick the balance or drinking game and runs a 15-second sound recognition check
 * that decides which drinking chooser opens. clickCheck starts the recognizer and a Timer; the
 * recognizer's callback or the Timer posts MSG_WHAT_RECOGNIZE or MSG_WHAT_TIME_OUT to handler,
 * which updates the views on the main thread. The shared isRecognize flag, set by the callback and
 * reset by clickCheck, chooses ChooseActivity2 over ChooseActivity in clickDrinking. On the very
 * first entry a popup is shown first and closing it starts the check; on later entries onCreate
 * starts it directly when the "is_check" extra is true or absent.
 */
package com.velrotro.mizone.activity.game;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.activity.game.balance.StartActivity;
import com.velrotro.mizone.activity.game.drinking.ChooseActivity;
import com.velrotro.mizone.activity.game.drinking.ChooseActivity2;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.SoundRecognizeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseGameActivity extends MiBaseActivity {
	/**
	 * Recognition window in milliseconds before MSG_WHAT_TIME_OUT is posted.
	 */
	private final static int SOUND_RECOGINZER_TIME = 15000;
	public static final int MSG_WHAT_TIME_OUT = 0;
	public static final int MSG_WHAT_RECOGNIZE = 1;
	/**
	 * True once a recognition result arrives during the current check; clickCheck resets it.
	 */
	private boolean isRecognize = false;
	private SoundRecognizeUtil soundRecognizeUtil;

	/**
	 * Limits the check animation started from onWindowFocusChanged to the first focus gain.
	 */
	private boolean isFirstIn = true;

	private PopupWindow popupWindow;

	private boolean isFromNoGoldDialog;
	private boolean isShowSingDialog;
	private ImageButton ibt_balance;
	private ImageButton ibt_drink;
	private ImageButton ibt_check;
	private ImageView img_anim;
	private ImageView img_tip;
	private ImageView img_result;
	private Timer checkTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			isFromNoGoldDialog = intent.getBooleanExtra("FromNoDiamondDialog", false);
		}
		// Reset so a result from an earlier visit does not carry over before this check.
		Content.isRecognized = false;
		setContentView(R.layout.game_enter_type);

		initView();
		initGameSetting();

		// On the first-ever entry the check is deferred to closing the popup instead.
		if (!ShareManager.getInstance(ChooseGameActivity.this).isFirstGetInGame())
			if (getIntent().getBooleanExtra("is_check", true)) {
				clickCheck();
			}
	}

	private void initGameSetting() {
		GameConfig gc = ShareManager.getInstance(this).getGameSetting();
		if (null != gc) {
			// Applies the stored drinking speed, time and count to Content.
			Content.initMode(null, gc.getGame_drink_speed(), gc.getGame_drink_time(), gc.getGame_drink_count());

			String sound_recognize_count = gc.getSound_recognize_count();
			// Falls back to 4 when the config holds no value; e.g. "6" sets
			// MiContent.Sound_Recognizer_Count to 6.
			int count = 4;
			// 默认为4
			if (sound_recognize_count == null || TextUtils.isEmpty(sound_recognize_count)) {
				count = 4;
			} else {
				count = Integer.parseInt(sound_recognize_count);
			}

			MiContent.Sound_Recognizer_Count = count;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain; the first-in-game flag is cleared right after the popup is
		// shown so it appears only once.
		if (hasFocus) {
			if (ShareManager.getInstance(ChooseGameActivity.this).isFirstGetInGame()) {
				showSingDialog();
				ShareManager.getInstance(ChooseGameActivity.this).setFirstGetInGame(false);
			}

			if (getIntent().getBooleanExtra("is_check", true))
				if (isFirstIn) {
					ibt_check.setVisibility(View.INVISIBLE);
					startCheckAnim();
					isFirstIn = false;
				}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void initView() {
		setRewardVisible(View.VISIBLE);
		ibt_balance = (ImageButton) findViewById(R.id.ibt_balance);
		ibt_drink = (ImageButton) findViewById(R.id.ibt_drink);
		ibt_check = (ImageButton) findViewById(R.id.ibt_check);
		img_tip = (ImageView) findViewById(R.id.img_singtip);
		img_result = (ImageView) findViewById(R.id.img_result);

		img_anim = (ImageView) findViewById(R.id.img_anim);
		ibt_balance.setOnClickListener(onClickListener);
		ibt_drink.setOnClickListener(onClickListener);
		ibt_check.setOnClickListener(onClickListener);
		img_anim.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
			switch (v.getId()) {
			// Tapping the running animation cancels the check and goes straight to the drinking
			// chooser, which still honours any result already received.
			case R.id.img_anim:
				SoundEffectManager.getInstance().playAppBackgroundMusic();
				clickAnim();
				clickDrinking();
				break;
			case R.id.ibt_drink:
				clickDrinking();
				break;
			case R.id.ibt_check:
				// Ignored once a result is in, so a successful check is not overwritten by a new
				// one.
				if (!isRecognize) {
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223591,c3119,i0,m202,h");
					clickCheck();
					startCheckAnim();
					SoundEffectManager.getInstance().stopAppBackgroundMusic();
				}
				break;
			case R.id.ibt_balance:
				clickBalance();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Leaves for the balance game: stops the check animation, recognizer and timer before
	 * finishing so none of them outlive the screen.
	 */
	private void clickBalance() {
		CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236178,c3119,i0,m202,h");
		SoundEffectManager.getInstance().initGameBackgroundPlayer(this, 1);
		changeBackgroundMusic(true);
		ShareManager.getInstance(this).setGameOnCreate(true);
		ibt_check.setVisibility(View.VISIBLE);
		stopCheckAnim();
		if (null != soundRecognizeUtil) {
			soundRecognizeUtil.stopRecognition();
			soundRecognizeUtil.recycle();
		}
		stopCheckTimer();
		Intent intent = new Intent(ChooseGameActivity.this, StartActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The recognizer is stopped in both branches; isRecognize then picks ChooseActivity2 after a
	 * successful check and ChooseActivity otherwise.
	 */
	private void clickDrinking() {
		SoundEffectManager.getInstance().initGameBackgroundPlayer(this, 0);
		changeBackgroundMusic(true);
		ibt_check.setVisibility(View.VISIBLE);
		stopCheckAnim();
		if (null != soundRecognizeUtil) {
			soundRecognizeUtil.stopRecognition();
		}
		stopCheckTimer();
		if (isRecognize) {
			CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223592,c3119,i0,m202,h");
			if (null != soundRecognizeUtil) {
				soundRecognizeUtil.recycle();
			}
			Intent intent = new Intent(ChooseGameActivity.this, ChooseActivity2.class);
			startActivity(intent);
			finish();

		} else {
			CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223590,c3119,i0,m202,h");
			if (getIntent().getBooleanExtra("is_check", true))
				if (null != soundRecognizeUtil) {
					soundRecognizeUtil.recycle();
				}
			Intent intent = new Intent(ChooseGameActivity.this, ChooseActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The recognizer is created and given its listener once, then reused; each call clears old
	 * partial results, restarts recognition and replaces any pending timer so only one 15-second
	 * timeout is outstanding.
	 */
	private void clickCheck() {
		SoundEffectManager.getInstance().stopAppBackgroundMusic();
		isRecognize = false;
		img_tip.setImageResource(R.drawable.game_font_testing);
		ibt_check.setVisibility(View.INVISIBLE);

		if (null == soundRecognizeUtil) {
			soundRecognizeUtil = SoundRecognizeUtil.getInstance();
			soundRecognizeUtil.init(this, new SoundRecognizeUtil.RecognitionResultListener() {
				@Override
				public void onRecognitionResult(String result) {
					// Runs on the recognizer's side, so the UI work is handed to handler instead
					// of being done here.
					isRecognize = true;
					handler.sendEmptyMessage(MSG_WHAT_RECOGNIZE);
				}
			});
		}

		soundRecognizeUtil.clearRecognitionTempResult();
		soundRecognizeUtil.startRecognition();
		stopCheckTimer();
		startCheckTimer();
	}

	private void startCheckAnim() {
		img_anim.setVisibility(View.VISIBLE);
		// Loads the frame animation into img_anim and starts it; stopCheckAnim clears the drawable
		// so the next start loads it afresh.
		img_anim.setImageResource(R.anim.anim_game_check);
		final AnimationDrawable anim = (AnimationDrawable) img_anim.getDrawable();
		anim.start();
	}

	private void stopCheckAnim() {
		img_anim.setVisibility(View.INVISIBLE);
		final AnimationDrawable anim = (AnimationDrawable) img_anim.getDrawable();
		if (null != anim) {
			anim.stop();
		}
		img_anim.setImageDrawable(null);
	}

	/**
	 * Stops listening and restores the idle tip and check button; used on tap and on pause.
	 */
	private void clickAnim() {
		if (null != soundRecognizeUtil) {
			soundRecognizeUtil.stopRecognition();
		}
		ibt_check.setVisibility(View.VISIBLE);
		img_tip.setImageResource(R.drawable.game_choose_font1);
		img_tip.setVisibility(View.VISIBLE);
		stopCheckAnim();
	}

	private void showSingDialog() {
		isShowSingDialog = true;
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_sing, null);
		ImageButton ibt_close = (ImageButton) view.findViewById(R.id.ibt_close);
		ibt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// Closing the popup hides it and starts the check.
				dissmissSingDialog();
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View parentView = getWindow().findViewById(android.R.id.content);
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	private void dissmissSingDialog() {
		if (null != popupWindow && popupWindow.isShowing()) {
			isShowSingDialog = false;
			popupWindow.dismiss();
			clickCheck();
		}
	}

	/**
	 * Receives the timeout from the Timer thread and the recognizer result, and applies both on
	 * the main thread where the views live.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_TIME_OUT:
				// Timeout: stops and releases the recognizer and returns to the idle tip with the
				// check button shown again.
				SoundEffectManager.getInstance().playAppBackgroundMusic();
				if (soundRecognizeUtil != null) {
					soundRecognizeUtil.stopRecognition();
					soundRecognizeUtil.recycle();
				}
				img_tip.setImageResource(R.drawable.game_choose_font1);
				img_tip.setVisibility(View.VISIBLE);
				ibt_check.setVisibility(View.VISIBLE);
				stopCheckAnim();
				break;
			case MSG_WHAT_RECOGNIZE:
				// Success: marks Content.isRecognized, swaps the drink button image and shows the
				// result image in place of the tip.
				Content.isRecognized = true;
				soundRecognizeUtil.recycle();
				SoundEffectManager.getInstance().playAppBackgroundMusic();
				if (null != soundRecognizeUtil) {
					soundRecognizeUtil.stopRecognition();
				}
				stopCheckTimer();
				ibt_drink.setImageResource(R.drawable.selector_btn_game_drink2);
				ibt_check.setVisibility(View.VISIBLE);
				img_tip.setVisibility(View.INVISIBLE);
				img_result.setVisibility(View.VISIBLE);
				stopCheckAnim();
				break;
			default:
				break;
			}
		}
	};

	private void startCheckTimer() {
		if (null == checkTimer) {
			// A cancelled Timer cannot schedule again, which is why stopCheckTimer nulls it and a
			// new one is made here.
			checkTimer = new Timer();
		}

		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_WHAT_TIME_OUT);
			}
		}, SOUND_RECOGINZER_TIME);
	}

	private void stopCheckTimer() {
		if (null != checkTimer) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// With the popup open, Back only closes it, which also starts the check.
		if (isShowSingDialog) {
			dissmissSingDialog();
		} else {
			if (null != soundRecognizeUtil) {
				soundRecognizeUtil.stopRecognition();
				soundRecognizeUtil.recycle();
			}
			// Returns to the main screen unless this screen was opened from the no-diamond dialog,
			// in which case it just finishes.
			if (!isFromNoGoldDialog) {
				Intent collect_intent = new Intent(this, MiZoneMainActivity.class);
				startActivity(collect_intent);
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the check on leaving; removing MSG_WHAT_TIME_OUT also discards a timeout the Timer
		// had already posted before being cancelled.
		clickAnim();
		stopCheckTimer();
		handler.removeMessages(MSG_WHAT_TIME_OUT);
	}
}
