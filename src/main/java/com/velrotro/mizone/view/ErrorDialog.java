/*
 * Shows an error message in a full-screen PopupWindow over an Activity. Each call inflates the
 * error layout and adds a MiTextView holding the text; the popup is then shown with an error sound
 * unless one is already showing. The close button and dismissErrorPopupWindow both dismiss the
 * popup held in mPopupWindow.
 */
package com.velrotro.mizone.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.SoundEffectManager;

public class ErrorDialog {
	private PopupWindow mPopupWindow;
	private Context context;
	
	public ErrorDialog(Context context) {
		this.context = context;
	}
	
	public void showPopupWindow(String errorContent){
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_error,null);
		//初始化控件
		Button btn_error_close = (Button) layout.findViewById(R.id.btn_error_close);	
		LinearLayout layout_content = (LinearLayout) layout.findViewById(R.id.layout_content);
		MiTextView miTextView = new MiTextView(context);
		miTextView.setText(errorContent);
		miTextView.setTextSize(18);
		miTextView.setTextColor(context.getResources().getColor(R.color.white), android.graphics.Color.BLACK);
		layout_content.addView(miTextView);
		
		btn_error_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		// When a popup is already showing, the newly inflated layout is never shown and no sound
		// plays, so the first message stays on screen.
		if (mPopupWindow == null || !mPopupWindow.isShowing()){
			try {
				mPopupWindow = new PopupWindow(layout,  
						LinearLayout.LayoutParams.FILL_PARENT,  
						LinearLayout.LayoutParams.FILL_PARENT);  
				// The Context must be an Activity because its content view is the anchor; a failed
				// cast is caught below, and the sound still plays.
				View rootview = ((Activity) context).getWindow().findViewById(android.R.id.content);

				mPopupWindow.setFocusable(false);
				mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
				
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow.setTouchable(false); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 错误提示音
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show_Error);
		}
	}
	/**
	 * 获取错误信息提示框显示状态
	 */
	public boolean isShowErrorPopupWindow(){
		boolean isShowing = false;
		// Returns false before the first popup has been created.
		if (mPopupWindow != null){
			isShowing = mPopupWindow.isShowing();
		}
		Log.i("DialogShow", isShowing+"");
		return isShowing;
	}
	
	/**
	 * 消除错误提示信息框
	 */
	public void dismissErrorPopupWindow(){
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			try {
				mPopupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
}
