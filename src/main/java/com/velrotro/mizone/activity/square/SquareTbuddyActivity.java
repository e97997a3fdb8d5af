/*
 * Shows one TBuddy (the id stored in ShareManager) with its frame animation, name image and count,
 * and lets the user save, share, give away or sell it back. onCreate reads the id, token and a
 * local image path, and onResume binds the views before initData sizes the image and either plays
 * the animation or queues downloads. AsyncImageLoader calls imageDownloadFinished, which posts
 * handler messages so the view changes run on the main thread. Giving and selling go through
 * HttpRequestManager with the two inner listeners; these adjust the inherited tbuddyNumMap and
 * lockTbuddyMap counts, save the number map and post count refreshes through the handler.
 */
package com.velrotro.mizone.activity.square;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.daocontent.PictureTypeDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.AsyncImageLoader;
import com.velrotro.mizone.util.AsyncImageLoader.DownloadPacket;
import com.velrotro.mizone.util.AsyncImageLoader.ImageDownloadListener;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * tbuddy页面 此类是TBuddy页面的主界面
 */
public class SquareTbuddyActivity extends MiBaseActivity implements
		ImageDownloadListener {

	/**
	 * Column set for phone-data queries: display name, number, photo id and contact id.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
			Phone.CONTACT_ID };

	/**
	 * Read once in onCreate; every lookup, request, download packet and animation check on this
	 * page is keyed by it.
	 */
	private int currentTbuddyId;
	private String token;
	private AnimationDrawable animationDrawable;

	private String picPathString;
	/**
	 * Local path of the first picture PictureTypeDao returns for this TBuddy; it stays null when
	 * that list is empty. Album saving and contact photos both read it.
	 */
	private String insertImageString;

	/**
	 * Each popup is rebuilt every time its dialog opens; the field only holds the newest one so
	 * close buttons and callbacks can dismiss it.
	 */
	private PopupWindow savePopupWindow;
	private PopupWindow recyclePopupWindow;
	private PopupWindow givePopupWindow;
	private Button btn_share, btn_recycle, btn_give, btn_save;
	private ImageView showTBImageVIEW;
	private ImageView tv_tbuddy_name;
	private LinearLayout tv_tbuddy_count;

	private ImageUtil imageUtil;
	/**
	 * The four codes below are the handler's message.what values; arg1 carries either a count or a
	 * TBuddy id depending on the code.
	 */
	private final int DISSMISS_RECYCLE_DIALOG = 1;
	private final int SHOW_TBUDDY_NAME = 2;
	protected final static int SHOW_TB_IMAGE = 888;
	private final int PLAY_ANIMATION = 3;
	private final int UPDATE_COUNT = 4;

	// 赠送的信息
	private String giftCode;
	/**
	 * QR payload built from the server's gift code; it is drawn as the QR image and also appended
	 * to the shared text.
	 */
	private String fianlCode;
	/**
	 * Fixed prefix for gift share text, filled once in onCreate and joined with the QR payload.
	 */
	private String giveString = "";

	/**
	 * A TBuddy with this id cannot be given; the give button shows a notice instead of sending a
	 * request.
	 */
	private int specialTbuddyId = 31;
	private int specialTbuddyIcon = 50;

	/**
	 * The image width is the screen width divided by this factor, so a 720 px screen gives a 600
	 * px wide image.
	 */
	private final float picScale = 1.2f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_tbuddy);
		// The count maps are loaded only when a user is logged in.
		if (currentUser != null) {
			initHashMap();
			initLockTbuddyMap();
		}

		// 生成 不变的提示语
		ShareUtil shareutil = new ShareUtil();
		giveString = shareutil.getShareContent(SquareTbuddyActivity.this, ShareUtil.SHARE_CONTENT_SEND_TBUDDY);

		// The id and token must be read before the DAO lookup below and before onResume, which
		// sends them with every request and download.
		currentTbuddyId = ShareManager.getInstance(SquareTbuddyActivity.this)
				.getCurrentTBuddyId();
		token = ShareManager.getInstance(SquareTbuddyActivity.this)
				.getCurrentToken();

		imageUtil = ImageUtil.getInstance(getApplicationContext());

		List<PictureType> pictureTypeList = PictureTypeDao.getInstance()
				.findOneTbuddyUrL(currentTbuddyId);
		// Only the first matching picture is used; an empty list leaves insertImageString null.
		if (pictureTypeList.size() != 0) {
			PictureType pictureType = pictureTypeList.get(0);
			insertImageString = pictureType.getLocalPath();
		}

	}

	/**
	 * Queues a type-11 packet holding every animation frame for the current TBuddy;
	 * imageDownloadFinished later turns its completion into a PLAY_ANIMATION message. The cast
	 * needs the DAO to return an ArrayList.
	 */
	private void downloadPic() {
		List<PictureType> pictureTypeList = dbManager
				.findTbuddyAniamlUrlByDetailId(currentTbuddyId);
		DownloadPacket dp = new DownloadPacket(currentTbuddyId,
				11,
				(ArrayList<PictureType>) pictureTypeList);
		AsyncImageLoader.getInstance().addDownloadList(dp);
	}

	/**
	 * 初始化所有数据
	 */
	public void initData() {

		// The view height keeps the TBuddy width-to-height ratio: height = TBUDDY_HEIGHT ×
		// desireWidth / TBUDDY_WIDTH, truncated to int.
		float TBuddyWidth = MiContent.TBUDDY_WIDTH;
		float TBuddyHeight = MiContent.TBUDDY_HEIGHT;

		// 动态设置图片大小
		float desireWidth = MiContent.getSCREEN_WIDTH() / picScale;
		float desireHeight = TBuddyHeight * desireWidth / TBuddyWidth;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showTBImageVIEW
				.getLayoutParams();
		layoutParams.width = (int) desireWidth;
		layoutParams.height = (int) desireHeight;
		showTBImageVIEW.setLayoutParams(layoutParams);

		// When all frames are already stored the animation starts after 100 ms through the
		// handler; otherwise the frames are downloaded and the animation starts from the download
		// callback instead.
		boolean isPicComplete = dbManager
				.checkAnimationUrlComplete(currentTbuddyId);
		if (isPicComplete) {
			Message message = new Message();
			message.what = PLAY_ANIMATION;
			message.arg1 = currentTbuddyId;
			handler.sendMessageDelayed(message, 100);
		} else {
			downloadPic();
		}
		// 底部的数字
		updateCount(getTbuddyNum(currentTbuddyId));
		PictureType pictureType = dbManager
				.findTbuddyFontUrlByDetailId(currentTbuddyId);
		if (pictureType != null) {
			String fontLocalString = pictureType.getLocalPath();
			// An empty local path means the name image has not been fetched yet, so a type-12
			// packet is queued and the handler's SHOW_TBUDDY_NAME case sets the image once it
			// arrives.
			if (fontLocalString.equals("")) {
				DownloadPacket dPacket = new DownloadPacket(currentTbuddyId,
						12, pictureType);
				AsyncImageLoader.getInstance().addDownloadList(dPacket);
			} else {
				Bitmap nameBitmap = imageUtil
						.getBitmapFromPath(fontLocalString);
				tv_tbuddy_name.setImageBitmap(nameBitmap);
			}

		}
	}

	/**
	 * Rebuilds the count bar from scratch: a label image, the digits from NumUtil, then, only when
	 * the lock count is non-zero, a second label and its digits. Clearing the layout first keeps
	 * repeated calls from stacking views.
	 */
	private void updateCount(int tbuddyCount) {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.square_font_count);
		tv_tbuddy_count.removeAllViews();
		tv_tbuddy_count.addView(imageView);
		NumUtil numUtil = new NumUtil();
		numUtil.disposeNum(SquareTbuddyActivity.this, tv_tbuddy_count, tbuddyCount + "");

		int lockCount = getLockTbuddy(currentTbuddyId);
		if (lockCount != 0) {
			ImageView imageView_font = new ImageView(this);
			imageView_font.setImageResource(R.drawable.font_sending);
			tv_tbuddy_count.addView(imageView_font);
			numUtil.disposeNum(SquareTbuddyActivity.this, tv_tbuddy_count,
					lockCount + "");
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Runs on every onResume, so views are looked up and listeners reattached each time the
		// page returns to the foreground; it must run before initData, which uses these views.
		setRewardVisible(View.VISIBLE);
		btn_save = (Button) findViewById(R.id.tbuddy_btn_save);
		btn_share = (Button) findViewById(R.id.tbuddy_btn_share);
		btn_recycle = (Button) findViewById(R.id.tbuddy_btn_recycle);
		btn_give = (Button) findViewById(R.id.tbuddy_btn_give);

		tv_tbuddy_count = (LinearLayout) findViewById(R.id.tv_tbuddy_count);
		tv_tbuddy_name = (ImageView) findViewById(R.id.tv_tbuddy_name);
		showTBImageVIEW = (ImageView) findViewById(R.id.dialog_iv_anim);
		btn_save.setOnClickListener(onClickListener);
		btn_share.setOnClickListener(onClickListener);
		btn_recycle.setOnClickListener(onClickListener);
		btn_give.setOnClickListener(onClickListener);

	}

	/**
	 * 点击事件
	 */
	OnClickListener onClickListener = new OnClickListener() {
		// Every button plays the click sound and sends a tracking hit before its own action.
		public void onClick(View v) {
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
			switch (v.getId()) {
			case R.id.tbuddy_btn_recycle: // 回收
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223566,c3119,i0,m202,h");
				recycleTbuddy();
				break;

			case R.id.tbuddy_btn_give:// 赠送
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223568,c3119,i0,m202,h");
				if (currentTbuddyId == specialTbuddyId) {
					new DialogUtil(SquareTbuddyActivity.this)
							.showNormalPopupWindow("该公仔无法赠送");
				} else {
					// The server answers through GiftTbuddyListener, which draws the QR code and
					// lowers the count.
					HttpRequestManager.getInstanse().sendTbuddy(token,
							currentTbuddyId + "", new GiftTbuddyListener());
				}

				break;

			case R.id.tbuddy_btn_save: // 保存
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223569,c3119,i0,m202,h");
				showSaveDialog();
				break;

			case R.id.tbuddy_btn_share: // 分享
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223567,c3119,i0,m202,h");
				// Sharing is handed off to ShareWithRecordActivity; nothing is passed in the
				// intent.
				Intent intent = new Intent(SquareTbuddyActivity.this,
						ShareWithRecordActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 赠送收到信息
	 * 
	 */
	public class GiftTbuddyListener extends BaseDataResponseListener {
		/**
		 * Handles the give request. On status 200 with a payload map, it builds a QR code from
		 * gift_code, shows the give dialog, takes one off the stored count and adds one to the
		 * lock count, then posts UPDATE_COUNT with the new count.
		 */
		@Override
		public void dataResponseListener(int rpid, String info,
				Object... outParam) {
			if (rpid == 200 && outParam.length > 0) {
				Map<String, Object> map = (Map<String, Object>) outParam[0];
				giftCode = (String) map.get("gift_code");
				String tbuddy = (String) map.get("tbuddy");

				Log.i("ReceiveData", "activity: " + "token " + " uid: "
						+ " giftCode: " + giftCode + " tbuddy: " + tbuddy);

				try {
					// A WriterException from QR encoding skips the dialog and the user refresh,
					// but the counts below are still updated.
					fianlCode = MiContent.getShareQRCodeStr(giftCode);
					Bitmap bitmap = create2DCode(fianlCode);
					showGiveDialog(bitmap);
					refreashUserInfo();
				} catch (WriterException e) {
					e.printStackTrace();
				}
				// 赠送成功后
				int tbuddyCount = tbuddyNumMap.get(currentTbuddyId);
				if (tbuddyCount == 1) {
					tbuddyNumMap.remove(currentTbuddyId);
				} else {
					tbuddyNumMap.put(currentTbuddyId, tbuddyCount - 1);
				}

				saveTbuddyMap(tbuddyNumMap);

				// The lock count goes from 0 to 1 on the first gift and rises by one after that,
				// so the count bar shows a second figure.
				int LockTbuddyCount = getLockTbuddy(currentTbuddyId);
				if (LockTbuddyCount == 0) {
					lockTbuddyMap.put(currentTbuddyId, 1);
				} else {
					lockTbuddyMap.put(currentTbuddyId, LockTbuddyCount + 1);
				}

				// 赠送成功，更新底部数量
				Message message = new Message();
				message.what = UPDATE_COUNT;
				message.arg1 = tbuddyCount - 1;
				handler.sendMessage(message);

			}
		}

		/**
		 * Expects the error code to be numeric and maps it through the application's message table
		 * before showing it.
		 */
		public void errorResponse(MiException miException) {
			super.errorResponse(miException);
			int errorId = Integer.parseInt(miException.getErrorCode());
			String errorInfo = miApplication.getErrorMessage(errorId);
			showErrorDialog(errorInfo);
		}
	}

	/**
	 * TBuddy回收数据的处理
	 */
	public class StoreActionReceive extends BaseDataResponseListener {

		/**
		 * Handles the sell-back request. The server's count field is the number left after the
		 * sale; it replaces the stored count, and when it reaches 0 the user is sent back to
		 * SquareActivity, otherwise DISSMISS_RECYCLE_DIALOG updates the count bar and closes the
		 * sell dialog.
		 */
		@Override
		public void dataResponseListener(int rpid, String info,
				Object... outParam) {
			if (rpid == 200 && outParam.length > 0) {
				Map<String, Object> map = (Map<String, Object>) outParam[0];// 收到的参数
				String totDiamond = (String) map.get("tot_diamond");
				String totCoin = (String) map.get("tot_coin");
				String diamond = (String) map.get("diamond");
				String coin = (String) map.get("coin");
				String count = (String) map.get("count");

				int getTbuddyCount = Integer.parseInt(count);

				Log.i("ReceiveData", "tbuddyId=" + currentTbuddyId
						+ " score:" + diamond + " coin: " + coin);
				refreashUserInfo();

				Log.i("买成功", "回收前" + tbuddyNumMap.toString()
						+ ",currentTbuddyId=" + currentTbuddyId);

				// Unlike the gift path, the new value comes from the server rather than a local
				// decrement: a stored 3 with a server count of 2 stores 2, while a stored 1
				// removes the entry.
				int tbuddyCount = tbuddyNumMap.get(currentTbuddyId);

				// 回收成功后
				if (tbuddyCount != 0) {
					if (tbuddyCount == 1) {
						tbuddyNumMap.remove(currentTbuddyId);
					} else {
						tbuddyNumMap.put(currentTbuddyId, getTbuddyCount);
					}
				}

				Log.i("tbuddyHave", "回收后,tbuddyNumMap=" + tbuddyNumMap);

				saveTbuddyMap(tbuddyNumMap);

				// This check uses the server count, not the stored one.
				if (getTbuddyCount == 0) {
					// 已经全部回收，返回广场列表
					Intent intent = new Intent(SquareTbuddyActivity.this,
							SquareActivity.class);
					startActivity(intent);
				} else {
					// 需要重新加载数据
					Message message = new Message();
					message.arg1 = getTbuddyCount;
					message.what = DISSMISS_RECYCLE_DIALOG;
					handler.sendMessage(message);
				}

				Log.i("买成功", "回收后" + tbuddyNumMap.toString());
			}
		}

		public void errorResponse(MiException miException) {
			super.errorResponse(miException);
			int errorId = Integer.parseInt(miException.getErrorCode());
			String errorInfo = miApplication.getErrorMessage(errorId);
			showErrorDialog(errorInfo);
		}
	}

	/**
	 * handler，处理大图
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISSMISS_RECYCLE_DIALOG:
				updateCount(msg.arg1);
				if (recyclePopupWindow != null && recyclePopupWindow.isShowing()) {
					recyclePopupWindow.dismiss(); // 关闭回收界面
				}
				break;

			case SHOW_TBUDDY_NAME:

				/**
				 * 解析图片
				 */
				int typeId = msg.arg1;
				// Looks the name picture up again by the id in arg1 and shows it only when its
				// local path is now filled.
				PictureType pictureType = dbManager
						.findTbuddyFontUrlByDetailId(typeId);
				if (pictureType != null) {
					String fontLocalString = pictureType.getLocalPath();
					if (!fontLocalString.equals("")) {
						Bitmap bitmap = ImageUtil.getInstance(
								SquareTbuddyActivity.this).getBitmapFromPath(
								fontLocalString);
						tv_tbuddy_name.setImageBitmap(bitmap);
					}
				}
				break;
			case PLAY_ANIMATION:
				// Download callbacks can arrive for another TBuddy, so the animation plays only
				// when arg1 matches the id shown now.
				int serviceId = msg.arg1;
				/**
				 * 只播放当前公仔的动画
				 */
				if (serviceId == currentTbuddyId) {
					animationDrawable = imageUtil.getAnimationDrawable(
							showTBImageVIEW, serviceId, false);
					animationDrawable.start();
				}
				break;

			case UPDATE_COUNT:
				updateCount(msg.arg1);
				break;
			}
		}
	};

	/**
	 * 回收
	 */
	private void recycleTbuddy() {
		// The offered price is the store's gold price times the game discount, truncated: 100 gold
		// at "0.8" offers 80, and 99 at "0.75" offers 74. A missing store entry, or a null or
		// empty discount, shows a toast instead of the dialog.
		Store store = dbManager.findStoreByTbuddyId(currentTbuddyId);
		if (store == null) {
			Toast.makeText(this, "商店不存在此公仔currentTbuddyId="
					+ currentTbuddyId + "，拿不到金币数", Toast.LENGTH_LONG).show();
		} else {
			int gold = store.getGold();// 购买TBuddy所需的金币
			GameConfig gamconfig = ShareManager.getInstance(this)
					.getGameSetting();
			String discount = gamconfig.getDiscount();
			if (discount != null) {
				if (discount.equals("")) {
					Toast.makeText(this, "GameSetting为空", Toast.LENGTH_LONG)
							.show();
				} else {
					float tBuddyDdiscount = Float.valueOf(discount);
					showRecycleDialog(((int) (gold * tBuddyDdiscount)) + "");
				}
			} else {
				Toast.makeText(this, "GameSetting==null", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * 设置从网络下载的图片
	 */
	@Override
	public void imageDownloadFinished(DownloadPacket downloadPacket) {
		// Type 11 is the animation-frame packet queued by downloadPic and type 12 the name image
		// queued by initData or showRecycleDialog; other types are ignored.
		int type = downloadPacket.getType();
		if (type == 11) {
			int serviceId = downloadPacket.getServiceId();
			Message message = new Message();
			message.what = PLAY_ANIMATION;
			message.arg1 = serviceId;
			handler.sendMessageDelayed(message, 100);
		} else if (type == 12) {
			int tId = downloadPacket.getServiceId();
			Message message = new Message();
			message.what = SHOW_TBUDDY_NAME;
			message.arg1 = tId;
			handler.sendMessage(message);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					ContentResolver cr = getContentResolver();
					// Takes the display name from the picked contact, or an empty name when the
					// cursor has no rows.
					Cursor cursor = cr.query(data.getData(), null, null, null,
							null);
					String contactName = "";
					if (cursor.moveToFirst()) {
						contactName = cursor.getString(cursor
								.getColumnIndex(Contacts.DISPLAY_NAME));
					}
					cursor.close();

					// 将图片保存到当前该联系人联系方式下
					imageUtil.setContactPhoto(contactName, insertImageString);

					// The success toast appears only if the save popup is still open.
					if (savePopupWindow != null && savePopupWindow.isShowing()) {
						savePopupWindow.dismiss();
						Toast.makeText(getApplicationContext(), "保存成功!",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog("保存失败请重试!");
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击回收，展示对话框
	 * 
	 * @param gold
	 */
	private void showRecycleDialog(String gold) {

		// Builds the sell popup: the current count, the TBuddy's name image and the price passed
		// in as text. Its confirm button sends the sell request, whose StoreActionReceive callback
		// closes this popup.
		LayoutInflater layoutInflater = LayoutInflater
				.from(SquareTbuddyActivity.this);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
				R.layout.popwindow_recycle, null);
		Button btn_recycle_close = (Button) layout
				.findViewById(R.id.btn_recycle_close);

		Button btn_recycle_tbuddy = (Button) layout
				.findViewById(R.id.btn_recycle_tbuddy);

		LinearLayout layout_recycle_gold = (LinearLayout) layout
				.findViewById(R.id.layout_recycle_gold);
		ImageView dialog_tbuddy_name = (ImageView) layout
				.findViewById(R.id.layout_recycle_tbuddy_name);

		LinearLayout layout_tbuddy_number = (LinearLayout) layout
				.findViewById(R.id.layout_tbuddy_number);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.square_font_count);
		layout_tbuddy_number.addView(imageView);
		NumUtil numUtil = new NumUtil();
		numUtil.disposeNum(SquareTbuddyActivity.this, layout_tbuddy_number,
				getTbuddyNum(currentTbuddyId) + "");

		PictureType pictureType = dbManager
				.findTbuddyFontUrlByDetailId(currentTbuddyId);
		if (pictureType != null) {
			String fontLocalString = pictureType.getLocalPath();
			// With no local name image yet, a download is queued and the dialog opens without it;
			// the SHOW_TBUDDY_NAME handler case updates the page's own name view, not this
			// dialog's.
			if (fontLocalString.equals("")) {
				DownloadPacket dPacket = new DownloadPacket(currentTbuddyId,
						12, pictureType);
				AsyncImageLoader.getInstance().addDownloadList(dPacket);
			} else {
				Bitmap bitmap = imageUtil.getBitmapFromPath(
						fontLocalString);
				// The name image is shown at half its bitmap size; a 200×60 bitmap is laid out at
				// 100×30.
				int picHeight = bitmap.getHeight();
				int picWidth = bitmap.getWidth();
				LayoutParams layoutParams = new LayoutParams(picWidth / 2,
						picHeight / 2);
				dialog_tbuddy_name.setLayoutParams(layoutParams);
				dialog_tbuddy_name.setImageBitmap(bitmap);
			}

		}
		numUtil.getGoldView(SquareTbuddyActivity.this, layout_recycle_gold,
				gold);

		btn_recycle_close.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				recyclePopupWindow.dismiss();
			}
		});
		// 点击回收
		btn_recycle_tbuddy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223570,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				HttpRequestManager.getInstanse().sellTBuddyAtStore(token,
						currentTbuddyId + "", new StoreActionReceive());
			}
		});

		// A new popup is created and shown only when none is showing, which stops a second tap
		// from stacking dialogs.
		if (recyclePopupWindow == null || !recyclePopupWindow.isShowing()) {
			View parentView = getWindow().findViewById(android.R.id.content);
			recyclePopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			recyclePopupWindow.setFocusable(true);
			recyclePopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}

	}

	/**
	 * Shows the QR bitmap together with two share buttons; both send giveString followed by the QR
	 * payload as plain text.
	 */
	private void showGiveDialog(Bitmap bitmap) {
		LayoutInflater layoutInflater = LayoutInflater
				.from(SquareTbuddyActivity.this);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
				R.layout.popwindow_give, null);
		Button btn_save_close = (Button) layout.findViewById(R.id.btn_give_close);
		Button give_btn_wechat = (Button) layout.findViewById(R.id.give_btn_wechat);
		Button give_btn_message = (Button) layout.findViewById(R.id.give_btn_message);
		ImageView iv_qrcode = (ImageView) layout.findViewById(R.id.iv_qrcode);
		iv_qrcode.setImageBitmap(bitmap);

		give_btn_wechat.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223573,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				ShareUtil shareUtil = new ShareUtil();
				String shareContent = giveString + fianlCode;
				shareUtil.shareTextToWeixin(getApplicationContext(),
						shareContent, false);
			}

		});

		give_btn_message.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223574,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				ShareUtil shareUtil = new ShareUtil();
				String shareContent = giveString + fianlCode;
				shareUtil.shareBySms(
						SquareTbuddyActivity.this, shareContent);
			}
		});

		// 点击关闭
		btn_save_close.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				givePopupWindow.dismiss();
			}
		});
		// As in the sell dialog, a popup that is already showing is kept and the new layout is
		// dropped.
		if (givePopupWindow == null || !givePopupWindow.isShowing()) {
			givePopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			View parentView = getWindow().findViewById(android.R.id.content);
			givePopupWindow.setFocusable(true);
			givePopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	@Override
	protected void onResume() {
		// The listener is set before initData, which may queue downloads whose callbacks need it.
		super.onResume();
		AsyncImageLoader.getInstance().setCurrentImageListener(this);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops a running animation and releases it; the download listener is always cleared here
		// so callbacks stop reaching a paused page.
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable = null;
		} else if (givePopupWindow != null && givePopupWindow.isShowing()) {
			givePopupWindow.dismiss();
		}
		AsyncImageLoader.getInstance().setCurrentImageListener(null);
	}

	/**
	 * 显示保存dialog
	 */
	private void showSaveDialog() {
		// Builds the save popup with album and contact choices; the contact choice continues in
		// onActivityResult.
		LayoutInflater layoutInflater = LayoutInflater
				.from(SquareTbuddyActivity.this);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
				R.layout.popwindow_save, null);
		Button btn_save_close = (Button) layout.findViewById(R.id.btn_save_close);
		Button btn_save_album = (Button) layout.findViewById(R.id.btn_save_album);
		Button btn_save_caller = (Button) layout.findViewById(R.id.btn_save_caller);

		// 保存到相册
		btn_save_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223571,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// insertImage is called before the path check, so the toast for a missing image
				// comes after the attempt; with a path the popup closes.
				imageUtil.insertImage(SquareTbuddyActivity.this,
						insertImageString);
				if (insertImageString == null || insertImageString.equals("")) {
					Toast.makeText(SquareTbuddyActivity.this, "图片还未加载完！",
							Toast.LENGTH_SHORT).show();
				} else {
					savePopupWindow.dismiss();
				}

			}

		});

		// 保存到自己选择的联系人下
		btn_save_caller.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CodeTrackUtil
						.onClick("http://v.admaster.com.cn/i/a14486,b200223572,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// The picked contact comes back with request code 1 to onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI);
				startActivityForResult(intent, 1);
			}
		});

		// 点击关闭
		btn_save_close.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				savePopupWindow.dismiss();
			}
		});

		savePopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		View parentView = getWindow().findViewById(android.R.id.content);
		if (givePopupWindow == null || !savePopupWindow.isShowing()) {
			savePopupWindow.setFocusable(true);
			savePopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	/**
	 * Encodes the text as a 300×300 QR code directly at the target size, so no scaling blurs the
	 * modules.
	 */
	public Bitmap create2DCode(String str) throws WriterException {
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,
		// 这样会模糊导致识别失败.
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, 300, 300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}

			}
		}

		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Reloads the count map before reading and returns 0 when the id has no entry.
	 */
	private int getTbuddyNum(int tbuddyId) {
		int tbuddyNum = 0;
		initHashMap();
		if (tbuddyNumMap.containsKey(tbuddyId)) {
			tbuddyNum = tbuddyNumMap.get(tbuddyId);
		}
		return tbuddyNum;
	}

}
