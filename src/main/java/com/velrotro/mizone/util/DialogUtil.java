/*
 * Shows a full-screen popup built from one inflated layout, with an image or a text view added to
 * its content area on each call. Both show methods run the same steps: clear the content if an
 * earlier window has closed, add the new view, rebind the close button, and create and show a new
 * PopupWindow with a sound only when none is open. The window field is shared with the query and
 * dismiss methods, which check it for null first. The window is anchored to the Activity's content
 * view, so a context that is not an Activity throws inside the try and nothing is shown.
 */
package com.velrotro.mizone.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.view.MiTextView;

/**
 * Title: 操作对话框
 */
public class DialogUtil {

	/**
	 * Null until the first show call, then replaced by a new instance each time a show call finds
	 * no open window.
	 */
	private PopupWindow mPopupWindow;
	private Context context;
	/**
	 * Root of the inflated layout, handed to every new PopupWindow.
	 */
	private RelativeLayout layout; 
	private Button btn_normal_close;
	/**
	 * Views pile up here for as long as one window stays open.
	 */
	private LinearLayout layout_normal_content;
	
	/**
	 * Inflates the popup layout once. Every show call reuses this layout and content container; a
	 * call while the window is open appends to its content, and one after it closed starts afresh.
	 */
	public DialogUtil(Context context) {
		super();
		
		this.context = context;
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_normal, null); 
		btn_normal_close = (Button) layout.findViewById(R.id.btn_normal_close);
		layout_normal_content = (LinearLayout) layout.findViewById(R.id.layout_normal_content);
	}

	/**
	 * 显示普通弹出窗口
	 * 
	 */
	public void showNormalPopupWindow(int res) {
		ImageView image = new ImageView(context);
		image.setImageResource(res);
		// Content is cleared only when a window existed and has since closed. On the very first
		// call the field is null, so nothing is removed, and while a window is open the new view
		// is appended.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			layout_normal_content.removeAllViews();
		}
		layout_normal_content.addView(image);
		
		// Rebound on every call; it dismisses whichever window the field holds at click time,
		// which is the newest one.
		btn_normal_close.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		
		// A new window is made only when none is open, so repeated calls while it is open add
		// content without a second window or sound.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			try {
				// FILL_PARENT on both axes makes the popup cover its parent.
				mPopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				View mParentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
				mPopupWindow.setFocusable(false);
				mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow.setTouchable(false);
			} catch (Exception e) {
			}
			
			// Sits outside the try, so the sound plays even when creating or showing the window
			// threw.
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}
	
	/**
	 * 显示普通弹出窗口
	 * 
	 */
	public void showNormalPopupWindow(String str) {
		MiTextView miTextView = new MiTextView(context);
		miTextView.setText(str);
		miTextView.setTextSize(18);
		miTextView.setTextColor(context.getResources().getColor(R.color.white), 0xFF000000);
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			layout_normal_content.removeAllViews();
		}
		// Same flow as the image variant; the text is appended to the content of an open window.
		layout_normal_content.addView(miTextView);
		
		btn_normal_close.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			try {
				mPopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				View mParentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
				mPopupWindow.setFocusable(false);
				mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow.setTouchable(false);
			} catch (Exception e) {
			}
				
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}
	
	/**
	 * 是否显示弹出窗口
	 * 
	 */	
	public boolean isShowNormalPopupWindow() {
		// Reports false before any show call. The result is also logged under the tag DialogShow.
		boolean isShowing = false;
		if (mPopupWindow != null) {
			isShowing = mPopupWindow.isShowing();
		}
		Log.i("DialogShow", isShowing+"");
		return isShowing;
	}
	
	/**
	 * 关闭普通弹出窗口
	 * 
	 */	
	public void dismissNormalPopupWindow() {
		// Skipped when nothing is open, and any exception from dismiss is swallowed.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			try {
				mPopupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
