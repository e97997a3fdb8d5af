/*
 * Lets the player pick a mode for the drinking game and set a coin stake before opening
 * GameActivity. Tapping a mode button checks login and gold, then opens a full-screen popup that
 * shows the mode's seconds, bottle count and possible reward. Press-and-hold arrows run a
 * background thread that steps the shared coin field and posts a message to the handler, which
 * redraws the stake on the main thread. Start writes the stake and mode into Content's static
 * fields, then opens GameActivity. Practice mode skips the stake entirely.
 */
package com.velrotro.mizone.activity.game.drinking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.model.Mode;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

/**喝水模块-选择模式
 *
 */
public class ChooseActivity extends MiBaseActivity {
	/**
	 * Message code the coin threads send to handler; each one makes it redraw the stake digits and
	 * the reward.
	 */
	private static final int MSG_WHAT_COIN_CHANGE = 0;
	/**
	 * Preferred opening stake; lowered to maxCoin when the player has fewer coins than this.
	 */
	private static final int DEFAULT_COIN = 50;

	/**
	 * Holds only the most recent popup; the tip and odds dialogs both assign it, so dissmissDialog
	 * and onBackPressed act on whichever was shown last.
	 */
	private PopupWindow popupWindow;
	private ImageButton ibt_tip, ibt_mode1, ibt_mode2, ibt_mode3, ibt_practise;
	private LinearLayout layout_coin_in;
	private MiTextView mtxt_reward;
	/**
	 * coin is the current stake, bounded by minCoin below and maxCoin above. modeIndex stays -1
	 * until a mode button sets it, so the odds dialog and handler need a mode tap first. page
	 * tracks which of the two tip images is showing.
	 */
	private int coin = DEFAULT_COIN, modeIndex = -1, maxCoin = 100, minCoin = 1, page;
	private Mode mode;
	private Game game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drinking_choose);
		initView();
		// initData must run after the user is available, because it caps maxCoin by the user's
		// gold.
		initData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//第一次选择模式时弹出教程界面
		if (hasFocus && ShareManager.getInstance(this).isFirstGetInChooseGame()) {
			// The flag is cleared after the dialog is shown, so the tutorial appears only on the
			// first focus gain that finds it set.
			showTipDialog();
			ShareManager.getInstance(this).setFirstGetInChooseGame(false);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void initView() {
		setRewardVisible(View.VISIBLE);
		ibt_tip = (ImageButton) findViewById(R.id.ibt_tip);
		ibt_mode1 = (ImageButton) findViewById(R.id.ibt_mode1);
		ibt_mode2 = (ImageButton) findViewById(R.id.ibt_mode2);
		ibt_mode3 = (ImageButton) findViewById(R.id.ibt_mode3);
		ibt_practise = (ImageButton) findViewById(R.id.ibt_practise);
		
		ibt_tip.setOnClickListener(buttonListener);
		ibt_mode1.setOnClickListener(buttonListener);
		ibt_mode2.setOnClickListener(buttonListener);
		ibt_mode3.setOnClickListener(buttonListener);
		ibt_practise.setOnClickListener(buttonListener);
	}

	private void initData() {
		//计算当前账号的中喝水币数,用于投币数的限定
		if (null != currentUser) {
			int userCoin = currentUser.getGold();
			if (userCoin > 0) {
				if (userCoin < maxCoin) {
					maxCoin = userCoin;
				}
			} else {
				maxCoin = 0;
			}
		}
		if (maxCoin < DEFAULT_COIN) {
			coin = maxCoin;
		} else {
			coin = DEFAULT_COIN;
		}
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
			switch (v.getId()) {
			case R.id.ibt_tip:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223593,c3119,i0,m202,h");
				showTipDialog();
				break;
			case R.id.ibt_mode1:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223594,c3119,i0,m202,h");
				// Button numbering is offset from the mode constants: the first button maps to
				// MODE_2, the second to MODE_3 and the third to MODE_N.
				modeIndex = Content.MODE_2;
				clickMode();				
				break;
			case R.id.ibt_mode2:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223595,c3119,i0,m202,h");
				modeIndex = Content.MODE_3;
				clickMode();
				break;
			case R.id.ibt_mode3:
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223596,c3119,i0,m202,h");
				modeIndex = Content.MODE_N;
				clickMode();
				break;
			case R.id.ibt_practise:
				//点击练习模式，直接跳转到游戏主界面
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223597,c3119,i0,m202,h");
				// Practice stakes nothing: Content.coin is 0 and the odds dialog is never shown.
				Content.currentMode = Content.modeArray[Content.MODE_P];
				Content.coin = 0;
				Intent intent = new Intent(ChooseActivity.this, GameActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
		
		// Three cases: no user shows the login dialog; zero or negative gold shows a message;
		// otherwise any open popup is closed first, so the odds popup does not stack on it.
		public void clickMode() {
			if (currentUser != null) {
				if (currentUser.getGold() > 0) {
					dissmissDialog();
					showOodsDialog();
				} else {
					showSampleDialog(getString(R.string.game_no_coin));
				}
			} else {
				showLoginDialog(LOGIN_POSITON_Game);
			}
		}
	};

	/**显示赔率和投币数对话框
	 */
	private void showOodsDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_oods, null);
		ImageButton ibt_close = (ImageButton) view.findViewById(R.id.ibt_close);
		ImageButton ibt_prev = (ImageButton) view.findViewById(R.id.ibt_prev);
		ImageButton ibt_next = (ImageButton) view.findViewById(R.id.ibt_next);
		layout_coin_in = (LinearLayout) view.findViewById(R.id.layout_coin_in);
		
		NumUtil numUtil = new NumUtil();
		// Draws the current stake as digit views into layout_coin_in. The handler later clears
		// this layout and redraws it on every coin step.
		numUtil.getGoldView(this, layout_coin_in, String.valueOf(coin));
		
		//显示模式的数据统计
		MiTextView mtxt_sec = (MiTextView) view.findViewById(R.id.mtxt_sec);
		MiTextView mtxt_bottle = (MiTextView) view.findViewById(R.id.mtxt_bottle);
		mtxt_reward = (MiTextView) view.findViewById(R.id.mtxt_reward);
		View layout_reward = view.findViewById(R.id.layout_reward);
		ImageButton ibt_start = (ImageButton) view.findViewById(R.id.ibt_start);

		// An odds value of "n" means no fixed multiplier, so the reward row is hidden. Otherwise
		// the reward is stake times the numeric odds, for example 50 × "3" gives 150.
		if (Content.modeArray[modeIndex].getOdds().equals("n")) {
			layout_reward.setVisibility(View.GONE);
		} else {
			mtxt_reward.setText(String.valueOf(coin * Integer.valueOf(Content.modeArray[modeIndex].getOdds())));
		}
		mtxt_sec.setText(String.valueOf(Content.modeArray[modeIndex].getSec()));
		mtxt_bottle.setText(String.valueOf(Content.modeArray[modeIndex].getNum()));
		
		//点击关闭
		ibt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				dissmissDialog();
				//重置所选币数
				if (maxCoin < DEFAULT_COIN) {
					coin = maxCoin;
				} else {
					coin = DEFAULT_COIN;
				}
			}
		});
		//增加币数
		ibt_next.setOnTouchListener(new View.OnTouchListener() {
			private CoinThread thread;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
					// Holding the button starts a thread that raises coin by 1 every 100 ms until
					// maxCoin. Releasing or cancelling the touch interrupts the sleep, which ends
					// the loop.
					thread = new CoinThread();
					thread.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP :
					thread.interrupt();
					break;
				}
				// Returning false leaves the event unconsumed, so the button's normal
				// pressed-state handling still runs.
				return false;
			}
			
			class CoinThread extends Thread {
				@Override
				public void run() {
					try {
						while (true) {
							if (coin < maxCoin) {
								coin ++;
							}
							// Views can only be touched on the main thread, so the thread posts a
							// message instead of redrawing directly; a message is still sent when
							// coin is already at the limit.
							handler.sendEmptyMessage(MSG_WHAT_COIN_CHANGE);
							sleep(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		//减少币数
		ibt_prev.setOnTouchListener(new View.OnTouchListener() {
			private CoinThread thread;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
					thread = new CoinThread();
					thread.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP :
					thread.interrupt();
					break;
				}
				return false;
			}
			
			class CoinThread extends Thread {
				@Override
				public void run() {
					try {
						while (true) {
							// Stepping down stops at minCoin (1), so holding this button never
							// brings a positive stake down to 0.
							if (coin > minCoin) {
								coin --;
							}
							handler.sendEmptyMessage(MSG_WHAT_COIN_CHANGE);
							sleep(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		//点击开始
		ibt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223598,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// The stake and mode are saved to Content before the zero check, so they are
				// overwritten even when the start is refused.
				Content.coin = coin;
				Content.currentMode = Content.modeArray[modeIndex];
				mode = Content.currentMode;
				// A stake of 0 is only possible when maxCoin is 0; in that case a toast is shown
				// and the player stays on this screen.
				if (coin != 0) {
					ImageUtil.getInstance(ChooseActivity.this).cleanCache();
					//跳转到游戏主界面
					Intent intent = new Intent(ChooseActivity.this, GameActivity.class);
					startActivity(intent);
					finish();
				}else {
					Toast.makeText(ChooseActivity.this, getString(R.string.oods_tip), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Full-screen popup anchored to the activity's content view; the window must already be
		// attached for showAtLocation to work.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View parentView = getWindow().findViewById(android.R.id.content);
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Safe to call with no popup or one already dismissed; it only acts on a popup that is
	 * currently showing.
	 */
	private void dissmissDialog() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**显示游戏规则对话框
	 */
	private void showTipDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_game_tip, null);
		// The tip dialog always opens on page 1 with the first rule image from the layout; prev
		// and next only switch between pages 1 and 2.
		page = 1;
		//游戏规则
		final ImageView img_tip = (ImageView) view.findViewById(R.id.img_tip);
		ImageButton ibt_prev = (ImageButton) view.findViewById(R.id.ibt_prev);
		ImageButton ibt_next = (ImageButton) view.findViewById(R.id.ibt_next);
		final MiTextView mtxt_page = (MiTextView) view.findViewById(R.id.mtxt_page);
		
		mtxt_page.setText(String.valueOf(page) + "/2");
		
		ibt_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				if (page == 2) {
					img_tip.setImageResource(R.drawable.game_font_rule1);
					page --;
					mtxt_page.setText(String.valueOf(page) + "/2");
				}
			}
		});
		
		ibt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				if (page == 1) {
					img_tip.setImageResource(R.drawable.game_font_rule2);
					page ++;
					mtxt_page.setText(String.valueOf(page) + "/2");
				}
			}
		});
		
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View parentView = getWindow().findViewById(android.R.id.content);
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onBackPressed() {
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);
		// Back closes layers in order: this activity's popup first, then the base class dialog,
		// and only then leaves for ChooseGameActivity.
		if (popupWindow != null && popupWindow.isShowing()) {
			dissmissDialog();
		}else if(isDialogShow()) {
			dissDialog();
		} else {
			changeBackgroundMusic(false);
			ImageUtil.getInstance(this).cleanCache();
			Intent intent = new Intent(this, ChooseGameActivity.class);
			// ChooseGameActivity receives is_check set to false on this return path.
			intent.putExtra("is_check", false);
			startActivity(intent);
			finish();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_COIN_CHANGE :
				// Clears the old digit views before drawing the new ones, so digits do not pile up
				// in the layout.
				layout_coin_in.removeAllViews();
				NumUtil numUtil = new NumUtil();
				numUtil.getGoldView(ChooseActivity.this, layout_coin_in, String.valueOf(coin));

				// Relies on layout_coin_in, mtxt_reward and modeIndex having been set by
				// showOodsDialog, which is the only place that starts the coin threads.
				if (!Content.modeArray[modeIndex].getOdds().equals("n")) {
					mtxt_reward.setText(String.valueOf(coin * Integer.valueOf(Content.modeArray[modeIndex].getOdds())));
				}
				break;
			}
		}
	};

}
