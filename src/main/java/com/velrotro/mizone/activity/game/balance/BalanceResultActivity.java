/*
 * Turns a finished balance-game run, passed in as a JSON string extra, into a reward record and
 * shows a result popup. onCreate shows a progress dialog and posts a delayed message whose handler
 * runs initData. initData parses the run, computes the shown and net coin amounts and, once a
 * logged-in user exists, calls submitRecord. submitRecord stores the run locally and then posts it
 * to the server; the reply updates the user's totals and opens the popup, while an error shows a
 * message and finishes half a second later. Each popup button finishes this activity, optionally
 * opening the shop or the share screen.
 */
package com.velrotro.mizone.activity.game.balance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.ShoppingMallActivity;
import com.velrotro.mizone.activity.square.ShareBalanceActivity;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceResultActivity extends MiBaseActivity {

	private Button btn_submit;
	private Button btn_die;
	private Button btn_win;
	
	/**
	 * Stage number from the intent, 0 if absent; it raises the score-to-coin rate in initData.
	 */
	private int stage;
	/**
	 * Set equal to the parsed miles in initData and sent to the server as the score.
	 */
	private float score;
	private float milesInt;
	private int coin;
	/**
	 * Gross reward shown in the popup and share screen, before revive and stage-purchase costs are
	 * taken off; coin holds the net value that is recorded and submitted.
	 */
	private int showCoin;
	private int diamond;
	/**
	 * Local record created in saveRecordToDB; the server callback needs it to mark the run as
	 * submitted, so it must exist before sendResultToServer replies.
	 */
	private Game game;
	
	private PopupWindow resultPopupWindow;
	/**
	 * Inflated popup content, set only by showResultDialog; onResume treats a non-null view as
	 * proof the result has already been shown once.
	 */
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_balance_game);
		
		initView();
		
		SoundEffectManager.getInstance().init(this);
		SoundEffectManager.getInstance().initGameBackgroundPlayer(this, 1);
		this.changeBackgroundMusic(true);
		
		this.showProgressDialog("");
		// initData runs from the handler half a second later, while the progress dialog is up.
		handler.sendEmptyMessageDelayed(0x313, 500); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause closed the result popup: it is shown again.
		if(view != null && resultPopupWindow == null){
			showResultDialog(true);
		}
	}
	
	private Handler handler = new Handler(){
		// 0x313 starts result processing; 0x382 follows a server error and closes the error
		// dialog, clears the game-running flag and finishes.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0x313) {
				initData();
			}else if(msg.what == 0x382){
				dissErrorDialog();
				ShareManager.getInstance(BalanceResultActivity.this).setGameOnCreate(false);
				finish();
			}
		}
	};

	public void initData(){
		
		Intent intent = getIntent();
		
		if(intent != null){
			// All reward values come from this JSON; if it is null or empty nothing happens and
			// the progress dialog stays up.
			String gameResult = intent.getStringExtra("gameResult");
			int buyStageCoin = intent.getIntExtra("BuyStageCoin", 0);
			stage = intent.getIntExtra("stage", 0);
			
			Log.i("GameResult", "stage: "+ stage + "gameResult: "+gameResult+",buyStageCoin="+buyStageCoin);
			
			if(gameResult != null && !"".equals(gameResult)){
				GameConfig gameSetting = ShareManager.getInstance(this).getGameSetting();
				try {
					JSONObject resultJson = new JSONObject(gameResult);
					String miles = resultJson.getString("miles");
					String revive = resultJson.getString("reviveTimes");
					// This local string shadows the diamond field, which is why the field is
					// assigned through this.diamond below.
					String diamond = resultJson.getString("diamonds");
					resultJson.getString("obstacles");
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236186,c3119,i0,m202,h", revive);
					JSONArray jsonArray = resultJson.getJSONArray("fruits");
					
					// Both game-setting values are strings; a non-numeric value throws
					// NumberFormatException, which the JSONException handler below does not catch.
					int reviveCoin = Integer.valueOf(gameSetting.getCoin_revive());
					milesInt = 0;
					int reviveTime = 0;
					int fruitsCount = 0;
					float scoreToCoin = Float.valueOf(gameSetting.getScore_to_coin());
					
					// Each fruits entry is a count given as a string, and the counts are summed.
					for(int i=0;i<jsonArray.length();i++){
						fruitsCount += Integer.valueOf(jsonArray.getString(i));
					}
					
					if(diamond!= null && !TextUtils.isEmpty(diamond)){
						this.diamond = Integer.valueOf(diamond);
					}
					
					if(miles != null && !TextUtils.isEmpty(miles)){
						milesInt = Float.valueOf(miles);
					}
					if(revive != null && !TextUtils.isEmpty(revive)){
						reviveTime = Integer.valueOf(revive);
					}
					
					score = milesInt ;
					// Each stage above 1 adds 0.1 to the rate: a base rate of 1.0 at stage 3 gives
					// 1.2.
					scoreToCoin += (stage-1)*0.1f;
					
					// Each fruit is worth 50 coins; with 100.5 miles, rate 1.2 and 2 fruits this
					// is round(120.6 + 100) = 221.
					showCoin = Math.round((milesInt*scoreToCoin + fruitsCount*50));
					
					// Same example with 1 revive at 50 coins and 20 coins spent buying the stage:
					// round(220.6 - 50 - 20) = 151. The result can be negative when costs exceed
					// the run's earnings.
					coin = Math.round((milesInt*scoreToCoin + fruitsCount*50) - reviveTime*reviveCoin - buyStageCoin);
					
					currentUser = ((MiApplication) getApplication()).getCurrentUser(BalanceResultActivity.this);
					
					if(currentUser != null){
						submitRecord();
					}else{
						this.dismissProgressDialog();
						showLoginDialog(LOGIN_POSITON_Game);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The game buttons in the shared layout are hidden because this screen only shows the result
	 * popup.
	 */
	private void initView(){
		btn_submit =  (Button) findViewById(R.id.btn_submit);
		btn_die = (Button) findViewById(R.id.btn_die);
		btn_win = (Button) findViewById(R.id.btn_win);
		
		btn_submit.setVisibility(View.GONE);
		btn_die.setVisibility(View.GONE);
		btn_win.setVisibility(View.GONE);
	}
	
	/**
	 * Order matters: the local record must be created first, because the server callback marks
	 * that same game object as submitted.
	 */
	private void submitRecord(){
		saveRecordToDB();
		sendResultToServer();
	}
	
	private void saveRecordToDB(){
		if(currentUser != null){
			String uid = ShareManager.getInstance(this).getCurrentUid();
			dbManager.findUserByUId(uid);
			// Saved with the net coin; addGameRecord returns the new row id, which is kept on the
			// object so updateGameRecord can find it later.
			game = new Game(currentUser.getId(),stage,Integer.parseInt("1"),coin,score);
			int gameId = dbManager.addGameRecord(game);
			game.setId(gameId);
		}
	}
	

	@Override
	protected void onReLogin(boolean isLogined,User currentUser) {
		super.onReLogin(isLogined,currentUser);
		if(isLogined){
			showProgressDialog(getString(R.string.all_loading));
			submitRecord();
		}else {
			finish();
		}
		
	}

	@Override
	protected void onDissLoginDialog() {
		super.onDissLoginDialog();
		ShareManager.getInstance(this).setGameOnCreate(false);
		finish();
	}
	
	private void sendResultToServer(){
		final String token = ShareManager.getInstance(this).getCurrentToken();
		 MiApplication application=  (MiApplication) getApplication();
		final HttpRequestManager httpRequestManager=application.getHttpRequestManager();
		// Sends score, net coin, diamonds and stage as strings together with the stored token.
		httpRequestManager.gamePlayRecrodForBalance(token, String.valueOf(score), String.valueOf(coin), String.valueOf(diamond), String.valueOf(stage), new DataResponseListener() {
			@Override
			public void dataResponseListener(int code, String vaule, Object... dataStructs) {
				// The first data element is expected to be a map of the user's new server totals;
				// if it is absent the popup still opens without updating anything.
				if(dataStructs.length>0){
					Map<String, String> valueMap = (Map<String, String>) dataStructs[0];
					String tot_score = valueMap.get("tot_score");
					String tot_coin = valueMap.get("tot_coin");
					String tot_diamond = valueMap.get("tot_diamond");
					// A total that fails to parse skips the remaining updates, including marking
					// the game submitted, but the popup still opens.
					try {
						float scoreFloat = Float.parseFloat(tot_score);
						int coinInt = Integer.parseInt(tot_coin);
						int diamondInt = Integer.parseInt(tot_diamond);
						currentUser.setTotalScore(scoreFloat);
						currentUser.setGold(coinInt);
						currentUser.setDiamond(diamondInt);
						// The stored user row is updated separately from the in-memory currentUser
						// so both agree with the server.
						User user = DBManager.getInstance().findUserByUId(ShareManager.getInstance(BalanceResultActivity.this).getCurrentUid());
						user.setTotalScore(scoreFloat);
						user.setGold(coinInt);
						user.setDiamond(diamondInt);
						DBManager.getInstance().updateUser(user);
						
						game.setSubmited(1);
						dbManager.updateGameRecord(game);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				}
				dismissProgressDialog();
				showResultDialog(true);
			}
			
			@Override
			public void errorResponse(MiException e) {
				dismissProgressDialog();
				String errorMessage = miApplication.getErrorMessage( e.getErrorCode());
				showErrorDialog(errorMessage);
				// The delay lets the error dialog be seen before the handler closes it and
				// finishes the activity.
				handler.sendEmptyMessageDelayed(0x382, 500);
			}
		});
	}
	
	/**
	 * Every caller in this class passes true, so the win layout with diamond and coin counts is
	 * the one shown; the die layout shows score and coin instead.
	 */
	private void showResultDialog(final boolean isWin){
		
		MiTextView mtxt_score;
		MiTextView mtxt_kilometer;
		LinearLayout layout_coin;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		if(isWin){
				view = inflater.inflate(R.layout.popwindow_balance_game_win, null);
				
				LinearLayout layout_diamond = (LinearLayout) view.findViewById(R.id.layout_diamond);
				layout_coin = (LinearLayout) view.findViewById(R.id.layout_coin);
				NumUtil numUtil = new NumUtil();
				numUtil.getDiamondView(this, layout_diamond, String.valueOf(diamond));
				numUtil.getGoldView(this, layout_coin, String.valueOf(showCoin));
		}else{
			view = inflater.inflate(R.layout.popwindow_balance_game_die, null);
			
			mtxt_score = (MiTextView) view.findViewById(R.id.mtxt_num);
			mtxt_score.setText(String.valueOf(score));
			
			layout_coin = (LinearLayout) view.findViewById(R.id.layout_coin);
			NumUtil numUtil = new NumUtil();
			numUtil.displayGoldView(this, layout_coin, String.valueOf(showCoin));
			
		}
			
			mtxt_kilometer = (MiTextView) view.findViewById(R.id.mtxt_kilometer_result);
			
			ImageButton continueBtn = (ImageButton) view.findViewById(R.id.ibt_continue);
			ImageButton storeBtn = (ImageButton) view.findViewById(R.id.ibt_end);
			ImageButton shareBtn = (ImageButton) view.findViewById(R.id.ibt_revive);
			
			// Shows miles cut, not rounded, to at most two decimals: "12.3456" has its point at 2,
			// so the cut at 5 gives "12.34"; "12.5" has end 5 beyond its length 4, so it stays
			// whole.
			String score = String.valueOf(milesInt);
			String resultString = score;
			if(score !=null && !"".equals(score)){
				int index = score.indexOf(".");
				
			    index = index + 3;
				if(index <= score.length()){
					resultString = score.substring(0, index);	
				}
			}
			
			mtxt_kilometer.setText(resultString+"km");
			
			continueBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
					// Clearing the game-running flag before finish happens on every exit path from
					// this screen.
					ShareManager.getInstance(BalanceResultActivity.this).setGameOnCreate(false);
					finish();
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200278978,c3119,i0,m202,h");
				}
			});
			
			storeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236193,c3119,i0,m202,h");
					SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
					// Background music is stopped before leaving for the shop or share screen; the
					// continue button leaves it running.
					BalanceResultActivity.this.changeBackgroundMusic(false);
					Intent intent = new Intent(BalanceResultActivity.this ,ShoppingMallActivity.class);
					startActivity(intent);
					finish();
					
				}
			});
			
			shareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200278977,c3119,i0,m202,h");
						changeBackgroundMusic(false);
						float result_Miles;
						float result_Coin;
						float result_Diamond;
						
						ShareManager.getInstance(BalanceResultActivity.this).setGameOnCreate(false);
						result_Miles = milesInt;
						// The float extras carry the gross showCoin rather than the net recorded
						// coin.
						result_Coin = showCoin;
						result_Diamond = diamond;
						Intent intent = new Intent(BalanceResultActivity.this ,ShareBalanceActivity.class);
						intent.putExtra("Balance_Result_Miles", result_Miles);
						intent.putExtra("Balance_Result_Coin", result_Coin);
						intent.putExtra("Balance_Result_Diamond", result_Diamond);
						startActivity(intent);
						finish();
				}
			});
			
			try {
				// Full-screen and non-focusable; shown over the content view. Any failure, such as
				// the activity window being gone, is only logged.
				resultPopupWindow = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		        View parentView = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		        resultPopupWindow.setFocusable(false);
		        resultPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismissing and nulling the popup here is what lets onResume rebuild it.
		if(resultPopupWindow != null && resultPopupWindow.isShowing()){
			resultPopupWindow.dismiss();
			resultPopupWindow = null;
		}
	}
	
	/**
	 * Captures either the whole decor view or only the result layout inside the popup, which needs
	 * showResultDialog to have run, and writes it as a JPEG at quality 45 to a fixed file name,
	 * replacing the previous capture. It returns the file path even when writing failed.
	 */
	public String getCurrentImage(boolean ifAllScreen){
		Bitmap Bmp;
		if(ifAllScreen){
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int w = display.getWidth();
			int h  = display.getHeight();
			Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			View decorview = getWindow().getDecorView();
			decorview.setDrawingCacheEnabled(true);
			// The drawing cache replaces the bitmap allocated just above, so the full-screen image
			// is the decor view's cached rendering.
			Bmp = decorview.getDrawingCache();
		}else{
			View layout_data = view.findViewById(R.id.layout_result);
		    layout_data.setDrawingCacheEnabled(true);
		    // The cache is copied before it is disabled, since disabling it can release the cached
		    // bitmap.
		    Bmp = Bitmap.createBitmap(layout_data.getDrawingCache());
		    layout_data.setDrawingCacheEnabled(false);
		}
		
	    String SavePath = getSDCardPath() + "/Mizone/ScreenImage";
	    
	    String filepath = "";
	    try {
	        // Create path if it doesn't exist
	        File path = new File(SavePath);
	        filepath =  SavePath + "/Screen" + ".jpg" ;
	        File file = new File(filepath);
	        if (!path.exists()) {
	            path.mkdirs();
	        }
	        if (!file.exists()) {
	            file.createNewFile();
	        }
	        FileOutputStream fos = new FileOutputStream(file);
	        if (fos != null) {
	            Bmp.compress(Bitmap.CompressFormat.JPEG, 45, fos);
	            fos.flush();
	            fos.close();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return filepath;
	}
	
	private String getSDCardPath()
	{
	    File sdcardDir = null;
	    boolean sdcardExist = Environment.getExternalStorageState()
	        .equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在    
	    if   (sdcardExist)   
	    {                               
	      sdcardDir = Environment.getExternalStorageDirectory();
	    }
	    // With no mounted card this returns an empty string, so the caller's save path becomes the
	    // bare "/Mizone/ScreenImage".
	    return  sdcardDir == null ? "" : sdcardDir.toString(); 
	}
}
