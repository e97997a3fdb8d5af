/*
 * Runs a timed drinking game in which an OpenGL view draws a shared Water model. The accelerometer
 * listener tilts and shakes that model, and a 120 ms timer posts ticks to a main-thread handler
 * that counts down the clock and reads how many bottles the model has emptied. Each new bottle
 * fills an icon, swaps the bottle image, plays a sound and vibrates. When the clock runs out,
 * countFinish compares the total with the mode's target. It then moves on to TigerActivity, asks a
 * guest to log in, or computes the coin result, saves it locally, posts it to the server and shows
 * a result popup. onResume and onPause pair the wake lock, sensor registration and timer, and the
 * back key pauses play behind a quit popup.
 */
package com.velrotro.mizone.activity.game.drinking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.ShoppingMallActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.model.Mode;
import com.velrotro.mizone.game.drinking.model.Water;
import com.velrotro.mizone.game.drinking.renderer.WaterRenderer;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends MiBaseActivity {
	private GLSurfaceView glView;
	private ImageButton ibt_control;
	private ViewGroup layout_bottle;
	private ImageView  img_bottle;
	private ImageView  img_sec1,img_sec2,img_sec3,img_sec4,img_clock,img_sign,img_challenge;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	private PowerManager.WakeLock wakeLock ;
	
	/**
	 * Bottles emptied so far, copied from the water model on each timer tick; it is a float
	 * compared against the mode's integer target.
	 */
	private float bottleQuantity;
	private Water water;
	
	/**
	 * Bottle images loaded into list_bg in this order; each new bottle shows the next one,
	 * wrapping back to the first after the sixth.
	 */
	public static final int[] BG_RESID={R.drawable.game_bottle_lime,R.drawable.game_bottle_mango,R.drawable.game_bottle_orange,R.drawable.game_bottle_peach
		,R.drawable.game_bottle_pineapple, R.drawable.game_bottle_leechee};
	public  List<Bitmap> list_bg=new ArrayList<Bitmap>();
	private int resIndex = 0;
	
	private Timer countTimer;
	/**
	 * Remaining time in hundredths of a second: a 30-second mode starts at 3000 and loses
	 * COUNT_SEC on each 120 ms tick, so it reaches 0 after 250 ticks, 30 seconds later.
	 */
	private int count;
	/**
	 * Amount taken off count per tick; 12 hundredths matches the 120 ms timer period.
	 */
	public static final int COUNT_SEC = 12;
	/**
	 * Message code posted one second after onResume to start the countdown; it is distinct from
	 * the codes 0 and 1 handled by the same handler.
	 */
	protected static final int START_GAME_COUNT = 200;
	
	private Display display;	//显示图片
	
	/**
	 * True while the countdown runs and tilt input moves the water. The control button flips it
	 * and onPause clears it; since it starts true, the first onResume begins the game without a
	 * button press.
	 */
	private boolean isStart = true;
	/**
	 * Set when the target is first reached, so the challenge badge is shown only once per round.
	 */
	private boolean isWin = false;
	private PopupWindow quitPoputWindow,resultPopupWindow;
	private Mode mode;
	private Game game;
	/**
	 * Coin result of this round, negative for a lost stake; it is set before submitRecord or the
	 * login prompt so both use the same figure.
	 */
	private int coin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
		// Takes the first accelerometer the device lists.
		sensor=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright during play; acquired in onResume and released in onPause so the
		// two calls stay paired.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
		// This one Water instance is shared by the renderer, the sensor listener and the timer
		// handler.
		water = new Water(this);
		
		// initData must run before initView, which builds the row of bottle icons from mode and
		// draws the clock from count.
		initData();
		setContentView(R.layout.activity_game);
		display=getWindowManager().getDefaultDisplay();
		initView();
		initBgBitmap();
		
		// Reports the start event for the current mode.
		trackGame(true);
		
	}
	
	/**
	 * Picks the start or end tracking address for the current mode and reports it; a mode without
	 * a case leaves url null and passes it on as such.
	 */
	private void trackGame(boolean start) {
		String url = null;
		switch (mode.getId()) {
		case Content.MODE_2:
			url = start?"http://v.admaster.com.cn/i/a14486,b200246080,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246081,c3119,i0,m202,h";
			break;

		case Content.MODE_3:
			url = start?"http://v.admaster.com.cn/i/a14486,b200246082,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246083,c3119,i0,m202,h";
			break;
		case Content.MODE_N:
			url = start?"http://v.admaster.com.cn/i/a14486,b200246084,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246085,c3119,i0,m202,h";
			break;
		case Content.MODE_4:
			url = start?"http://v.admaster.com.cn/i/a14486,b200246088,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246089,c3119,i0,m202,h";
			break;
		case Content.MODE_6:
			url =start?"http://v.admaster.com.cn/i/a14486,b200246090,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246091,c3119,i0,m202,h";
			break;
		case Content.MODE_NN:
			url =start?"http://v.admaster.com.cn/i/a14486,b200246092,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246093,c3119,i0,m202,h";
			break;
		case Content.MODE_P:
			url =start?"http://v.admaster.com.cn/i/a14486,b200246086,c3119,i0,m202,h":"http://v.admaster.com.cn/i/a14486,b200246087,c3119,i0,m202,h";
			break;

		default:
			break;
		}
		CodeTrackUtil.onClick(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		changeBackgroundMusic(true);	//播放游戏音乐
		// The countdown begins one second later through START_GAME_COUNT, and only if isStart is
		// still true by then.
		handler.sendEmptyMessageDelayed(START_GAME_COUNT, 1000);
		
		//检测是否存在加速度传感器
		if (sensor!=null) {
			sensorManager.registerListener(sensorListener,sensor,SensorManager.SENSOR_DELAY_FASTEST);
		}
		//屏幕唤醒 
		if (wakeLock!=null) {
			wakeLock.acquire();
		}
		// Marks the start of this visible period; onPause reports the seconds since.
		startTime = System.currentTimeMillis();
		Log.i("gameTime", "startTime="+startTime);
	} 
	
	private long startTime;
	
	public void startGame(){
		if (isStart) {	//开始游戏
			startCountTimer();
		}
	}
	
	@Override
	protected void onPause() {
		ImageUtil.getInstance(this).cleanCache();
		super.onPause();
		glView.onPause();			//水暂停
		
		ibt_control.setImageResource(R.drawable.selector_btn_game_drink_start);
		sensorManager.unregisterListener(sensorListener,sensor);	//停止监听
		stopCountTimer();
		// With isStart cleared, the START_GAME_COUNT posted by the next onResume does not restart
		// the timer; the player has to press the control button.
		isStart = false;
		if (wakeLock!=null) {
			wakeLock.release();
		}
		long endTime = System.currentTimeMillis();
		// The cast applies to the millisecond difference before the division, so 45,300 ms reports
		// 45 seconds.
		int gameTime = (int) (endTime - startTime)/1000;
		CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223614,c3119,i0,m202,h",gameTime+"");
		Log.i("gameTime", "endTime="+endTime+",gameTime="+gameTime);
	}
	private final static long VIBRATE_DURATION = 200;
	private final static float SHAKE_SENSOR_VALUE = 1;
	private final static float WATER_OUT_ANGLE=30f;
	private final static float WATER_OUT_SPEED_INCREASE=0.0001f;
	private float accelerationX=0;
	private float accelerationY=0;
	private float accelDiffX=0;
	private float accelDiffY=0;
	private float acceLastX=0;
	private float acceLastY=0;
	/**
	 * Turns accelerometer samples into a smoothed tilt angle for the water and, from quick changes
	 * of the smoothed X value, into waves, foam and a faster pour.
	 */
	private SensorEventListener sensorListener=new SensorEventListener() {
		long curTime;
		// Time of the last reset of the shake reference, used both for the 20 ms window and as the
		// divisor of the wave rate.
		long lastTime;
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Tilt and shake are ignored while the game is paused, although the listener stays
			// registered.
			if(isStart){
                // alpha is calculated as t / (t + dT)
                // with t, the low-pass filter's time-constant
                // and dT, the event delivery rate

                 final float alpha = (float) 0.05;

                // Low-pass filter: each sample moves the smoothed value 5% of the way toward the
                // reading, so from 0 a steady 9.8 gives 0.49, then about 0.96, and reaches three
                // quarters of the way after about 27 samples.
                accelerationX = alpha * event.values[0] + (1 - alpha) * accelerationX;
                accelerationY = alpha * event.values[1] + (1 - alpha) * accelerationY;
                curTime = System.currentTimeMillis();
                // Every 20 ms the shake reference is reset to the current smoothed X, so the shake
                // test below only sees change built up within one such window.
                if (curTime - lastTime > 20) {
                    lastTime = System.currentTimeMillis();
                    acceLastX = accelerationX;

                }
                accelDiffX = event.values[0] - (event.values[0] * 0.1f + accelDiffX * 0.9f);
                accelDiffY = event.values[1] - (event.values[1] * 0.1f + accelDiffY * 0.9f);
                if (accelerationY * accelerationY - event.values[1] * event.values[1]> 10.55) {

                }

                // Angle of gravity from upright plus a net 0.5 degrees: with X 0 and Y 9.8, atan2
                // gives 90 and the angle is 0.5; with X 9.8 and Y 0 it is -89.5.
                float currentAngle=3.5f + (float)(StrictMath.toDegrees(StrictMath.atan2(accelerationY,accelerationX)) - 90) - 3.0f; 

		        // The angle is withheld while the water is still in its initial state.
		        if (water.state!=Water.WATER_STATE_INIT) {
		        	water.setCurrentAngle(currentAngle);
				}

                if(Math.abs(accelerationX-acceLastX)>0.1f){
                	// Wave strength is the change per millisecond times 50: a change of 0.2 over
                	// 20 ms gives 0.5 and over 10 ms gives 1.0. A zero interval yields float
                	// infinity, which the clamp below cuts to 1.
                	float waveRange = Math.abs(accelerationX-acceLastX)/(float)(curTime-lastTime)*50f;
                	// A change above 1 while tilted more than 30 degrees either way raises the
                	// pour speed by 0.0001 on each such sample.
                	if (Math.abs(accelerationX-acceLastX)>SHAKE_SENSOR_VALUE&&Math.abs(currentAngle)>WATER_OUT_ANGLE) {
						water.setSpeed_water_out(water.getSpeed_water_out()+WATER_OUT_SPEED_INCREASE);
					}
                	
                	// Changes above 0.5 also stir up foam; smaller ones above 0.1 only make waves.
                	if (Math.abs(accelerationX-acceLastX)>0.5f) {
                		water.setFoamShakeUp(true);
					}
                	if (waveRange>1.0f ) {
						waveRange=1.0f;
					}
                	water.setDownHand(true);
                	water.setWaveRange(waveRange);
                	// Resets the reference so the next wave is measured from this sample.
                	lastTime = System.currentTimeMillis();
                	acceLastX = accelerationX;
    			}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {

		}
	};
	
	
	/**
	 * Replaces any running timer so ticks never come from two timers. After a 120 ms delay it
	 * posts MSG_WHAT_COUNT every 120 ms, and it cancels itself on the first run that sees count
	 * below zero, after that run has posted its message.
	 */
	private void startCountTimer(){
		if (countTimer!=null) {
			countTimer.cancel();
			countTimer = null;
		}
		countTimer=new Timer();
		countTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_WHAT_COUNT);
				if (count < 0) {
					stopCountTimer();
				}
			}
		}, 120, 120);
	}
	
	/**
	 * Does nothing when no timer runs, so onPause, the back key and the control button can all
	 * call it.
	 */
	private void stopCountTimer(){
		if (countTimer!=null) {
			countTimer.cancel();
			countTimer=null;
		}
	}
	
	public static final int MSG_WHAT_COUNT = 0;
	public static final int MSG_WHAT_WATER_OUT_FINISH = 1;
	
	
	/**
	 * Created on the main thread, so timer ticks, view updates and the finish logic all run there
	 * rather than on the timer thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_WATER_OUT_FINISH:
				//接到出水结束的消息，把次数加1
				bottleQuantity++;
				break;

			case MSG_WHAT_COUNT:
				// A new bottle is detected when the water model's total has grown by at least one
				// since the last tick.
				float lastQuantity = bottleQuantity;
				bottleQuantity = water.getBottleQuantity();
				if (bottleQuantity>=lastQuantity+1) {
					if (!isWin && bottleQuantity>=Content.currentMode.getNum()) {
						img_challenge.setVisibility(View.VISIBLE);
						isWin = true;
					}
					updateBottleView();
					//播放音乐
					SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_One);	//播放音效
					// Cycles the images by resIndex modulo the list size: the first bottle shows
					// the first image, and with six loaded the seventh bottle returns to it.
					img_bottle.setImageBitmap(list_bg.get(resIndex%list_bg.size()));
					resIndex++;
					//震动
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(VIBRATE_DURATION);
				}
				// Since count drops by exactly 12 per tick, only one tick can land between -11 and
				// 0, so the finish runs once; the clamp makes the clock show 0000 instead of a
				// negative value.
				if (count<=0 && count>-COUNT_SEC) {
					count = 0;
					updateSecView();
					countFinish();
				}
				// Ticks after the finish have negative counts and leave the clock alone.
				if (count>=0) {
					updateSecView();
				}
				
				// The decrement comes after drawing, so the first tick still shows the full
				// starting time.
				count-=COUNT_SEC;
				break;
			case START_GAME_COUNT:
				startGame();
				break;
			default:
				break;
			}
			
		}
		
	};
	
	private void initData() {
		mode = Content.currentMode;
		bottleQuantity = 0f;
		// Seconds become hundredths, e.g. 30 becomes 3000.
		count = mode.getSec()*100;
	}
	
	private void initView() {
		glView = (GLSurfaceView) findViewById(R.id.gl);
		ibt_control=(ImageButton) findViewById(R.id.ibt_control);
		layout_bottle = (ViewGroup) findViewById(R.id.layout_bottle);
		img_bottle = (ImageView) findViewById(R.id.img_bottle);
		img_challenge = (ImageView) findViewById(R.id.img_challenge);
		img_sec1 = (ImageView) findViewById(R.id.img_sec1);
		img_sec2 = (ImageView) findViewById(R.id.img_sec2);
		img_sec3 = (ImageView) findViewById(R.id.img_sec3);
		img_sec4 = (ImageView) findViewById(R.id.img_sec4);
		img_clock = (ImageView) findViewById(R.id.img_clock);
		img_sign = (ImageView) findViewById(R.id.img_sign);
		
		img_clock.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, R.drawable.game_icon_clock, display));
		img_sign.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, R.drawable.game_number_, display));
		
		WaterRenderer renderer = new WaterRenderer(water);
		glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// RGBA with 8 bits each, a 16-bit depth buffer and no stencil; the alpha channel together
		// with the translucent format lets the layout behind the water show through.
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glView.setRenderer(renderer);
		
		// Toggles play: a running game pauses drawing and the clock, a paused one resumes both,
		// and isStart flips after either branch.
		ibt_control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);	//播放音效
				
				if (isStart) {	//正在倒水
					glView.onPause();
					stopCountTimer();
					ibt_control.setImageResource(R.drawable.selector_btn_game_drink_start);
					
				}else{
					
					ibt_control.setImageResource(R.drawable.selector_btn_game_drink_pause);
					glView.onResume();			//开始倒水
					startCountTimer();
				}
				
				isStart=!isStart;
			}
		});
		
		// One empty bottle icon per bottle the mode requires; -2 is WRAP_CONTENT for both width
		// and height.
		for (int i = 0; i < mode.getNum(); i++) {
			ImageView img_bottle_ = new ImageView(this);
			img_bottle_.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, R.drawable.game_bottle2, display));
			layout_bottle.addView(img_bottle_,-2,-2);
		}
		
		updateSecView();
		
	}
	 
	private void updateSecView(){
		// Splits count into four decimal digits: 2988 gives 2, 9, 8, 8 and 512 gives 0, 5, 1, 2.
		int sec1 = count/1000;
		int sec2 = (count-sec1*1000)/100;
		int sec3 = (count-sec1*1000-sec2*100)/10;
		int sec4 = count%10;
		// Any failure while looking up or scaling a digit image is ignored, leaving the earlier
		// images in place.
		try {
			img_sec1.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, MiContent.RESID_YELLOW_NUM[sec1], display));
			img_sec2.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, MiContent.RESID_YELLOW_NUM[sec2], display));
			img_sec3.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, MiContent.RESID_YELLOW_NUM[sec3], display));
			img_sec4.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this,MiContent.RESID_YELLOW_NUM[sec4], display));
		} catch (Exception e) {
		}
	}
	
	private void updateBottleView(){
		// Fills the first bottleQuantity icons. For a target of 3 with 3 bottles, icons 0 to 2 are
		// filled and, at the last icon, a fourth empty one is appended, so past the target one
		// empty slot always trails the filled ones.
		for (int i = 0; i < bottleQuantity; i++) {
			if (i<layout_bottle.getChildCount()) {
				ImageView img_b = (ImageView) layout_bottle.getChildAt(i);
				img_b.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, R.drawable.game_bottle1, display));
			}
			if (i==layout_bottle.getChildCount()-1) {
				ImageView img_bottle_=new ImageView(this);
				img_bottle_.setImageBitmap(ImageUtil.getInstance(this).getScaledBitmap(this, R.drawable.game_bottle2, display));
				layout_bottle.addView(img_bottle_,-2,-2);
			}
		}
	}
	
	private void countFinish() {
		// Stops the water drawing before any popup or activity change.
		glView.onPause();
		if (bottleQuantity<mode.getNum()) {
			//没有达到目标瓶子数，提示重新开始,游戏失败
			//弹出失败dialog
			SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_Game_Result_Failed);	//播放音效
			// Unless the odds are "-1", the stake is lost and the loss is recorded; with "-1"
			// nothing is recorded.
			if (!"-1".equals(mode.getOdds())) {
				coin = -Content.coin;
				submitRecord();
				
				showResultDialog(false);
			}else
				showResultDialog(false);
		}else{
			SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_Game_Result_Success);	//播放音效
			// Odds "n" or "n+" carry the round on to TigerActivity without computing or recording
			// any coin here.
			if ("n".equals(mode.getOdds())||"n+".equals(mode.getOdds()) ) {
				//进入猛虎闯关
				goToTiger();
				
			}else{
				String token = ShareManager.getInstance(this).getCurrentToken();
				if (token==null || TextUtils.isEmpty(token)) {
					//如果游客模式，无法保存游戏记录
					//弹出提示
					changeBackgroundMusic(false);
					// For example, with a stake of 100, odds of 2, a target of 5 and 7 bottles,
					// the coin is 100*2 + 2*50 - 100 = 200. Odds of "-1" give the fixed 50, as for a
					// logged-in player; any other odds value than "n" or "n+" must parse as an integer.
					coin = "-1".equals(mode.getOdds()) ? 50 : Content.coin*Integer.valueOf(mode.getOdds())+((int)bottleQuantity-mode.getNum())*50-Content.coin;
					// onReLogin below submits the coin set here and shows the success popup.
					showLoginDialog(LOGIN_POSITON_Game);
				}else{
					if ("-1".equals(mode.getOdds())) {
						// Odds "-1" pay a fixed 50 coins whatever the bottle count.
						coin=50;
						
						submitRecord();
						showResultDialog(true);
					}else{
						// Same formula as the guest path, except that the bottle bonus is computed
						// in float and the total is truncated to int.
						coin = (int) (Content.coin*Integer.valueOf(mode.getOdds())+50f*(bottleQuantity-mode.getNum())-Content.coin);
						submitRecord();
						
						showResultDialog(true);
					}
				}
			}
		}
	}
	
	private void showResultDialog(boolean isSuccess){
		// Every result display reports the end event for the mode.
		trackGame(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.popwindow_game_result, null);
		ImageView img_result = (ImageView) contentView.findViewById(R.id.img_result);
		ImageView img_result_lose = (ImageView) contentView.findViewById(R.id.img_result_lose);
		MiTextView mtxt_num = (MiTextView) contentView.findViewById(R.id.mtxt_num);
		MiTextView mtxt_num2 = (MiTextView) contentView.findViewById(R.id.mtxt_num2);
		LinearLayout layout_coin1 = (LinearLayout) contentView.findViewById(R.id.layout_coin1);
		LinearLayout layout_coin2 = (LinearLayout) contentView.findViewById(R.id.layout_coin2);
		ImageButton ibt_continue = (ImageButton) contentView.findViewById(R.id.ibt_continue);
		ImageButton ibt_shop = (ImageButton) contentView.findViewById(R.id.ibt_shop);
		ImageButton ibt_bang = (ImageButton) contentView.findViewById(R.id.ibt_bang);
		
		if (isSuccess) {
			img_result.setVisibility(View.VISIBLE);
			img_result_lose.setVisibility(View.INVISIBLE);
			mtxt_num.setText(String.valueOf(mode.getNum()));
			// Second figure is the bottles beyond the target, e.g. 7 bottles against a target of 5
			// shows 2.
			mtxt_num2.setText(String.valueOf((int)bottleQuantity-mode.getNum()));
			NumUtil numUtil = new NumUtil();
			if ("-1".equals(mode.getOdds())) {
				numUtil.getGoldAddView(this, layout_coin1, "50");					
				numUtil.getGoldAddView(this, layout_coin2, "0");
			}else{
				// Stake times odds, and 50 per extra bottle; their sum minus the stake is the coin
				// computed in countFinish.
				numUtil.getGoldAddView(this, layout_coin1,String.valueOf(Content.coin*Integer.valueOf(mode.getOdds())));					
				numUtil.getGoldAddView(this, layout_coin2, String.valueOf(((int)bottleQuantity-mode.getNum())*50));
			}
		}else{
			View layout_tip1 = contentView.findViewById(R.id.layout_tip1);
			View layout_tip2 = contentView.findViewById(R.id.layout_tip2);
			ImageView img_emoji = (ImageView) contentView.findViewById(R.id.img_emoji);
			layout_tip1.setVisibility(View.INVISIBLE);
			layout_tip2.setVisibility(View.INVISIBLE);
			img_emoji.setVisibility(View.VISIBLE);
			img_result.setVisibility(View.INVISIBLE);
			img_result_lose.setVisibility(View.VISIBLE);
		}
		
		ibt_continue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223599,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);	//播放音效		
				//继续
		    	dissmissResultDialog();
		    	// Content.isRecognized selects one of the two chooser screens; both get is_check
		    	// false, and this activity finishes.
		    	if (Content.isRecognized) {
		    		//跳转至智能推荐页
					Intent intent = new Intent(GameActivity.this, ChooseActivity2.class);
					intent.putExtra("is_check", false);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(GameActivity.this, ChooseActivity.class);
					intent.putExtra("is_check", false);
					startActivity(intent);
					finish();
				}
			}
		});
		ibt_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223600,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);	//播放音效
				//跳转至商城页面
				changeBackgroundMusic(false);
				Intent intent = new Intent(GameActivity.this, ShoppingMallActivity.class);
				startActivity(intent);
			}
		});
		ibt_bang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223601,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);	//播放音效
				//跳转至排行榜页面
				dissmissResultDialog();
				Intent intent = new Intent(GameActivity.this, BangActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		try {
			// Full-screen and focusable so the popup takes input away from the game; a failure to
			// show it is only logged.
			resultPopupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			View rootview = getWindow().findViewById(android.R.id.content);
			resultPopupWindow.setFocusable(true);
			resultPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dissmissResultDialog(){
		try {
			if (resultPopupWindow!=null && resultPopupWindow.isShowing()) {
				resultPopupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void goToTiger(){
		Intent intent = new Intent(this, TigerActivity.class);
		// The bottle total is passed as a float extra.
		intent.putExtra("game_bottle", bottleQuantity);
		startActivity(intent);
		finish();
	}
	
	private void saveRecordToDB(){
		// Only a logged-in user gets a local record.
		if (currentUser!=null) {
			String uid = ShareManager.getInstance(this).getCurrentUid();
			dbManager.findUserByUId(uid);
			// The id returned by addGameRecord is kept on game so the server callback can mark
			// this same record as submitted.
			game = new Game(currentUser.getId(), mode.getId(), Integer.parseInt("2"), coin, bottleQuantity);
			int gameId = dbManager.addGameRecord(game);
			game.setId(gameId);
		}
	}
	
	private void sendResultToServer(){
		String token = ShareManager.getInstance(this).getCurrentToken();
		MiApplication app = (MiApplication) getApplication();
		HttpRequestManager httpRequestManager = app.getHttpRequestManager();
		// Bottles, coin and mode id go as strings, so a float bottle count of 7 is sent as "7.0".
		httpRequestManager.gamePlayRecrodForDrink(token, String.valueOf(bottleQuantity), String.valueOf(coin),String.valueOf(mode.getId()), new DataResponseListener() {
			
			@Override
			public void dataResponseListener(int requestCode, String msg, Object... resultData) {
				// The first result item is a map of the player's new totals, which are written to
				// both the in-memory user and the stored user.
				if (resultData.length>0) {
					Map<String, String> params = (Map<String, String>) resultData[0];
					String stot_score = params.get("tot_score");
					String stot_coin = params.get("tot_coin");
					String stot_diamond = params.get("tot_diamond");
					
					// A total that fails to parse skips all updates, so the local record stays
					// unmarked.
					try {
						float tot_score = Float.parseFloat(stot_score);
						int tot_coin = Integer.parseInt(stot_coin);
						int tot_diamond = Integer.parseInt(stot_diamond);
						currentUser.setTotalScore(tot_score);
						currentUser.setGold(tot_coin);
						currentUser.setDiamond(tot_diamond);
						
						String uid = ShareManager.getInstance(GameActivity.this).getCurrentUid();
						User user = DBManager.getInstance().findUserByUId(uid);
						user.setTotalScore(tot_score);
						user.setGold(tot_coin);
						user.setDiamond(tot_diamond);
						DBManager.getInstance().updateUser(user);
						
						// The local record is marked as sent only after the totals have been
						// applied.
						game.setSubmited(1);
						dbManager.updateGameRecord(game);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// The progress popup from submitRecord is dismissed on both success and error.
				dismissProgressDialog();
			}
			
			@Override
			public void errorResponse(MiException e) {
				dismissProgressDialog();
				String error = miApplication.getErrorMessage(e.getErrorCode());
				showErrorDialog(error);
			}
		});
	}
	
	/**
	 * Saves locally before sending, so game already carries its record id when the server answers.
	 */
	private void submitRecord() {
		showProgressDialog(getString(R.string.all_loading));
		saveRecordToDB();
		sendResultToServer();
	}
	
	@Override
	public void onBackPressed() {
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);	//播放音效
		
		// In MODE7, back leaves for a chooser screen at once, with no quit prompt and no record.
		if (Content.currentMode.getId()==Content.MODE7.getId()) {
			if (Content.isRecognized) {
	    		//跳转至智能推荐页
				Intent intent = new Intent(GameActivity.this, ChooseActivity2.class);
				intent.putExtra("is_check", false);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(GameActivity.this, ChooseActivity.class);
				intent.putExtra("is_check", false);
				startActivity(intent);
				finish();
			}
		}else{
			// Pauses drawing, tilt input and the clock before asking whether to quit; isStart is
			// left as it was.
			glView.onPause();			//水暂停
			
			ibt_control.setImageResource(R.drawable.selector_btn_game_drink_start);
			sensorManager.unregisterListener(sensorListener,sensor);	//停止监听
			stopCountTimer();
			showQuitDialog();
		}
	}
	
	private void showQuitDialog(){
		//弹出是否退出的对话框
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.popwindow_game_quit, null);
		ImageButton ibt_confirm = (ImageButton) contentView.findViewById(R.id.ibt_confirm);
		ImageButton ibt_cancel = (ImageButton) contentView.findViewById(R.id.ibt_cancel);
		
		ibt_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//退出
				dissmissQuitDialog();
				SoundEffectManager.getInstance().play(SoundEffectManager.Game_Drink_Game_Result_Failed);	//播放音效
				// A logged-in player who quits loses the stake, and the loss is recorded.
				if (currentUser !=null) {
					coin = -Content.coin;		//如果退出
					//提交数据
					submitRecord();
					showResultDialog(false);
				}else
				{
					// A guest only reports the end event and returns to a chooser screen.
					trackGame(false);
					if (Content.isRecognized) {
			    		//跳转至智能推荐页
						Intent intent = new Intent(GameActivity.this, ChooseActivity2.class);
						intent.putExtra("is_check", false);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(GameActivity.this, ChooseActivity.class);
						intent.putExtra("is_check", false);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		
		// Cancel undoes each pause step of onBackPressed and resumes the game.
		ibt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//继续
				//弹出框消失
				dissmissQuitDialog();
				//水游戏继续
				glView.onResume();			//开始倒水
				ibt_control.setImageResource(R.drawable.selector_btn_game_drink_pause);
				//加速度传感器继续
				if (sensor!=null) {
					sensorManager.registerListener(sensorListener,sensor,SensorManager.SENSOR_DELAY_FASTEST);
				}
				//计时器继续
				startCountTimer();
				// Set true so tilt input applies again, including when the game had been paused
				// with the button before back was pressed.
				isStart = true;
			}
		});
		
		quitPoputWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		View rootview = getWindow().findViewById(android.R.id.content);
		quitPoputWindow.setFocusable(true);
		quitPoputWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
	private void dissmissQuitDialog(){
		if (quitPoputWindow!=null && quitPoputWindow.isShowing()) {
			quitPoputWindow.dismiss();
		}
	}
	
	@Override
	protected void onReLogin(boolean isSuccess, User user) {
		super.onReLogin(isSuccess, user);
		//进行成绩的提交
		submitRecord();
		showResultDialog(true);
	}
	private void initBgBitmap(){
		// Cleared first so a repeat call does not add the images twice; the handler cycles through
		// this list as bottles are emptied.
		list_bg.clear();
		for (int bg : BG_RESID) {
			list_bg.add(ImageUtil.getInstance(this).getBitmap(this, bg));
		}
	}
}
