/*
 * Shows a full-screen popup with a frame animation and a login or register caption over a parent
 * view, then calls a listener after a fixed delay. The constructor inflates and sizes the layout
 * and builds the PopupWindow. showWaterProcessDialog shows the popup and posts a Handler message
 * that swaps in a one-shot frame sequence. It also starts a Timer whose task later posts a second
 * message for a looping shake sequence and calls the listener. dismissWaterProcessDialog hides the
 * popup and cancels the timer, and the static recycle drops from ImageUtil the frame bitmaps both
 * sequences load.
 */
package com.velrotro.mizone.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velrotro.mizone.R;
import com.velrotro.mizone.util.ImageUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class WaterDialog {
	private ImageView iv_login_font;// 登陆状态文字
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_REGISTER = 2;
	/**
	 * These select what changeAnimation plays: Style_One picks login_animation_list with
	 * resourceListOne, and Style_Two picks login_animation_list_shake with resourceListTwo.
	 */
	private static final int Style_One = 111;
	private static final int Style_Two = 112;
	private ViewGroup layoutView;
	private RelativeLayout layout;
	private ImageView iv_loading_water;
	private boolean isShowing;
	private Context context;
	protected AnimationDrawable animationDrawable;
	private Timer timer;
	private TimerTask task;
	/**
	 * Milliseconds from showing the popup until the timer task runs and the listener is called.
	 */
	private int countTime = 1000;// 定时时间
	/**
	 * Milliseconds that each frame added by initDraw stays on screen.
	 */
	private int showTimeDelay = 200;
	protected PopupWindow mPopupWindow;

	private WaterDialogFinished listener;
	private static int[] resourceListOne = new int[] { R.drawable.register_icon_waiting1, R.drawable.register_icon_waiting2, 
		R.drawable.register_icon_waiting3, R.drawable.register_icon_waiting4, R.drawable.register_icon_waiting5,R.drawable.register_icon_waiting4};
	private static int[] resourceListTwo = new int[] { R.drawable.register_icon_waiting4, R.drawable.register_icon_waiting5,
		R.drawable.register_icon_waiting6 };
	
	/**
	 * It is created with no Looper argument, so it is bound to the thread that builds the dialog.
	 * Messages posted from the Timer thread are therefore handled there, where the ImageView may
	 * be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// 787 is posted by the timer task and starts the looping shake sequence; 878 is posted
			// by showWaterProcessDialog and plays the first sequence once.
			if (msg.what == 787) {
				changeAnimation(Style_Two, false);
			}else if(msg.what == 878){
				changeAnimation(Style_One, true);
			}
		};
	};

	public WaterDialog() {
	}

	/**
	 * 使用场景： 登录，注册
	 */
	public WaterDialog(Display display, Context context, ViewGroup layoutView, WaterDialogFinished listener,int type) {
		this.context = context;
		this.layoutView = layoutView;
		this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(context);
		layout = (RelativeLayout) inflater.inflate(R.layout.dialog_login_process, null);

		iv_loading_water = (ImageView) layout.findViewById(R.id.iv_loading_water);
		iv_login_font = (ImageView) layout.findViewById(R.id.iv_login_font);
		ViewGroup.LayoutParams layoutParams = iv_loading_water.getLayoutParams();
		Bitmap loadingWaterBitmap = ImageUtil.getInstance(context).getBitmap(context,R.drawable.register_icon_waiting1);
		float widthRatio = 0.5f;
		float newWidth = display.getWidth() * widthRatio;
		float newWidthHeight = display.getHeight() * widthRatio;
		float bitmapWidth = loadingWaterBitmap.getWidth();
		float bitmapHeight = loadingWaterBitmap.getHeight();

		// The height keeps the first frame's aspect ratio at half the screen width. For example, a
		// 720-pixel-wide screen and a 200x300 bitmap give a width of 360 and a height of
		// 300*360/200 = 540.
		float newHeight = (bitmapHeight * newWidth) / bitmapWidth;

		layoutParams.width = (int) newWidth;
		layoutParams.height = (int) newHeight;

		if(type == TYPE_REGISTER){
			iv_login_font.setImageResource(R.drawable.register_font_signing);
		}else{
			iv_login_font.setImageResource(R.drawable.register_font_logining);
		}
		iv_loading_water.setLayoutParams(layoutParams);
		iv_loading_water.setBackgroundResource(R.anim.login_animation_list);
		// The background drawable inflated from the animation list is kept in the field so
		// dismissWaterProcessDialog can stop it.
		animationDrawable = (AnimationDrawable) iv_loading_water.getBackground();
		animationDrawable.setOneShot(false);

		// Matching the parent in both directions makes the popup cover the whole window while the
		// layout centers its images.
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void showWaterProcessDialog() {
		// This is posted before the popup is shown, so the one-shot sequence starts about 100 ms
		// after this call.
		handler.sendEmptyMessageDelayed(878, 100);
		try {
			isShowing = true;
			 mPopupWindow.showAtLocation(layoutView, Gravity.CENTER,0, 0);
			 timer = new Timer();
			 task = new TimerTask() {
				 @Override
				 public void run() {
					 // The task runs on the Timer's own background thread, so the listener is also
					 // called off the UI thread. The shake sequence goes through the Handler one
					 // second later, about two seconds after showing.
					 handler.sendEmptyMessageDelayed(787, 1000);
					 if(listener != null){
					 	listener.dialogDismiss();
					 }
				 }
			 };
			 timer.schedule(task, countTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call builds a fresh AnimationDrawable from the chosen XML and puts it in the image
	 * rather than the background. It then appends the style's bitmaps as extra frames and starts
	 * it; for example, Style_One adds 6 frames of 200 ms, giving 1200 ms after the XML's own
	 * frames.
	 */
	private void changeAnimation(int backgroundStyle, boolean oneShot) {
		int backgroud = -1;
		int[] backgroundDraw = null;

		if (backgroundStyle == Style_One) {
			backgroud = R.anim.login_animation_list;
			backgroundDraw = resourceListOne;
		} else if (backgroundStyle == Style_Two) {
			backgroud = R.anim.login_animation_list_shake;
			backgroundDraw = resourceListTwo;
		}

		Drawable drawable = null;
		try {
			drawable = Drawable.createFromXml(context.getResources(), context
					.getResources().getAnimation(backgroud));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		iv_loading_water.setImageDrawable(drawable);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading_water
				.getDrawable();
		initDraw(animationDrawable, backgroundDraw);
		animationDrawable.setOneShot(oneShot);
		animationDrawable.start();
	}

	/**
	 * Frames are appended in array order after any frames the drawable already holds. Bitmaps come
	 * from ImageUtil, whose entries recycle later removes.
	 */
	public void initDraw(AnimationDrawable animationDrawable,
			int[] resourceList) {
		for (int i = 0; i < resourceList.length; i++) {
			Bitmap bitmap = ImageUtil.getInstance(context).getBitmap(context,resourceList[i]);
			Drawable drawable = new BitmapDrawable(bitmap);
			if (drawable != null) {
				animationDrawable.addFrame(drawable, showTimeDelay);
			}
		}
	}


	public boolean isShowWaterProcessDialog() {
		return isShowing;
	}

	/**
	 * Each step is guarded so it can run before showWaterProcessDialog or twice. An exception is
	 * printed, and the steps after it are skipped.
	 */
	public void dismissWaterProcessDialog() {
		try {
			isShowing = false;
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			layoutView.removeView(layout);
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			if (task != null) {
				// Cancelling before the delay ends keeps the task from calling the listener after
				// a manual dismiss.
				task.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface WaterDialogFinished {
		public void dialogDismiss();
	}

	public WaterDialogFinished getListener() {
		return listener;
	}

	public void setListener(WaterDialogFinished listener) {
		this.listener = listener;
	}
	
	/**
	 * 回收动画
	 */
	public static void recycle(Context context){
		 // Resources that appear in both lists are passed to removeResource twice.
		 for (int res : resourceListOne) {
			 ImageUtil.getInstance(context).removeResource(res);
		}
		 for (int res : resourceListTwo) {
			 ImageUtil.getInstance(context).removeResource(res);
		}
	}
	
}
