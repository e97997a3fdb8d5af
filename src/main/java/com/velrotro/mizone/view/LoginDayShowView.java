/*
 * Shows a popup with a seven-day login reward calendar and the reward of the selected day. The
 * constructor runs initDaysView, which reads the description JSON twice, once for reward types and
 * once for a "coin-diamond" string per day. It then lays out seven day tiles in rows of three,
 * three and one, and queues a message for today. Each tile click queues the same kind of message
 * with its 1-based day and whether it is claimed. The handler splits that day's string and pushes
 * the diamond and coin amounts into the two number displays.
 */
package com.velrotro.mizone.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.NumUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDayShowView {
	/**
	 * Keys are matched literally, with the quote marks and leading u, so the description must use
	 * exactly these strings as JSON keys.
	 */
	private static final String U_DIAMOND = "u'diamond'";
	private static final String U_COIN = "u'coin'";
	private Context context;
	private PopupWindow mPopupWindow;
	private RelativeLayout layout;
	private RelativeLayout fontLayout;
	private LinearLayout dayNumTv;
	private LinearLayout awardContentTv;
	private ImageView dayAwardFont;
	private ImageView dayShowBgDown;
	private String[] awardValues;
	/**
	 * Created in initDaysView; diamondNum fills dayNumTv and coinNum fills awardContentTv.
	 */
	private NumUtil diamondNum;
	private NumUtil coinNum;
	/**
	 * @param context
	 * @param currentDays			当前天数
	 * @param coinValue
	 * @param description			描述
	 */
	public LoginDayShowView(Context context, int currentDays,
			String coinValue, String description) {
		super();
		this.context = context;
		initDaysView(currentDays,description);
	}
	
	public void showPopupWindow(){
		// Does nothing while a window is showing. Otherwise a new PopupWindow wraps the current
		// layout, so a later initDaysView call takes effect on the next show.
		if(!(mPopupWindow != null && mPopupWindow.isShowing())){
			try {
				mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// A non-Activity context fails this cast inside the try: the trace is printed,
				// nothing is shown, and the sound still plays.
				View parentView = ((Activity) context).getWindow().findViewById(android.R.id.content);
				
				mPopupWindow.setFocusable(false);
				mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow.setTouchable(false);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show_Error);
		}
	}

	public boolean isShowErrorPopupWindow(){
		boolean result = false;
		if(mPopupWindow!= null)
			result = mPopupWindow.isShowing();
		return result;
	}
	
	public void setDiamondCoin(String diamondValue,String coinValue){
		// Relies on initDaysView having created both NumUtil objects and found their containers,
		// which the constructor ensures.
		diamondNum.displayDiamondView(context, dayNumTv, diamondValue);
		coinNum.displayGoldView(context, awardContentTv, coinValue);
	}
	
	public void dismissErrorPopupWindow(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			try{
				mPopupWindow.dismiss();
				
			} catch(Exception e){
				
			}
		}
	}
	
	public void initDaysView(int currentDays, String description){
		// Maps the day count onto 1..7 so today falls within the week: 3 gives 3, 7 gives 7, 8
		// gives 1 and 14 gives 7.
		int currentWeekDay = currentDays%7 == 0?7:currentDays%7;
		int[] awardType = createAwardType(description);
		// If the JSON fails to parse or a day is missing, both arrays keep their defaults (0 and
		// null) from that day on.
		awardValues = createAwardContent(description);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layout = (RelativeLayout)layoutInflater.inflate(R.layout.popwindow_day_award, null);
		
		LinearLayout dialogContent = (LinearLayout)layout.findViewById(R.id.layout_day_award_dialog_content);
		dialogContent.setOrientation(LinearLayout.VERTICAL);
		
		ImageButton awardBtn = (ImageButton)layout.findViewById(R.id.day_award_dialog_btn);
		
		fontLayout = (RelativeLayout)layout.findViewById(R.id.day_show_font_layout);
		dayShowBgDown = (ImageView)layout.findViewById(R.id.day_show_bg_down);
		diamondNum = new NumUtil();
		coinNum = new NumUtil();
		
		// Must run before the queued message is handled, because the handler writes into
		// dayAwardFont, dayNumTv and awardContentTv.
		initFontView();
		
		// sendMessage only queues, so today's reward appears once the looper dispatches it. arg2 0
		// picks the claimed styling, since today counts as claimed.
		Message message = new Message();
		message.what = 888;
		message.arg1 = currentWeekDay;
		message.arg2 = 0;
		handler.sendMessage(message);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(15, 10, 15, 10);
		
		LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParamsLine.gravity = Gravity.CENTER_HORIZONTAL;
		
		View[] daysView = new View[7];
		// i runs from 1 to 7, and each tile gets the 0-based index i-1 with that day's type and
		// value.
		for(int i = 1; i < 8; i++){
			daysView[i-1] = createDaysView(i-1,currentWeekDay, awardType[i-1], awardValues[i-1]);
		}
		
		LinearLayout line1 = new LinearLayout(context);
		line1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout line2 = new LinearLayout(context);
		line2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout line3 = new LinearLayout(context);
		line3.setOrientation(LinearLayout.HORIZONTAL);
		
		// Days one to three go in the first row, four to six in the second, and day seven alone in
		// the third.
		line1.addView(daysView[0], layoutParams);
		line1.addView(daysView[1], layoutParams);
		line1.addView(daysView[2], layoutParams);
		
		line2.addView(daysView[3], layoutParams);
		line2.addView(daysView[4], layoutParams);
		line2.addView(daysView[5], layoutParams);
		
		line3.addView(daysView[6], layoutParams);
		
		dialogContent.addView(line1, layoutParamsLine);
		dialogContent.addView(line2, layoutParamsLine);
		dialogContent.addView(line3, layoutParamsLine);
		
		Log.i("LoginInfo", "awardValue: " + awardValues[currentWeekDay-1]);
		awardBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button only closes the popup.
				dismissErrorPopupWindow();
			}
			
		});	
	}
	
	/**
	 * 获取每日奖励值
	 * @param description
	 * @return
	 */
	private String[] createAwardContent(String description){
		// Builds one string per day, "coin-diamond". Coin 100 and diamond 5 give "100-5", coin 100
		// alone "100" and diamond 5 alone "-5".
		String[] awardContent = new String[7];
		try {
			JSONObject awardJsonObject = new JSONObject(description);
			for(int i = 0; i < 7; i++){
				// Day one is looked up as u'1', and so on; a missing day makes getJSONObject
				// throw, which ends the loop.
				String days = "u'" + String.valueOf(i+1) + "'";
				JSONObject targetJSon = awardJsonObject.getJSONObject(days);
				String diamond = null;
				String coin = null;
				StringBuffer sb = new StringBuffer();
				// isNull is true both for a missing key and for a JSON null, so either case leaves
				// that part out of the string.
				if(!targetJSon.isNull(U_DIAMOND)){
					diamond = targetJSon.getString(U_DIAMOND);
				}
				if(!targetJSon.isNull(U_COIN)){
					coin = targetJSon.getString(U_COIN);
				}
				if(coin != null){
					sb.append(coin);
				}
				if(diamond != null){
					sb.append("-");
				}
				if(diamond != null){
					sb.append(diamond);
				}
				awardContent[i] = sb.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return awardContent;
	}
	
	private int[] createAwardType(String description){
		int[] awardTypes = new int[7];
		try {
			JSONObject awardJsonObject = new JSONObject(description);
			for(int i = 0; i < 7; i++){
				String days = "u'" + String.valueOf(i+1) + "'";
				JSONObject targetJSon = awardJsonObject.getJSONObject(days);
				String diamond = null;
				String coin = null;
				int type = 0;
				if(!targetJSon.isNull(U_DIAMOND)){
					diamond = targetJSon.getString(U_DIAMOND);
				}
				if(!targetJSon.isNull(U_COIN)){
					coin = targetJSon.getString(U_COIN);
				}
				// 2 when both coin and diamond exist, otherwise 1, including when neither exists;
				// 0 remains only for days the loop never reached.
				if(coin != null && diamond != null){		//两种都有
					type = 2;
				} else if(coin == null || diamond == null){
					type = 1;
				}	
				awardTypes[i] = type;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return awardTypes;
	}
	
	private void initFontView(){
		dayNumTv = (LinearLayout)layout.findViewById(R.id.day_show_font_day_num_tv);
		awardContentTv = (LinearLayout)layout.findViewById(R.id.day_show_font_award_content);
		dayAwardFont = (ImageView)layout.findViewById(R.id.day_show_font_day_image);
	}
	
	/**
	 * dayIndex is the 0-based index. Indices below the 1-based currentDays count as claimed, so
	 * today itself counts as claimed.
	 */
	private View createDaysView(final int dayIndex,int currentDays, int awardType, String awardValue){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		RelativeLayout rl = (RelativeLayout)layoutInflater.inflate(R.layout.view_day_item, null);
		RelativeLayout mainLayout = (RelativeLayout)rl.findViewById(R.id.day_item_main_layout);
		TextView showDayTV = (TextView)rl.findViewById(R.id.day_item_show_day_tv);
		TextView showDayAwardValueTV = (TextView)rl.findViewById(R.id.day_item_show_7_tv);
		showDayTV.setText(getWeekDayString(dayIndex));
		showDayAwardValueTV.setText(getWeekDayString(dayIndex));
		int getRes = R.drawable.selector_day_view_item_norm_get;
		int ungetRes = R.drawable.selector_day_view_item_norm_unget;
		showDayAwardValueTV.setVisibility(View.GONE);
		// The seventh tile has its own artwork and shows its label in the second text view instead
		// of the first.
		if(dayIndex == 6){
			getRes = R.drawable.selector_day_view_item_7_get;
			ungetRes = R.drawable.selector_day_view_item_7_unget;
			showDayAwardValueTV.setVisibility(View.VISIBLE);
			showDayTV.setVisibility(View.GONE);
		}
		OnClickListener listener ;
		// With currentDays 3, indices 0, 1 and 2 get the claimed artwork and indices 3 to 6 the
		// unclaimed one.
		if(dayIndex < currentDays){
			mainLayout.setBackgroundResource(getRes);
			listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 888;
					// arg1 turns the index back into the 1-based day; arg2 0 marks a claimed day,
					// while the unclaimed branch below sends 1.
					message.arg1 = dayIndex+1;
					message.arg2 = 0;
					handler.sendMessage(message);
				}
			};
		} else {
			mainLayout.setBackgroundResource(ungetRes);
			listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 888;
					message.arg1 = dayIndex+1;
					message.arg2 = 1;
					handler.sendMessage(message);
				}
			};
		}
		mainLayout.setOnClickListener(listener);
		return rl;
	}
	
	@SuppressWarnings("unused")
	private int getDayAwardDrawable(int awardType){
		int result = -1;
		switch(awardType){
		case 1:
			result = R.drawable.badge_loading_1;
			break;
		case 2:
			result = R.drawable.badge_loading_2;
			break;
		case 3:
			result = R.drawable.badge_loading_3;
			break;
		default:break;
		}
		return result;
	}
	
	private String getWeekDayString(int dayIndex){
		// Returns the label for days one to seven, and null for any index outside 0..6.
		String result = null;
		switch(dayIndex){
		case 0:
			result = "第一天";
			break;
		case 1:
			result = "第二天";
			break;
		case 2:
			result = "第三天";
			break;
		case 3:
			result = "第四天";
			break;
		case 4:
			result = "第五天";
			break;
		case 5:
			result = "第六天";
			break;
		case 6:
			result = "第七天";
			break;
		default:break;
		}
		return result;
	}
	
	/**
	 * Handler用于进行UI设置
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what){
			case 888 :
				int day =msg.arg1;
				int isPass = msg.arg2;
				// arg1 is 1-based, and both trackDayClick and awardValues take the 0-based index.
				trackDayClick(day-1);
				// "100-5" splits into coin 100 and diamond 5. "100" has no second part, so
				// split[1] throws, is caught, and diamond stays null. "-5" gives an empty coin.
				String[] split = awardValues[day-1].split("-");
				String diamond = null;
				String coin = null;
				Log.i("AwardInfo",Arrays.toString(split));
				try{
					coin = split[0];
				} catch (Exception e){
					e.printStackTrace();
				}
				try{
					diamond = split[1];
				} catch (Exception e){
					e.printStackTrace();
				}
				// A claimed day shows the lower background and one caption image. An unclaimed day
				// hides the background, keeping its space, and shows the other image.
				if(isPass == 0){
					dayShowBgDown.setVisibility(View.VISIBLE);
					dayAwardFont.setBackgroundResource(R.drawable.reward_fraction_03);
				} else {
					dayShowBgDown.setVisibility(View.INVISIBLE);
					dayAwardFont.setBackgroundResource(R.drawable.reward_fraction_04);
				}
				// Missing or empty parts become "0", so "-5" shows coin 0 and diamond 5.
				if(diamond == null || TextUtils.isEmpty(diamond)){
					diamond = "0";
				}
				if(coin == null || TextUtils.isEmpty(coin)){
					coin = "0";
				}
				
				setDiamondCoin(diamond, coin);
				
				break;				
			}
		}

		private void trackDayClick(int day) {
			// Sends one tracking hit for each day index from 0 to 6; any other index sends
			// nothing.
			switch ( day ) {
			case 0:
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278967,c3119,i0,m202,h" );
				break;
			case 1:
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278967,c3119,i0,m202,h" );
				break;
			case 2:
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278968,c3119,i0,m202,h" );
				break;
			case 3:
				
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278969,c3119,i0,m202,h" );
				break;
			case 4:
				
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278970,c3119,i0,m202,h" );
				break;
			case 5:
				
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278971,c3119,i0,m202,h" );
				break;
			case 6:
				CodeTrackUtil.onClick( "http://v.admaster.com.cn/i/a14486,b200278972,c3119,i0,m202,h" );
				break;
			}
			
		}
	};
	
	
}
