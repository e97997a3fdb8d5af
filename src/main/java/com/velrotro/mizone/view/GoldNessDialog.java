/*
 * Shows a full-screen popup telling the user they are short of gold or diamonds, with buttons that
 * lead to ways of earning more. The constructor inflates the layout once. From the type it is
 * given, it picks the caption artwork, the button images and what the first two buttons open, and
 * the click listeners capture that type. showPopupWindow then wraps that same layout in a new
 * PopupWindow over the activity's content view and plays an error sound. The close button and
 * dismissErrorPopupWindow both dismiss whichever window showPopupWindow created last.
 */
package com.velrotro.mizone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.PersonalTaskActivity;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.util.CodeTrackUtil;

public class GoldNessDialog {
	
	private Context context;
	/**
	 * Null until showPopupWindow first runs, and replaced on each later show; the close listener
	 * reads it at click time, so it dismisses the latest window.
	 */
	private PopupWindow mPopupWindow;
	private RelativeLayout layout;
	
	/**
	 * Only the diamond value is ever tested, so 1 or any other value gets the gold variant.
	 */
	public static int Goldness_Type_Gold = 1;
	public static int Goldness_Type_Diamond = 2;
	
	public GoldNessDialog(Context context,final int type) {
		super();
		this.context = context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layout = (RelativeLayout)layoutInflater.inflate(R.layout.popwindow_no_money, null);
		
		ImageView showFont = (ImageView)layout.findViewById(R.id.goldness_font_show);
		
		Button btn_goldness_close = (Button)layout.findViewById(R.id.btn_goldness_close);
		btn_goldness_close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
			
		});
		
		ImageButton btn1 = (ImageButton)layout.findViewById(R.id.buy_goldness_btn1);
		ImageButton btn2 = (ImageButton)layout.findViewById(R.id.buy_goldness_btn2);
		ImageButton btn3 = (ImageButton)layout.findViewById(R.id.buy_goldness_btn3);
		ImageButton btn4 = (ImageButton)layout.findViewById(R.id.buy_goldness_btn4);
		
		// Diamond variant: game button first, a different second image, fourth button hidden. Gold
		// variant, meaning any type but 2: invite button first, game button second, fourth button
		// shown.
		if(type == Goldness_Type_Diamond){
			showFont.setBackgroundResource(R.drawable.buy_error_font_diamond);
			btn1.setBackgroundResource(R.drawable.selector_btn_no_money_game);
			btn2.setBackgroundResource(R.drawable.buy_error_btn_2_2);
			btn4.setVisibility(View.GONE);
		} else {
			showFont.setBackgroundResource(R.drawable.buy_error_font_gold);
			btn1.setBackgroundResource(R.drawable.selector_btn_no_money_invite);
			btn2.setBackgroundResource(R.drawable.selector_btn_no_money_game);
			btn4.setVisibility(View.VISIBLE);
		}
		
		btn1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {	
				// Diamond: the first button sends two tracking hits and opens the game chooser
				// with the FromNoDiamondDialog flag. Gold: it sends one hit and opens the personal
				// task screen.
				if(type == Goldness_Type_Diamond){
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200278976,c3119,i0,m202,h");
		          	CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223545,c3119,i0,m202,h");
					Intent game_intent = new Intent(context, ChooseGameActivity.class);
					game_intent.putExtra("FromNoDiamondDialog", true);
					context.startActivity(game_intent);
				} else {
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200278975,c3119,i0,m202,h");
					Intent centerIntent = new Intent(context,PersonalTaskActivity.class);
					context.startActivity(centerIntent);	
				}
			}
			
		});
		
		btn2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(type == Goldness_Type_Diamond){
					
				} else {
					// In the gold variant the second button repeats what the first does in the
					// diamond variant, so the game entry keeps the same tracking and extra
					// whichever slot it sits in.
					CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200278976,c3119,i0,m202,h");
		          	CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223545,c3119,i0,m202,h");
					Intent game_intent = new Intent(context, ChooseGameActivity.class);
					game_intent.putExtra("FromNoDiamondDialog", true);
					context.startActivity(game_intent);
				}
			}
			
		});
		
		btn3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
		btn4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
	}
	
	public void showPopupWindow(){
		// Skips everything while a window is already showing, so repeated calls neither stack
		// windows nor replay the sound.
		if(!(mPopupWindow != null && mPopupWindow.isShowing())){
			try {
				mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// A context that is not an Activity fails this cast. The catch only prints the
				// trace, so no window appears, yet the sound below still plays.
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
		Log.i("DialogShow", "" + result);
		return result;
	}
	
	public void dismissErrorPopupWindow(){
		// Only a window that is showing is dismissed, and errors from dismiss are ignored.
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			try{
				mPopupWindow.dismiss();
			} catch(Exception e){
				
			}
		}
	}
}
