/*
 * Runs a slot-machine drinking game: a downward pull on a lever spins three wheels (first operand,
 * operator, second operand), which settle one after another. When the last wheel stops, the chosen
 * positions are shown as an arithmetic expression and a 3-second countdown starts; during it the
 * player may swap the two operands. A Timer on a background thread drives the countdown by posting
 * messages to a main-thread Handler. When the countdown ends, the result and the coin change are
 * computed; if a login token exists, the record is saved locally, sent to the server, and shown in
 * a full-screen result popup.
 */
package com.velrotro.mizone.activity.game.drinking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.ShoppingMallActivity;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.model.Mode;
import com.velrotro.mizone.game.drinking.view.adapter.AbstractWheelAdapter;
import com.velrotro.mizone.game.drinking.view.wheel.OnWheelChangedListener;
import com.velrotro.mizone.game.drinking.view.wheel.OnWheelScrollListener;
import com.velrotro.mizone.game.drinking.view.wheel.WheelView;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TigerActivity extends MiBaseActivity {
	public static final int MSG_WHAT_COUNT = 0;

	/**
	 * Wheel faces for normal modes: index 0 is the minus-one face, so a wheel position p stands
	 * for the value p - 1 (range -1 to 9) in calculateOods and updateOodsText.
	 */
	private static final int numberItems[] = { R.drawable.game_tiger_minus1,
			R.drawable.game_tiger0, R.drawable.game_tiger1,
			R.drawable.game_tiger2, R.drawable.game_tiger3,
			R.drawable.game_tiger4, R.drawable.game_tiger5,
			R.drawable.game_tiger6, R.drawable.game_tiger7,
			R.drawable.game_tiger8, R.drawable.game_tiger9 };

	/**
	 * Wheel faces for MODE6, where a position equals its digit (0 to 9) with no offset.
	 */
	private static final int numberItems2[] = { R.drawable.game_tiger0,
			R.drawable.game_tiger1, R.drawable.game_tiger2,
			R.drawable.game_tiger3, R.drawable.game_tiger4,
			R.drawable.game_tiger5, R.drawable.game_tiger6,
			R.drawable.game_tiger7, R.drawable.game_tiger8,
			R.drawable.game_tiger9 };

	/**
	 * Operator order matches the signPos cases in calculateOods and updateOodsText: 0 add, 1
	 * subtract, 2 multiply, 3 divide, 4 root.
	 */
	private static final int signItems[] = { R.drawable.game_number_add,
			R.drawable.game_number_minus, R.drawable.game_number_x,
			R.drawable.game_number_devide, R.drawable.game_number_radical_sign };

	private ImageView img_anim;
	private ImageView img_control;
	private MiTextView mtxt_number1;
	private MiTextView mtxt_number2;
	private MiTextView mtxt_sign;
	private MiTextView mtxt_sec;
	private ImageButton ibt_exchange;

	/**
	 * Wheel positions read when slot_3 stops; the exchange button swaps the two number positions.
	 */
	private int number1Pos;
	private int number2Pos;
	private int signPos;
	/**
	 * Integer result of the spun expression, computed from the positions only when the countdown
	 * ends.
	 */
	private int oods;
	/**
	 * Countdown value shared between the timer thread and the Handler.
	 */
	private int sec;
	/**
	 * Net coin change: the stake times the result, minus the stake.
	 */
	private int coin;
	private double bottleQuantity;

	private Timer countTimer;
	private Mode mode;
	private PopupWindow resultPopupWindow;
	/**
	 * Set to false after the first valid pull, so the lever spins the wheels at most once per
	 * activity instance.
	 */
	private boolean canPlay = true;
	private Game game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drinking_tiger);

		initData();
		initView();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The lamp animation is started and stopped with window focus, because an
		// AnimationDrawable cannot run before its view is attached to a visible window.
		if (hasFocus) {
			AnimationDrawable anim = (AnimationDrawable) img_anim
					.getBackground();
			anim.start();
		} else {
			AnimationDrawable anim = (AnimationDrawable) img_anim
					.getBackground();
			anim.stop();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		stopCountTimer();
		super.onDestroy();
	}

	private void initData() {
		mode = Content.currentMode;

		// The bottle amount arrives as a float extra and defaults to 0 when missing.
		bottleQuantity = getIntent().getFloatExtra("game_bottle", 0);
	}

	private void initView() {
		// The background bitmap is decoded only for its width and height, which become the size of
		// every wheel item.
		Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_bg);
		int width = bgBitmap.getWidth();
		int height = bgBitmap.getHeight();

		// MODE6 uses the 0–9 faces with no offset; every other mode uses the -1 to 9 faces.
		if (Content.currentMode.getId() == Content.MODE6.getId()) {
			initWheel(R.id.slot_1, new SlotMachineAdapter(this, numberItems2,
					width, height));
			initWheel(R.id.slot_2, new SlotMachineAdapter(this, signItems,
					width, height));
			initWheel(R.id.slot_3, new SlotMachineAdapter(this, numberItems2,
					width, height));
		} else {
			initWheel(R.id.slot_1, new SlotMachineAdapter(this, numberItems,
					width, height));
			initWheel(R.id.slot_2, new SlotMachineAdapter(this, signItems,
					width, height));
			initWheel(R.id.slot_3, new SlotMachineAdapter(this, numberItems,
					width, height));
		}

		img_anim = (ImageView) findViewById(R.id.img_anim);
		img_anim.setBackgroundResource(R.anim.anim_lamp);
		img_control = (ImageView) findViewById(R.id.img_control);
		img_control.setOnTouchListener(new View.OnTouchListener() {
			float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float y = event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					downY = y;
					break;

				case MotionEvent.ACTION_MOVE:
					// The lever shows its pulled image only while a drag that began in the upper
					// half is currently below the middle.
					if (downY < img_control.getHeight() / 2
							&& y > img_control.getHeight() / 2) {
						img_control.setImageResource(R.drawable.game_slots_rocker2);
					} else {
						img_control.setImageResource(R.drawable.game_slots_rocker1);
					}
					break;

				case MotionEvent.ACTION_UP:
					// A spin counts only when the touch went down in the upper half and lifted in
					// the lower half; any other release just resets the lever image.
					if (downY < img_control.getHeight() / 2
							&& y > img_control.getHeight() / 2) {
						if (canPlay) {
							SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_La_Gan);
							clickGo();
							canPlay = false;
						}
					}
					img_control.setImageResource(R.drawable.game_slots_rocker1);
					break;
				}
				return true;
			}
		});

		mtxt_number1 = (MiTextView) findViewById(R.id.mtxt_number1);
		mtxt_sign = (MiTextView) findViewById(R.id.mtxt_sign);
		mtxt_number2 = (MiTextView) findViewById(R.id.mtxt_number2);
		mtxt_sec = (MiTextView) findViewById(R.id.mtxt_sec);

		ibt_exchange = (ImageButton) findViewById(R.id.ibt_exchange);
		ibt_exchange.setEnabled(false);
		ibt_exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223606,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_Game_Tiger_Exchange);
				// Swapping positions changes the result only for subtraction, division and root.
				// The result is recomputed when the countdown ends, so a swap made before then is
				// what gets scored.
				int temp = number1Pos;
				number1Pos = number2Pos;
				number2Pos = temp;
				updateOodsText();
			}
		});
	}

	/**
	 * Each wheel starts at item 0, shows one face at a time, wraps around, and is disabled so the
	 * user cannot scroll it directly; it moves only through scroll() in mixWheel.
	 */
	private void initWheel(int id, AbstractWheelAdapter adapter) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setVisibleItems(1);
		wheel.setCyclic(true);
		wheel.setEnabled(false);
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	private void mixWheel(int id, int round, int time) {
		WheelView wheel = getWheel(id);
		wheel.scroll(round, time);
	}

	private void clickGo() {
		// Each wheel gets a random number of item steps: 50–59, 70–79 and 90–99. Their durations
		// of 3, 5 and 7 seconds make slot_3 always stop last, which the scroll listener relies on.
		Random random = new Random();
		random.setSeed(System.currentTimeMillis());

		int round1 = random.nextInt(10) + 50;
		int round2 = random.nextInt(10) + 70;
		int round3 = random.nextInt(10) + 90;
		mixWheel(R.id.slot_1, round1, 3000);
		mixWheel(R.id.slot_2, round2, 5000);
		mixWheel(R.id.slot_3, round3, 7000);
	}

	private boolean wheelScrolled = false;
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		// Only the stop of slot_3 triggers reading the result. This works because clickGo gives
		// that wheel the longest spin, so all three positions are final by then.
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			if (wheel == getWheel(R.id.slot_3)) {
				number1Pos = getWheel(R.id.slot_1).getCurrentItem();
				signPos = getWheel(R.id.slot_2).getCurrentItem();
				number2Pos = getWheel(R.id.slot_3).getCurrentItem();
				updateOodsText();
				startCountTimer();
				// Swapping is allowed only from the moment a result exists until the Handler sees
				// the countdown pass zero.
				ibt_exchange.setEnabled(true);
				SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_Game_Tiger_Result);
			}
		}

	};

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

		}
	};

	/**
	 * Converts positions to values and applies the chosen operator. For example, in a normal mode,
	 * positions 8, 3, 3 mean 7 ÷ 2, and integer division gives 3.
	 */
	private void calculateOods() {
		int num1 = 0;
		int num2 = 0;
		if (Content.currentMode.getId() == Content.MODE6.getId()) {
			num1 = number1Pos;
			num2 = number2Pos;
		} else {
			num1 = number1Pos - 1;
			num2 = number2Pos - 1;
		}

		switch (signPos) {
		case 0:
			oods = num1 + num2;
			break;

		case 1:
			oods = num1 - num2;
			break;

		case 2:
			oods = num1 * num2;
			break;

		case 3:
			// Division by zero yields 0 instead of throwing ArithmeticException.
			if (num2 == 0) {
				oods = 0;
			} else {
				oods = num1 / num2;
			}
			break;

		// Takes the num1-th root of |num2|, rounded. For example, 2 and 9 give 3; 3 and 8 give 2;
		// -1 and 4 give 4^-1 = 0.25, which rounds to 0. When num1 is 0, the result is 0.
		case 4:
			float result = 0;
			if (num1 != 0) {
				result = (float) Math.pow(Math.abs(num2), (1.0f / num1));
			}
			oods = Math.round(result);
			break;
		}
	}

	private void updateOodsText() {
		// Shows the values with the same offset rule as calculateOods, so the displayed numbers
		// match the scored ones.
		if (Content.currentMode.getId() == Content.MODE6.getId()) {
			mtxt_number1.setText(String.valueOf(number1Pos));
			mtxt_number2.setText(String.valueOf(number2Pos));
		} else {
			mtxt_number1.setText(String.valueOf(number1Pos - 1));
			mtxt_number2.setText(String.valueOf(number2Pos - 1));
		}

		String sign = "";
		switch (signPos) {
		case 0:
			sign = "+";
			break;

		case 1:
			sign = "-";
			break;

		case 2:
			sign = "*";
			break;

		case 3:
			sign = "÷";
			break;

		case 4:
			sign = "√";
			break;
		}

		mtxt_sign.setText(sign);
	}

	private void calculateCoin() {
		// Equivalent to Content.coin × (oods − 1). With a stake of 10, a result of 3 gives +20 and
		// a result of 0 gives −10.
		coin = Content.coin * oods - Content.coin;
	}

	private void updateCoinText() {

	}

	private void sendResultToServer() {
		// Sends the bottle amount and net coin to the server. On success it copies the returned
		// totals into the local user and marks the saved game record as submitted.
		String authToken = ShareManager.getInstance(TigerActivity.this)
				.getCurrentToken();
		MiApplication application = (MiApplication) this.getApplication();
		HttpRequestManager httpRequestManager = application
				.getHttpRequestManager();
		httpRequestManager.gamePlayRecrodForDrink(authToken,
				String.valueOf(bottleQuantity), String.valueOf(coin), "4",
				new DataResponseListener() {

					@Override
					public void dataResponseListener(int responseCode,
							String message, Object... responses) {
						// The first response entry is a map of string totals, parsed into the
						// user's score, gold and diamonds. The progress dialog is dismissed on
						// success, on an empty response and on error.
						if (responses.length > 0) {
							Map valueMap = (Map) responses[0];

							String tot_score = (String) valueMap
									.get("tot_score");
							String tot_coin = (String) valueMap.get("tot_coin");
							String tot_diamond = (String) valueMap
									.get("tot_diamond");

							String uid = ShareManager.getInstance(
									TigerActivity.this).getCurrentUid();
							User user = DBManager.getInstance().findUserByUId(
									uid);
							if (user != null) {
								user.setTotalScore(Float.parseFloat(tot_score));
								user.setGold(Integer.parseInt(tot_coin));
								user.setDiamond(Integer.parseInt(tot_diamond));
								DBManager.getInstance().updateUser(user);
							}
							// game was created by saveRecordToDB, which submitRecord always runs
							// before this request.
							game.setSubmited(1);
							dbManager.updateGameRecord(game);
						}
						dismissProgressDialog();
					}

					@Override
					public void errorResponse(MiException exception) {
						dismissProgressDialog();
						String message = miApplication.getErrorMessage(exception
								.getMessage());
						showErrorDialog(message);
					}
				});
	}

	private void saveRecordToDB() {
		String uid = ShareManager.getInstance(this).getCurrentUid();
		User user = dbManager.findUserByUId(uid);
		// The new record holds the user id, mode id, the constant 2, the net coin and the bottle
		// amount. The id returned by the database is stored back on the object so the later
		// updateGameRecord targets the same row.
		game = new Game(user.getId(), Content.currentMode.getId(),
				Integer.parseInt("2"), coin, (float) bottleQuantity);
		int gameId = dbManager.addGameRecord(game);
		game.setId(gameId);
	}

	/**
	 * If a timer already exists, this call only cancels it and starts no countdown. Otherwise, sec
	 * goes from 3 down to -1. Ticks at 0, 1, 2 and 3 seconds post messages with sec at 2, 1, 0 and
	 * -1, and the tick at 4 seconds sees sec below zero and cancels the timer.
	 */
	private void startCountTimer() {
		if (countTimer != null) {
			stopCountTimer();
		} else {
			sec = 3;
			countTimer = new Timer();
			countTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (sec < 0) {
						stopCountTimer();
					} else {
						sec--;
						handler.sendEmptyMessage(MSG_WHAT_COUNT);
					}
				}
			}, 0, 1000);
		}
	}

	private void stopCountTimer() {
		if (countTimer != null) {
			countTimer.cancel();
			countTimer = null;
		}
	}
	
	/**
	 * Without a non-empty token, the result is computed but nothing is saved, sent or shown.
	 */
	private void countFinish() {
		calculateOods();
		calculateCoin();
		String token = ShareManager.getInstance(TigerActivity.this)
				.getCurrentToken();
		if(token != null && !TextUtils.isEmpty(token)){
			submitRecord();
			showResultDialog();
		}
	}

	private void submitRecord() {
		// Any failure to show the progress dialog is ignored so the record is still saved and
		// sent.
		try {
			showProgressDialog(getString(R.string.all_loading));
		} catch (Exception e) {
		}
		
		// The local save must come first, because the server callback updates the game object
		// created here.
		saveRecordToDB();
		sendResultToServer();
	}

	private void showResultDialog() {
		// The popup shows the stake, the result, and the gross win (stake × result) as gold
		// digits. coin is not used here; it holds the net figure.
		View view = LayoutInflater.from(TigerActivity.this).inflate(
				R.layout.popwindow_tiger_result, null);
		MiTextView mtxt_num1 = (MiTextView) view.findViewById(R.id.mtxt_num1);
		MiTextView mtxt_num2 = (MiTextView) view.findViewById(R.id.mtxt_num2);
		mtxt_num1.setText(String.valueOf(Content.coin));
		mtxt_num2.setText(String.valueOf(oods));
		LinearLayout layout_coin = (LinearLayout) view.findViewById(R.id.layout_coin);
		NumUtil numUtil = new NumUtil();
		numUtil.getGoldAddView(TigerActivity.this, layout_coin,
				String.valueOf(Content.coin * oods));
		
		ImageButton ibt_continue = (ImageButton) view
				.findViewById(R.id.ibt_continue);
		ImageButton ibt_shop = (ImageButton) view.findViewById(R.id.ibt_shop);
		ibt_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223608,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				dissmissResultDialog();
				// Continue always finishes this activity. It goes to ChooseActivity2 when
				// Content.isRecognized is set and to ChooseActivity otherwise, passing is_check as
				// false.
				if (Content.isRecognized) {
					Intent intent = new Intent(TigerActivity.this,
							ChooseActivity2.class);
					intent.putExtra("is_check", false);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(TigerActivity.this,
							ChooseActivity.class);
					intent.putExtra("is_check", false);
					startActivity(intent);
					finish();
				}
			}
		});
		ibt_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223607,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// The shop opens on top without finishing this activity or closing the popup, so
				// returning shows the result again.
				changeBackgroundMusic(false);
				
				Intent intent = new Intent(TigerActivity.this,
						ShoppingMallActivity.class);
				startActivity(intent);
			}
		});

		// The popup fills the screen and is focusable, so it takes input until one of its buttons
		// is used.
		resultPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		View parentView = getWindow().findViewById(android.R.id.content);
		resultPopupWindow.setFocusable(true);
		resultPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 隐藏结果对话框
	 */
	private void dissmissResultDialog() {
		if (resultPopupWindow != null && resultPopupWindow.isShowing()) {
			resultPopupWindow.dismiss();
		}
	}

	/**
	 * Created on the main thread with this activity, so timer ticks posted from the Timer thread
	 * are handled here and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_COUNT:
				// The -1 tick finishes the round and disables swapping. Ticks 2, 1 and 0 only
				// update the countdown text.
				if (sec == -1) {
					countFinish();
				}

				if (sec >= 0) {
					mtxt_sec.setText(String.valueOf(sec));
				} else {
					ibt_exchange.setEnabled(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Supplies one image per resource id. Every bitmap is decoded up front and held through soft
	 * references, so the system may reclaim them under memory pressure.
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		// Image size
		private int IMAGE_WIDTH = 80;
		private int IMAGE_HEIGHT = 80;
		final ViewGroup.LayoutParams params;

		// Slot machine symbols
		private int[] resId;

		private List<SoftReference<Bitmap>> images;
		private Context context;

		public SlotMachineAdapter(Context context, int[] resId, int width,
				int height) {
			this.context = context;
			this.resId = resId;
			// The 80-pixel defaults are always replaced by the size passed in, which initView
			// takes from the wheel background.
			IMAGE_WIDTH = width;
			IMAGE_HEIGHT = height;

			images = new ArrayList<SoftReference<Bitmap>>(resId.length);
			for (int id : resId) {
				images.add(new SoftReference<Bitmap>(loadImage(id)));
			}

			IMAGE_WIDTH = width;
			IMAGE_HEIGHT = height;
			params = new ViewGroup.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
		}

		private Bitmap loadImage(int id) {
			return BitmapFactory.decodeResource(context.getResources(), id);
		}

		@Override
		public int getItemsCount() {
			// The item count is the array length: 11 for the offset faces, 10 for MODE6 faces, and
			// 5 for operators.
			return resId.length;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ImageView img;
			// Reuses the recycled view when the wheel supplies one, so only its size and bitmap
			// are reset.
			if (cachedView != null) {
				img = (ImageView) cachedView;
			} else {
				img = new ImageView(context);
			}

			img.setLayoutParams(params);

			SoftReference<Bitmap> bitmapRef = images.get(index);
			Bitmap bitmap = bitmapRef.get();
			// A bitmap reclaimed by the garbage collector is decoded again and cached under a new
			// soft reference at the same index.
			if (bitmap == null) {
				bitmap = loadImage(resId[index]);
				images.set(index, new SoftReference<Bitmap>(bitmap));
			}
			img.setImageBitmap(bitmap);
			return img;
		}
	}
}
