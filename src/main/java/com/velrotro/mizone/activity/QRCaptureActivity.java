/*
 * Runs a camera preview that decodes QR codes and turns recognised drink codes into a server
 * request whose reply decides which popup to show. The camera opens only once the preview surface
 * exists: `initDataResume` opens it at once when `hasSurface` is set, and otherwise
 * `surfaceCreated` opens it later. In both cases `initCamera` creates the `CaptureActivityHandler`
 * that feeds decoded results back into `handleDecode`. A recognised flavour is stored in
 * `scanTastStr` and `scanTastNum`, then sent by `sendToService`. `ScanReceive` reads the reply and
 * posts messages to `dialogHandler`, which shows the success, normal or fail popups on the
 * activity's thread. Closing a popup calls `initDataResume` again, which tears down the camera and
 * decoder and reopens them for the next scan.
 */
package com.velrotro.mizone.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velrotro.mizone.R;
import com.velrotro.mizone.dao.daocontent.BadgeDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.qrcode.camera.CameraManager;
import com.velrotro.mizone.qrcode.decoding.CaptureActivityHandler;
import com.velrotro.mizone.qrcode.decoding.InactivityTimer;
import com.velrotro.mizone.qrcode.view.ViewfinderView;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

public class QRCaptureActivity extends MiBaseActivity implements SurfaceHolder.Callback {

	private RelativeLayout layout;
	private Button btn_normal_close;
	private LinearLayout layout_normal_content;
	/**
	 * Static, so these popups outlive any one instance; `onResume` dismisses whichever is still
	 * showing before scanning starts again.
	 */
	protected static PopupWindow mPopupWindow_Success;
	protected static PopupWindow mPopupWindow_Fail;
	private PopupWindow mPopupWindow;
	private static final long VIBRATE_DURATION = 200L;

	// 三个状态
	private final int SCAN_SUCCESS = 1;
	private final int SCAN_FAIL = 2;
	private final int GET_BADGE = 3;

	// 记录taste
	private String taste;
	// 扫描保存有用数据
	private String scanTastStr;
	/**
	 * Together with `scanTastStr` this holds the pending scan; null and -1 mean none. It is kept
	 * through a login prompt so `onReLogin` can resend it, and cleared after a 200 reply that
	 * carries data.
	 */
	private int scanTastNum;
	private final int SHOW_LOADING_DIALOG = 4;
	private final int DISMISS_LOADING_DIALOG = 5;

	/**
	 * Created only in `initCamera` when null, and quit and nulled before every camera close so
	 * that a fresh one is built on the next open.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by `surfaceCreated` and cleared by `surfaceDestroyed`; it tells `initDataResume` whether
	 * to open the camera now or wait for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private TextView txtResult;
	private LinearLayout tv_scan_code;

	/**
	 * Created without an explicit looper, so it binds to the thread that builds the activity and
	 * runs every dialog change there, whichever code posts the message.
	 */
	Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_SUCCESS:
				break;
			case SCAN_FAIL:
				showScanFailDialog();
				break;

			case GET_BADGE:
				// `GET_BADGE` packs the badge service id in arg1 and the diamond count in arg2; a
				// badge id of 0 leaves the name empty, which hides the badge row in the success
				// dialog.
				int badgeId = msg.arg1;
				int diamonds = msg.arg2;
				String badgeNameString = "";
				if (badgeId != 0) {
					Badge badge = BadgeDao.getInstance()
							.findBadgeByServiceId(badgeId);
					badgeNameString = badge.getName();
				}
				showScanSuccessDialog(diamonds, badgeNameString);

				break;

			case SHOW_LOADING_DIALOG:
				showProgressDialog("");
				break;

			case DISMISS_LOADING_DIALOG:
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scan);
		scanTastStr = null;
		// Null with -1 marks that no scan is pending yet.
		scanTastNum = -1;
		// 初始化 CameraManager
		CameraManager.init(this);
		initView();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	private void initView() {
		setRewardVisible(View.VISIBLE);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		tv_scan_code = (LinearLayout) findViewById(R.id.tv_scan_code);
		// Any touch on the viewfinder asks the camera to focus; returning false leaves the event
		// unconsumed.
		viewfinderView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CameraManager.get().focusing();
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDataResume();

		if (mPopupWindow_Success != null && mPopupWindow_Success.isShowing()) {
			mPopupWindow_Success.dismiss();
		}
		if (mPopupWindow_Fail != null && mPopupWindow_Fail.isShowing()) {
			mPopupWindow_Fail.dismiss();
		}
	}

	private void initDataResume() {
		// The decoder is stopped and the camera closed first, so calling this from a popup button
		// fully restarts scanning rather than stacking a second open on a live camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface already exists, for example after the fail dialog's retry button, the
		// camera reopens at once; otherwise `surfaceCreated` does it when the surface appears.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Null formats and character set are what `CaptureActivityHandler` receives; nothing in
		// this class sets them to other values.
		decodeFormats = null;
		characterSet = null;

		// The beep is allowed only in normal ringer mode; silent and vibrate modes turn it off,
		// while vibration stays on in every case.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decoder handler is released before the preview stops and the driver closes, and
		// nulling it lets `initCamera` build a new one on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// `onBackPressed` may already have shut the timer down and nulled it, which is why the
		// null check is here.
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
			inactivityTimer = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// An open failure simply returns and leaves `handler` null, so no decoding runs until
		// `initDataResume` is called again.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Guarded so that a second open path does not start a second decoder alongside the first.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores repeated creation callbacks while the surface is already known, so the camera is
		// not opened twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, the next `initDataResume` registers the callback and waits instead of
		// opening the camera on a missing surface.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Shown when the server reports zero diamonds. It inflates a fresh layout on every call but
	 * shows it only when no such window is already showing, and its close button dismisses it and
	 * restarts scanning.
	 */
	public void showNormalPopupWindow() {
		layout = (RelativeLayout) LayoutInflater.from(QRCaptureActivity.this)
				.inflate(R.layout.popwindow_normal, null);
		btn_normal_close = (Button) layout.findViewById(R.id.btn_normal_close);
		layout_normal_content = (LinearLayout) layout
				.findViewById(R.id.layout_normal_content);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.scan_count);

		layout_normal_content.addView(imageView);

		btn_normal_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					initDataResume();
				}
			}
		});
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			try {
				mPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				View parentView = getWindow().findViewById(
						android.R.id.content);
				mPopupWindow.setFocusable(false);
				mPopupWindow
						.showAtLocation(parentView, Gravity.CENTER, 0, 0);
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow.setTouchable(false);
			} catch (Exception e) {
			}
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	/**
	 * Builds the reward popup. The badge row appears only for a non-empty name, and the diamond
	 * row is filled only for a nonzero count. For example, `winDiamond` 5 with `badgeName` ""
	 * hides the badge row and passes "5" to `getDiamondView`.
	 */
	private void showScanSuccessDialog(int winDiamond, String badgeName) {
		// Sends a tracking event together with the flavour value stored from the last server
		// reply.
		CodeTrackUtil
				.onClick("http://v.admaster.com.cn/i/a14486,b200223560,c3119,i0,m202,h",taste);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				QRCaptureActivity.this).inflate(R.layout.dialog_scan_success,
				null);
		Button btn_scan_close = (Button) layout.findViewById(R.id.btn_scan_close);
		Button btn_to_toshop = (Button) layout.findViewById(R.id.btn_to_toshop);
		LinearLayout diamond_layout = (LinearLayout) layout
				.findViewById(R.id.diamond_layout);
		LinearLayout badge_layout = (LinearLayout) layout
				.findViewById(R.id.badge_layout);

		btn_scan_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				mPopupWindow_Success.dismiss();
				initDataResume();
			}
		});

		btn_to_toshop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223561,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				mPopupWindow_Success.dismiss();
				Intent intent = new Intent(QRCaptureActivity.this,
						ShoppingMallActivity.class);
				startActivity(intent);
				// Going to the shop finishes this activity instead of restarting the scan.
				finish();
			}
		});
		// 勋章显示
		if (!badgeName.equals("")) {
			badge_layout.setVisibility(View.VISIBLE);
			MiTextView badgeNameView = new MiTextView(this);
			badgeNameView.setText(badgeName + "勋章");
			badgeNameView.setTextSize(16);
			badgeNameView.setTextColor(
					getResources().getColor(R.color.white),-16777216);
			badge_layout.addView(badgeNameView);
		} else {
			badge_layout.setVisibility(View.GONE);
		}

		// 钻石显示
		if (winDiamond != 0) {
			NumUtil numUtil = new NumUtil();
			numUtil.getDiamondView(this, diamond_layout,
					winDiamond + "");
		}

		// A new success window is built on every call, and the static field then points at it so
		// that the button handlers and `onResume` can dismiss it.
		mPopupWindow_Success = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View parentView = getWindow().findViewById(android.R.id.content);
		if (mPopupWindow_Success == null || !mPopupWindow_Success.isShowing()) {
			mPopupWindow_Success.setFocusable(true);
			mPopupWindow_Success.showAtLocation(parentView, Gravity.CENTER, 0,
					0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	/**
	 * Builds the failure popup and shows it only when no failure window is showing. Close restarts
	 * scanning, and retry also clears the result text before restarting.
	 */
	private void showScanFailDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				QRCaptureActivity.this).inflate(R.layout.dialog_scan_fail, null);
		Button btn_scan_close = (Button) layout.findViewById(R.id.btn_scan_close);
		Button btn_try_again = (Button) layout.findViewById(R.id.btn_try_again);
		
		btn_scan_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				mPopupWindow_Fail.dismiss();
				initDataResume();
			}
		});

		btn_try_again.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				mPopupWindow_Fail.dismiss();
				txtResult.setText("");
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223562,c3119,i0,m202,h");
				initDataResume();
			}
		});
		View parentView = getWindow().findViewById(android.R.id.content);

		if (mPopupWindow_Fail == null || !mPopupWindow_Fail.isShowing()) {
			mPopupWindow_Fail = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mPopupWindow_Fail.setFocusable(true);
			mPopupWindow_Fail.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show_Error);
		}
	}

	/**
	 * Handler scan result扫描返回的结果
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {

		// Resets the inactivity timer and gives beep and vibration feedback before the text is
		// examined.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		// 来源
		String resultString = rawResult.getBarcodeFormat().toString();

		// 返回的二维码的值//扫描结果为文本类型
		String result = rawResult.getText();

		// 判断如果扫描结果包含一下字符串，即为能识别的二维码
		if (result.contains("mizone") || result.contains("v1") || checkGiftCode(result)) {

			// 集美网址前缀
			String jm = "www.mizone.cc";
			int jm_index = result.indexOf(jm);
			// If the site prefix is absent, `jm_index` is -1, which `indexOf` treats as 0, so
			// `seperator` becomes the first "/" in the text.
			int seperator = result.indexOf("/", jm_index);

			if (checkGiftCode(result)) {
				afterGetGiveCode(result);
			} else {
				String taste = seperator < 0 ? "" : (String) result.subSequence(seperator,
						result.length());

				String getProduct = seperator < 0 || seperator == result.length() - 1 ? "" : (String) result.subSequence(
						1 + seperator, result.length() - 1);
				
				// 扫描到米饮饮料
				if (getProduct.contains("lime")) {
					scanTastStr = getResources().getString(R.string.taste_lime);
					scanTastNum = 1;
				} else if (getProduct.contains("lychee")) {
					scanTastStr = getResources()
							.getString(R.string.taste_lychee);
					scanTastNum = 4;
				} else if (getProduct.contains("mango")) {
					scanTastStr = getResources()
							.getString(R.string.taste_mango);
					scanTastNum = 3;
				} else if (getProduct.contains("orange")) {
					scanTastStr = getResources()
							.getString(R.string.taste_orange);
					scanTastNum = 2;
				} else if (getProduct.contains("peach")) {
					scanTastStr = getResources()
							.getString(R.string.taste_peach);
					scanTastNum = 5;
				} else if (getProduct.contains("pineapple")) {
					scanTastStr = getResources().getString(
							R.string.taste_pineapple);
					scanTastNum = 6;
				}

				// When no keyword matched, the pair still holds its null and -1 state, so the
				// result text is set and the fail dialog is posted instead of a request.
				if (scanTastStr != null && scanTastNum != -1) {
					sendToService(scanTastStr,scanTastNum);
				} else {
					txtResult.setText("扫描不成功！！");
					Message messageFail = new Message();
					messageFail.what = SCAN_FAIL;
					dialogHandler.sendMessage(messageFail);
				}
			}
		} else {
			Message messageFail = new Message();
			messageFail.what = SCAN_FAIL;
			dialogHandler.sendMessage(messageFail);
		}
	}
	
	@Override
	protected void onReLogin(boolean dialog, User user) {
		super.onReLogin(dialog, user);
		if (dialog) {
			sendToService(scanTastStr,scanTastNum);
		}
	}
	
	@Override
	protected void onDissLoginDialog() {
		// Dismissing the login dialog without logging in resumes scanning.
		super.onDissLoginDialog();
		initDataResume();
	}

	private boolean checkGiftCode(String result) {
		boolean isContain = result.contains("gift_code");
		return isContain;
	}

	/**
	 * With no current user, the login dialog opens and the pending pair is left in place for
	 * `onReLogin`. Otherwise the loading dialog is posted and `scanQR` is called with the flavour
	 * number as text, an empty second argument and the stored token; the reply arrives in
	 * `ScanReceive`.
	 */
	private void sendToService(String scanTastStr, int scanTastNum) {
		User user = miApplication.getCurrentUser(this);
		if (user == null) {
			showLoginDialog(LOGIN_POSITON_Scan);
		} else {
			Message message = new Message();
			message.what = SHOW_LOADING_DIALOG;
			dialogHandler.sendMessage(message);
			String token = ShareManager.getInstance(this).getCurrentToken();
			HttpRequestManager.getInstanse().scanQR(String.valueOf(scanTastNum), "", token,
					new ScanReceive());
		}
	}

	/**
	 * Handles the scan reply, which is expected as a map of string values in args[0]; it acts only
	 * on status 200 with at least one argument.
	 */
	public class ScanReceive extends BaseDataResponseListener {

		@Override
		public void dataResponseListener(int statusCode, String desc,
				Object... args) {
			if (statusCode == 200) {
				if (args.length > 0) {
					Map<String, Object> map = (Map<String, Object>) args[0];
					// Stored in the field so that the success dialog's tracking call can send it.
					taste = (String) map.get("taste");
					String count = (String) map.get("count");
					// 勋章赋值
					String userBadge = (String) map.get("user_rsp_badge");
					String totDiamond = (String) map.get("tot_diamond");
					// 钻石赋值
					String diamond = (String) map.get("diamond");

					Message messageDismissDialog = new Message();
					messageDismissDialog.what = DISMISS_LOADING_DIALOG;
					dialogHandler.sendMessage(messageDismissDialog);

					Log.i("ReceiveData", "userBadge=" + userBadge + "diamond="
							+ diamond);

					// An empty diamond string shows nothing. "0" shows the normal popup, and any
					// other number leads to the reward dialog.
					if (!"".equals(diamond)) {
						int veriDiamond = Integer.parseInt(diamond);

						if (veriDiamond == 0) {
							// 钻石数为0时弹出普通提示
							showNormalPopupWindow();

						} else {
							// 去掉勋章字符串中的方括号
							if (userBadge != null) {
								// The badge comes bracketed, so "[12]" becomes "12" and then badge
								// id 12; an empty value leaves the id at 0, which means no badge.
								userBadge = userBadge.replace("[", "");
								userBadge = userBadge.replace("]", "");
							}

							int badgeId = 0;
							if (userBadge != null && !userBadge.equals("")) {
								Log.i("ReceiveData", "userBadge:  " + userBadge
										+ " otherBadge: "
										+ userBadge.toString());
								badgeId = Integer.parseInt(userBadge);
							}

							Message messageSuccess = new Message();
							messageSuccess.what = GET_BADGE;
							messageSuccess.arg1 = badgeId;
							messageSuccess.arg2 = veriDiamond;
							dialogHandler.sendMessage(messageSuccess);

							// Reloads user data after a reward so that the new totals are picked
							// up.
							refreashUserInfo();
						}

					}
					
					// The pending scan is cleared after any 200 reply with data, whatever it
					// contained.
					scanTastStr = null;
					scanTastNum = -1;
				}
			}
		}

		@Override
		public void errorResponse(MiException e) {
			super.errorResponse(e);
			String errorMessage = miApplication.getErrorMessage(e.getErrorCode());
			showErrorDialog(errorMessage);
			Message messageDismissDialog = new Message();
			messageDismissDialog.what = DISMISS_LOADING_DIALOG;
			dialogHandler.sendMessage(messageDismissDialog);
			initDataResume();
		}
	}

	/**
	 * Back first closes an open login dialog. Otherwise it starts the main activity and releases
	 * the decoder, timer and camera before finishing.
	 */
	public void onBackPressed() {
		if (isLoginDialogShowing()) {
			dissmissLoginDialog();
		} else {
			Intent collect_intent = new Intent(QRCaptureActivity.this,
					MiZoneMainActivity.class);
			startActivity(collect_intent);

			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			if (inactivityTimer != null) {
				inactivityTimer.shutdown();
				inactivityTimer = null;
			}

			CameraManager.get().stopPreview();
			CameraManager.get().closeDriver();
			finish();
		}
	}

	/**
	 * Applied to both stereo channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	/**
	 * Builds the player at most once per instance and only while beeping is allowed; an
	 * IOException leaves it null, and `playBeepSoundAndVibrate` then skips the sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		// Rewinding after each play lets the next `start()` replay the beep from the beginning.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * The sound plays only when it is allowed and the player was prepared; vibration lasts
	 * `VIBRATE_DURATION`, 200 ms.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

}
