/*
 * Lets the user attach an optional voice note to the current TBuddy and share it to WeChat chat,
 * WeChat moments or Weibo. One button steps through record, stop and delete, chosen by the
 * recording and hasRecord flags, while the note icon toggles playback. A one-second Handler tick
 * updates the seconds counter and notices when playback ends. Sharing first sends the TBuddy id
 * and any recorded file to the server; dataResponseListener then updates the user's coins and
 * posts, to WeChat at once and to Weibo after a valid or fresh authorization, whose callbacks
 * close the progress dialog.
 */
package com.velrotro.mizone.activity.square;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.MiHttpContent;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.share.listener.AuthListener;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.util.RecordUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Shares the current TBuddy with a recorded voice note, opened from SquareTbuddyActivity. The
 * record button adds, stops and deletes the note; the note itself plays and stops. The server
 * keeps the uploaded note and answers with its link, which WeChat gets as music; Weibo gets the
 * link of the share page.
 */
public class ShareWithRecordActivity extends MiBaseActivity implements AuthListener, RequestListener,
		DataResponseListener {

	/**
	 * Side length in pixels of the square WeChat thumbnail scaled from the TBuddy picture.
	 */
	private static final int THUMB_SIZE = 150;

	private Button btn_record;
	private ImageView iv_share_tbuddy;
	private ImageView iv_record_note;
	private LinearLayout layout_record_time;

	private RecordUtil recordUtil;
	private ShareUtil shareUtil;
	private String token;
	private int currentTbuddyId;
	/**
	 * Local path of the first stored picture of the TBuddy, also sent to Weibo as the image; stays
	 * null when none is stored.
	 */
	private String picPathString;
	/**
	 * Null when no picture is stored; WeChat music shares then go without a thumbnail.
	 */
	private Bitmap tbuddyBitmap;

	private boolean recording;
	/**
	 * True from stopRecord until deleteRecord; it decides what the record button does next and
	 * whether share uploads a file.
	 */
	private boolean hasRecord;
	private boolean playing;
	/**
	 * Whole seconds counted by the tick, e.g. three ticks show 3; reset to 0 on each new
	 * recording.
	 */
	private int recordSeconds;

	/**
	 * Kept between share and the server's answer, where it picks the WeChat or the Weibo branch.
	 */
	private String shareChannel;
	private boolean isWeiXinFriend;// 是否朋友圈
	private String shareContent;
	/**
	 * Coin text from the server's answer, put into the success popup.
	 */
	private String addCoin;

	/**
	 * Bound to the thread that builds the activity, the main one, so the tick may touch views.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs once a second while recording or playing: counts the recorded seconds, and notices the
	 * end of playback.
	 */
	private Runnable tick = new Runnable() {
		public void run() {
			// While recording, each tick adds one second and redraws the count.
			if (recording) {
				recordSeconds++;
				showRecordTime();
			} else if (playing && !recordUtil.isPlaying()) {
				stopPlay();
			}
			// The tick posts itself again only while one of the flags is set, so clearing the flag
			// in stopRecord or stopPlay ends the loop.
			if (recording || playing) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_share_with_record);
		initView();
		recordUtil = RecordUtil.getInstance();
		// RecordUtil is a shared instance, set up with the application Context rather than this
		// activity.
		recordUtil.init(getApplicationContext());
		shareUtil = new ShareUtil();
		token = ShareManager.getInstance(this).getCurrentToken();
		currentTbuddyId = ShareManager.getInstance(this).getCurrentTBuddyId();
		// Only the first picture of the list is used for both the preview and the share.
		List<PictureType> pictureTypeList = dbManager.findTbuddyUrlByDetailId(currentTbuddyId);
		if (pictureTypeList.size() != 0) {
			picPathString = pictureTypeList.get(0).getLocalPath();
			tbuddyBitmap = ImageUtil.getInstance(this).getBitmapFromPath(picPathString);
			iv_share_tbuddy.setImageBitmap(tbuddyBitmap);
		}
	}

	private void initView() {
		setRewardVisible(View.VISIBLE);
		btn_record = (Button) findViewById(R.id.btn_record);
		iv_share_tbuddy = (ImageView) findViewById(R.id.iv_share_tbuddy);
		iv_record_note = (ImageView) findViewById(R.id.iv_record_note);
		layout_record_time = (LinearLayout) findViewById(R.id.layout_record_time);
		btn_record.setOnClickListener(onClickListener);
		iv_record_note.setOnClickListener(onClickListener);
		findViewById(R.id.share_btn_wechat_record).setOnClickListener(onClickListener);
		findViewById(R.id.share_friend).setOnClickListener(onClickListener);
		findViewById(R.id.share_btn_weibo_record).setOnClickListener(onClickListener);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Every click plays the button sound before its action.
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
			switch (v.getId()) {
			case R.id.btn_record:
				// The one record button stops while recording, deletes when a note exists, and
				// otherwise starts a new note.
				if (recording) {
					stopRecord();
				} else if (hasRecord) {
					deleteRecord();
				} else {
					startRecord();
				}
				break;
			case R.id.iv_record_note:
				if (playing) {
					stopPlay();
				} else {
					startPlay();
				}
				break;
			case R.id.share_btn_wechat_record:
			case R.id.share_friend:
				// Both WeChat buttons share the same path once the app is found installed; without
				// it a dialog is shown and nothing is sent.
				if (shareUtil.isHasWeiXin(getApplicationContext())) {
					// The friend button shares to the moments (timeline).
					isWeiXinFriend = v.getId() == R.id.share_friend;
					share(MiHttpContent.Share_Channel_Weixin);
				} else {
					showSampleDialog(getString(R.string.no_weixin_message));
				}
				break;
			case R.id.share_btn_weibo_record:
				share(MiHttpContent.Share_Channel_Weibo);
				break;
			}
		}
	};

	private void startRecord() {
		recordUtil.startRecording(1.0f);
		recording = true;
		// Reset before the first redraw so the counter starts at 0.
		recordSeconds = 0;
		showRecordTime();
		btn_record.setText(R.string.share_stop_record);
		// Removing any queued tick first keeps a single chain, so seconds are never counted twice.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	private void stopRecord() {
		recordUtil.stopRecording();
		recording = false;
		// The note stays on disk as RecordUtil's upload file until deleteRecord removes it.
		hasRecord = true;
		iv_record_note.setVisibility(View.VISIBLE);
		btn_record.setText(R.string.share_delete_record);
	}

	private void deleteRecord() {
		// Playback is stopped before the file it plays is deleted.
		if (playing) {
			stopPlay();
		}
		recordUtil.getUploadRecordFile().delete();
		hasRecord = false;
		iv_record_note.setVisibility(View.GONE);
		// Clearing the digits hides the length of the deleted note.
		layout_record_time.removeAllViews();
		btn_record.setText(R.string.share_add_record);
	}

	private void startPlay() {
		recordUtil.playRecording();
		playing = true;
		iv_record_note.setImageResource(R.drawable.square_icon_pause);
		iv_record_note.setContentDescription(getString(R.string.share_stop_play));
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	private void stopPlay() {
		recordUtil.stopPlayRecord();
		playing = false;
		iv_record_note.setImageResource(R.drawable.square_icon_speak1);
		iv_record_note.setContentDescription(getString(R.string.share_play_record));
	}

	private void showRecordTime() {
		// The layout is emptied before the count is handed to disposeNum as text, e.g. "12" after
		// twelve ticks.
		layout_record_time.removeAllViews();
		new NumUtil().disposeNum(this, layout_record_time, recordSeconds + "");
	}

	/**
	 * Registers the share with the server, the voice note uploaded when there is one. The post
	 * itself goes out once the server has answered.
	 */
	private void share(String channel) {
		// A running recording is ended first, so the file is complete and counts as a note to
		// upload.
		if (recording) {
			stopRecord();
		}
		shareChannel = channel;
		showProgressDialog(getString(R.string.data_loading_show));
		// Without a note null is passed, and the share goes out without voice.
		File voiceFile = hasRecord ? recordUtil.getUploadRecordFile() : null;
		// This activity is the listener, so the answer comes back to dataResponseListener or
		// errorResponse.
		HttpRequestManager.getInstanse().shareTbuddy(token, channel, currentTbuddyId + "", voiceFile, this);
	}

	private void showShareSuccess() {
		dismissProgressDialog();
		// addCoin is filled from the server's answer before this runs.
		new DialogUtil(this).showNormalPopupWindow(getString(R.string.share_completed, addCoin));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void dataResponseListener(int code, String message, Object... arg) {
		// Only a 200 answer with a result map goes on; any other answer leaves the screen as it
		// is.
		if (code == 200 && arg.length > 0) {
			Map<String, String> valueMap = (Map<String, String>) arg[0];
			addCoin = valueMap.get("coin");
			// The server's total replaces the stored gold, which is saved through UserDao and then
			// shown by updateUserCoin.
			currentUser.setGold(Integer.parseInt(valueMap.get("tot_coin")));
			UserDao.getInstance().update(currentUser);
			updateUserCoin();
			String shareLink = valueMap.get("share_link");
			String voiceLink = valueMap.get("voice_link");
			shareContent = ShareUtil.getShareContent(this, ShareUtil.SHARE_CONTENT_SHARE_TBUDDY);
			if (MiHttpContent.Share_Channel_Weixin.equals(shareChannel)) {
				// With a voice link, WeChat gets a music message whose page is the share link and
				// whose audio is the voice link; without one it gets plain text with the link
				// appended.
				if (voiceLink != null) {
					Bitmap thumb = tbuddyBitmap == null ? null
							: Bitmap.createScaledBitmap(tbuddyBitmap, THUMB_SIZE, THUMB_SIZE, true);
					shareUtil.shareMusicToWeixin(this, shareContent, shareLink, voiceLink, thumb, isWeiXinFriend);
				} else {
					shareUtil.shareTextToWeixin(this, shareContent + shareLink, isWeiXinFriend);
				}
				// For WeChat, success is shown right after the hand-off, without waiting for
				// WeChat to report back.
				showShareSuccess();
			} else {
				// Any channel other than WeChat takes the Weibo path; the link goes into the text,
				// which onAuthSuccess reuses if authorization comes first.
				shareContent = shareContent + shareLink;
				if (shareUtil.isWeiboAuthValid(this)) {
					shareUtil.shareToSinaWeibo(this, shareContent, picPathString, "", "", this);
				} else {
					// Without a valid authorization, it is requested first, and onAuthSuccess then
					// posts the same content.
					shareUtil.auth(this, ShareUtil.SHARE_TO_SINA_WEIBO, false, this);
				}
			}
		}
	}

	@Override
	public void errorResponse(MiException e) {
		dismissProgressDialog();
		showErrorDialog(miApplication.getErrorMessage(e.getErrorCode()));
	}

	@Override
	public void onAuthSuccess(String shareVia, Bundle values) {
		// Reuses the shareContent built before authorization, link included.
		shareUtil.shareToSinaWeibo(this, shareContent, picPathString, "", "", this);
	}

	@Override
	public void onAuthFail(String shareVia, Throwable e) {
		dismissProgressDialog();
		showErrorDialog(shareVia);
	}

	@Override
	public void onComplete(String value) {
		// Called by the Weibo request when it succeeds; only then does Weibo show the success
		// popup.
		showShareSuccess();
	}

	@Override
	public void onError(WeiboException e) {
		dismissProgressDialog();
		showErrorDialog(e.getMessage());
	}

	@Override
	public void onIOException(IOException e) {
		dismissProgressDialog();
		showErrorDialog(e.getMessage());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen frees the microphone and stops the playback.
		if (recording) {
			stopRecord();
		}
		if (playing) {
			stopPlay();
		}
	}
}
