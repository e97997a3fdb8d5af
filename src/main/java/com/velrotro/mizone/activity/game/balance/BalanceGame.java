/*
 * Hosts the native balance game in a Cocos2d-x activity and returns its result to the Java
 * screens. onCreate reads the stage and coin extras, creates a screen-bright wake lock and stores
 * itself in a static field exposed through getInstance. reCallJavaActivity ends a round: it sends
 * stage-keyed tracking hits with the elapsed seconds and opens BalanceResultActivity with the
 * score, stage and coin count. The lifecycle methods pair wake lock acquire and release with
 * analytics sessions, and use isCheckScreen to track whether the player left the game.
 */
package com.velrotro.mizone.activity.game.balance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.util.CodeTrackUtil;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BalanceGame extends Cocos2dxActivity {

	static 
	{
		// Loaded when the class initialises, before any activity instance exists.
		System.loadLibrary("game");
	}
	
	private long startTime;
	private long stopTime; 
	
	private PowerManager.WakeLock wakeLock;
	
	public static String Balance_Game_Setting;
	
	private int buyStageCoin;
	private int gameStage;
	
	/**
	 * Set in onCreate and not cleared in onDestroy.
	 */
	static BalanceGame instance;
	
	protected boolean isCheckScreen;
	private boolean screenLocked;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// Both extras default to 0 when absent, and stage 0 matches no tracking case.
			buyStageCoin = intent.getIntExtra("BuyStageCoin", 0);
		}
		
		gameStage = intent.getIntExtra("stage", 0);
		
		Log.i("BLGame", "game stage: " + gameStage);
		
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);    
		// ON_AFTER_RELEASE keeps the screen lit briefly after release. Acquire in onResume and
		// release in onPause keep the lock held only while the game is in front.
		wakeLock = 
	    powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|
	            PowerManager.ON_AFTER_RELEASE, 
	            "MyActivity");
		
		instance = this;
		
		// Set only here, so the interval counts from creation and includes any time spent paused.
		startTime = System.currentTimeMillis();
	}
	
	public static Object getInstance()
	{
		return instance;
	}
	
	public static String getConfiguration()
	{
		return Balance_Game_Setting;
	}
	
	public void reCallJavaActivity(String stageScore)
	{
		CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236186,c3119,i0,m202,h");
		
		stopTime = System.currentTimeMillis();
		// Milliseconds to whole seconds, truncated: 65432 ms gives 65.
		long interval = (stopTime - startTime) / 1000;
		
		gameEndTrack();
		codeTrack(interval);
		
		sendResult(stageScore);
		
		ShareManager.getInstance(getApplicationContext()).setFisrtShowGameInfo(false);
	}
	
/**
 * 游戏成绩trackcode
 * @param passedtime
 */
	private void codeTrack(long passedtime){
		String site = null;
		// Stages 1 to 4 each pick their own address. Any other stage passes null with the
		// duration.
		switch (gameStage) {
		case 1:
			site = "http://v.admaster.com.cn/i/a14486,b200239523,c3119,i0,m202,h";
			break;
		case 2:
			site = "http://v.admaster.com.cn/i/a14486,b200239524,c3119,i0,m202,h";
			break;
		case 3:
			site = "http://v.admaster.com.cn/i/a14486,b200239525,c3119,i0,m202,h";
			break;
		case 4:
			site = "http://v.admaster.com.cn/i/a14486,b200239526,c3119,i0,m202,h";
			break;
		default:
			break;
		}
		CodeTrackUtil.onClick(site,String.valueOf(passedtime));
	}
	
	
	/**
	 * 游戏结束trackcode
	*/
	private void gameEndTrack(){
		String site = null;
      	// Same stage mapping as codeTrack, but for the game-end hit, sent without a duration.
      	switch (gameStage) {
		case 1:
			site = "http://v.admaster.com.cn/i/a14486,b200239519,c3119,i0,m202,h";
			break;
		case 2:
			site = "http://v.admaster.com.cn/i/a14486,b200239520,c3119,i0,m202,h";
			break;
		case 3:
			site = "http://v.admaster.com.cn/i/a14486,b200239521,c3119,i0,m202,h";
			break;
		case 4:
			site = "http://v.admaster.com.cn/i/a14486,b200239522,c3119,i0,m202,h";
			break;
		default:
			break;
		}
      	CodeTrackUtil.onClick(site);
    }
	
	public void sendResult(String stageScore)
	{
		Intent intent = new Intent(this, BalanceResultActivity.class);
		intent.putExtra("gameResult", stageScore);
		intent.putExtra("BuyStageCoin", buyStageCoin);
		intent.putExtra("stage", gameStage);
		startActivity(intent);
	}
	
	@Override
	 protected void onResume()
	 {
		 super.onResume();
	   	 MobclickAgent.onResume(this);
	   	 
	   	 doAfterOnResume();
	   	 if(wakeLock != null)
	   	 {
	   		 wakeLock.acquire();
	   	 }

	 }
	
	 /**
	  * Protected hook that re-arms the leave check each time the game resumes.
	  */
	 protected void doAfterOnResume()
	 {
		isCheckScreen = true; 
	 }
	
	@Override
	protected void onPause()
	{
		 super.onPause();
		
		 MobclickAgent.onPause(this);
		 
		 if(wakeLock != null)
		 {
			 wakeLock.release();
		 }
		
		 // If the screen is still on at pause, the player switched away rather than locking the
		 // phone, so the check is disarmed. A screen-off pause keeps it armed.
		 if(isCheckScreen)
		 {
		    startScreenCheck();
		 }
	}
	
	
	private void startScreenCheck()
	{
		screenLocked = isScreenLocked(this.getApplication());
		 
		if(!screenLocked)
		{
			doAfterUserUnDo();
		}
	}
		 

	 private boolean isScreenLocked(Context c){
	      PowerManager powerManager = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
	      return !powerManager.isScreenOn();
	 }

	 protected void doAfterUserUnDo()
	 {
		 isCheckScreen = false;
	 }
	  
	@Override
	protected void onStop()
	{
		super.onStop();

		if(isCheckScreen)
		{
		   // Disarms the check when no process of this app is in the foreground at stop.
		   if(!isAppOnForeground())
		   { 		
			   doAfterUserUnDo();		
		   }
		}

	}

	 private boolean isAppOnForeground()
	 {  
	     ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);  
	     String packageName = getApplicationContext().getPackageName();  
	     List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();  
	     if (processInfos != null)  
	     {  
	         for (ActivityManager.RunningAppProcessInfo processInfo : processInfos)  
	         {  
	             // The contains match also accepts processes named with the package plus a suffix,
	             // such as a separate ":" process.
	             if (processInfo.processName.contains(packageName) && processInfo.importance  
	                     == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)  
	             {  
	                 return true;  
	             }  
	         }  
	     }  
	     return false;  
	 } 

	 @Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
   
}
