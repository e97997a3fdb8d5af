/*
 * Builds a paged badge and follow screen inside a personal-center layout and keeps the diamond and
 * coin counters in step with the current user. onCreate inflates the task view, then a worker
 * thread queues user-info display and an INIT_VIEW message, and the main-thread handler builds the
 * pages. getPrePageData splits header rows, two follow rows and the stored badges across
 * ViewFlipper pages, and BadgesView inflates one row per entry and registers a BadgeViewHolder.
 * Images for finished badges are loaded from stored local paths or queued with AsyncImageLoader,
 * and imageDownloadFinished routes results back through the handler. A follow action posts the
 * result to the server, then updates the stored user and the button image.
 */
package com.velrotro.mizone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.velrotro.mizone.R;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.daocontent.BadgeDao;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.share.listener.AuthListener;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.AsyncImageLoader;
import com.velrotro.mizone.util.AsyncImageLoader.DownloadPacket;
import com.velrotro.mizone.util.AsyncImageLoader.ImageDownloadListener;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.util.PxUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Activity that listens for data responses, image downloads and page-button clicks; all view
 * updates from callbacks are funnelled through the handler field so they run on the main thread.
 */
@SuppressLint("HandlerLeak")
public class PersonalTaskActivity extends MiBaseActivity implements DataResponseListener,
		ImageDownloadListener, OnClickListener {
	// 显示勋章Icon的常量
	private static final int SHOW_BADGES_ICON = 787;

	/**
	 * Handler message codes; each value must stay distinct because dispatchMessage chooses its
	 * branch by comparing msg.what against them.
	 */
	private static final int CHANGE_WEIBO_FOLLOW_IMAGE = 777;// 改变微博关注按钮图片
	private static final int CHANGE_WEIXIN_FOLLOW_IMAGE = 776;// 改变微信关注按钮图片
	private static final int AFTER_USER_UPDATE = 676;// 关注后更新用户信息
	protected static final int INIT_VIEW = 999;// 初始化界面

	// 普通一页显示的个数
	private static final int PRE_PAGE_SIZE = 5;
	/**
	 * Target width for badge names, used only in the BadgeData constructor's length check.
	 */
	private static final int BADGE_NAME_LENGTH = 7;

	private Button infoBtn;

	private PopupWindow infoPopupWindow;
	private List<Badge> badges;

	/**
	 * Parsed id and status pairs from the user's badge array, or null when there is no user or the
	 * array is empty; findBadgeStatus searches it.
	 */
	private ArrayList<BadgeStatus> statusList;

	/**
	 * Holders from every page, so findTargetHolder can reach a badge row on any page by its
	 * service id.
	 */
	private ArrayList<BadgeViewHolder> allViewHolder;

	private ViewFlipper taskFlipper;
	private ImageView prePageBtn;
	private ImageView nextPageBtn;
	private MiTextView padgeView;
	private LinearLayout padgeLayout;
	/**
	 * Number of flipper pages, computed in initTaskList and shown as the denominator by
	 * updatePageView.
	 */
	private int pageSize;

	private LinearLayout layout_personal_center;

	/**
	 * Follow buttons captured while rows are built, so later handler messages can swap them to the
	 * followed image.
	 */
	private ImageView weiBoImage;
	private ImageView weiXinImage;

	private LinearLayout diamondLayout;
	private LinearLayout coinLayout;

	private NumUtil diamondNum;
	private NumUtil coinNum;
	//微信关注返回标记
	private boolean goFollowWeiXin;

	/**
	 * Loading animations that are currently running; showBadgeIcon removes one when its bitmap
	 * arrives and onPause stops and clears the rest.
	 */
	private ArrayList<AnimationDrawable> animationList;
	private DialogUtil dialogUtil;

	private ImageButton btn_invite;

	private CheckBox btn_task;

	private LinearLayout taskView;
	/**
	 * True until the first checked change, so the programmatic check made in initShowContent plays
	 * no button sound.
	 */
	private boolean isOnCreate;

	private static final String WEIXIN = "weixin";
	private static final String SINA = "sina";
	/**
	 * Stays -1 when there is no current user or no stored login record for the user.
	 */
	private int loginType = -1;

	private ShareUtil shareUtil;

	/**
	 * Order matters: the ShareUtil and animation list must exist before initView builds rows, and
	 * initView must create the task view before initData queues work that fills it.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peraonal_center);

		shareUtil = new ShareUtil();
		if (currentUser != null) {
			LoginInfo loginInfo = LoginInfoDao.getInstance().findLoginInfoByUserId(
					currentUser.getUid());
			if (loginInfo != null) {
				loginType = loginInfo.getLoginType();
			}
		}

		animationList = new ArrayList<AnimationDrawable>();
		isOnCreate = true;
		// Builds the task view synchronously, but its badge pages are added later by the INIT_VIEW
		// handler branch.
		initView();
		initData();
	}

	/**
	 * Checking the box fires the listener below, which shows the task view; this is the first
	 * checked change, so no sound plays.
	 */
	public void initShowContent() {
		btn_task.setChecked(true);
	}

	private void initView() {
		btn_task = (CheckBox) findViewById(R.id.btn_task);
		infoBtn = (Button) findViewById(R.id.person_btn_info);
		layout_personal_center = (LinearLayout) findViewById(R.id.layout_personal_center);
		btn_invite = (ImageButton) findViewById(R.id.btn_invite);
		btn_invite.setVisibility(View.VISIBLE);
		// Only the transition to checked does anything; the box is then disabled so it cannot be
		// unchecked again.
		btn_task.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					changeToTask();
					btn_task.setEnabled(false);
				}
			}
		});
		btn_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200234506,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				Intent intent = new Intent(PersonalTaskActivity.this,
						InviteActivity.class);
				startActivity(intent);
			}
		});
		taskView = initTaskView();
		layout_personal_center.addView(taskView);

	}

	/**
	 * The worker thread does no slow work itself; it only queues two tasks on the main thread.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				super.run();
				if (currentUser != null) {
					// Posted before INIT_VIEW is sent, so the counters are filled before the badge
					// pages are built; both run on the main looper in that order.
					runOnUiThread(new Runnable() {
						public void run() {
							initUserInfo();
						}
					});

				}
				Message.obtain(handler, INIT_VIEW).sendToTarget();
			};
		}.start();
	}

	/**
	 * initial user info to UI
	 */
	public void initUserInfo() {
		if (currentUser != null) {
			int diamond = currentUser.getDiamond();
			int gold = currentUser.getGold();
			setDiamondCoin(String.valueOf(diamond), String.valueOf(gold));
		}
	}

	/**
	 * Runs on the main thread from the INIT_VIEW message and needs taskFlipper, padgeLayout and
	 * padgeView from initTaskView.
	 */
	private void initTaskList() {
		allViewHolder = new ArrayList<BadgeViewHolder>();

		// 将badge从数据库中查询出来
		badges = BadgeDao.getInstance().getAll();
		// An empty badge list only hides the pager row; the follow and header rows are still built
		// below.
		if (badges == null || badges.size() == 0) {
			padgeLayout.setVisibility(View.INVISIBLE);
		}

		if (currentUser != null) {
			String badgeArray = currentUser.getBadgeArray();
			statusList = getBadgeStatusList(badgeArray);
		}

		// The 4 extra slots are the two header rows and the two follow rows placed on the first
		// page. Example: 7 badges give 11 slots, 11 / 5 = 2 with remainder 1, so pageSize becomes
		// 3.
		int totSize = badges.size() + 4;
		// 页数
		pageSize = totSize / PRE_PAGE_SIZE;
		// -----------------------
		// 余数
		int remainder = totSize % PRE_PAGE_SIZE;
		if (remainder > 0) {
			pageSize++;
		}

		// -----------------------
		ArrayList<ArrayList<BadgeData>> pageBadgeList = getPrePageData(pageSize);
		for (int i = 0; i < pageSize; i++) {
			BadgesView child = new BadgesView(this, i + 1,
					pageBadgeList.get(i));
			allViewHolder.addAll(child.getBadgesHolderList());
			taskFlipper.addView(child);
		}

		// The flipper starts on its first child, so the label begins at page 1.
		updatePageView(1);
	}

	/**
	 * True only when a user is logged in and its stored follow flag equals MiContent.Follow_Sina;
	 * with no user it returns false.
	 */
	private boolean checkIsFollowSina() {
		boolean result = false;
		if (currentUser != null) {
			if (currentUser.getFollowSina() == MiContent.Follow_Sina) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 检查当前用户是否关注微信公众号
	 */
	private boolean checkIsFollowWeiXin() {
		boolean result = false;
		if (currentUser != null) {
			if (currentUser.getFollowWeiXin() == MiContent.Follow_WeiXin) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Shows the task view and hides the info button; only the first call skips the sound and
	 * clears isOnCreate.
	 */
	private void changeToTask() {
		if (!isOnCreate) {
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
		} else {
			isOnCreate = false;
		}
		infoBtn.setVisibility(View.GONE);
		taskView.setVisibility(View.VISIBLE);
	}

	/**
	 * initial task layout and view
	 */
	public LinearLayout initTaskView() {
		// Inflated without a parent and added to layout_personal_center by initView; the fields
		// set here are used later by initTaskList and setDiamondCoin.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.task_layout, null);
		layout.setPadding(0, 20, 0, 0);
		RelativeLayout userInfo = (RelativeLayout) layout
				.findViewById(R.id.show_user_coin);
		RelativeLayout taskInfo = (RelativeLayout) layout
				.findViewById(R.id.show_task);

		diamondLayout = (LinearLayout) userInfo
				.findViewById(R.id.show_layout_diamond);
		coinLayout = (LinearLayout) userInfo
				.findViewById(R.id.show_layout_coin);

		padgeLayout = (LinearLayout) taskInfo
				.findViewById(R.id.person_task_list_page);
		diamondNum = new NumUtil();
		coinNum = new NumUtil();
		// Shows zero until initUserInfo replaces the values with the user's real counts.
		setDiamondCoin("0", "0");

		taskFlipper = (ViewFlipper) layout.findViewById(R.id.task_flipper);
		prePageBtn = (ImageView) layout.findViewById(R.id.task_list_pre);
		nextPageBtn = (ImageView) layout.findViewById(R.id.task_list_next);

		padgeView = (MiTextView) layout.findViewById(R.id.task_show_page);
		// Placeholder label until initTaskList knows pageSize.
		padgeView.setText("1/" + 0);

		prePageBtn.setOnClickListener(this);
		nextPageBtn.setOnClickListener(this);

		return layout;
	}

	/**
	 * Requires initTaskView to have run first, since it creates both NumUtil instances and both
	 * target layouts.
	 */
	public void setDiamondCoin(String diamond, String coin) {
		diamondNum.displayNum(this, diamondLayout, diamond);
		coinNum.displayNum(this, coinLayout, coin);
	}

	/**
	 * 解析用户的勋章完成状态
	 */
	private ArrayList<BadgeStatus> getBadgeStatusList(String badgeArray) {
		// Stays null for a null or empty input, so findBadgeStatus then finds nothing and every
		// badge shows as unfinished.
		ArrayList<BadgeStatus> result = null;
		// "badge_array": [83, "finished", 84, "1", 85, "2", 86, "3"]
		if (badgeArray != null && !"".equals(badgeArray)) {
			// Removes the brackets and then splits on commas, which leaves alternating id and
			// status tokens.
			badgeArray = badgeArray.replace("[", "");
			badgeArray = badgeArray.replace("]", "");
			badgeArray = badgeArray.trim();

			String[] badgeItem = badgeArray.split(",");

			result = new ArrayList<BadgeStatus>();
			try {
				// Reads tokens two at a time. Example: [83, "finished", 84, "1"] yields (83,
				// finished) with isGot true and (84, 1) with isGot false.
				for (int i = 0; i < badgeItem.length; i += 2) {
					// 获取索引
					String id = badgeItem[i].trim();

					// 获取状态达成
					String status = badgeItem[i + 1].replace("\"", "").trim();

					// A non-numeric id throws NumberFormatException, and an odd token count throws
					// on the missing status; either exception ends the loop but keeps the pairs
					// already added.
					BadgeStatus badgeStatus = new BadgeStatus(Integer.valueOf(id),
							status);
					result.add(badgeStatus);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Fills pages in order: page 0 takes four fixed rows and then badges until it holds
	 * PRE_PAGE_SIZE entries, and later pages take up to five badges each. With 7 badges the pages
	 * hold 1, 5 and 1 badges.
	 */
	private ArrayList<ArrayList<BadgeData>> getPrePageData(int pageSize) {
		ArrayList<ArrayList<BadgeData>> result = new ArrayList<ArrayList<BadgeData>>();

		// Badges are drawn from a queue, so each badge appears on exactly one page in its stored
		// order.
		Queue<Badge> badgeQueue = new LinkedList<Badge>();
		badgeQueue.addAll(badges);

		// 遍历badges，然后将他们分配到相对应的BadgesVeiw的Arraylist中
		int totCount = 0;
		for (int i = 0; i < pageSize; i++) {
			ArrayList<BadgeData> tempList = new ArrayList<BadgeData>();

			// Ids 998 and 999 mark the two header rows and 1000 and 1001 the two follow rows;
			// BadgesView and getBadgeImageRes branch on these same values.
			if (i == 0) {
				// 为了显示关注标题等..
				Badge followTitle = new Badge(998, 0, "", null, null);
				Badge badgeTitle = new Badge(999, 0, "", null, null);

				Badge sinaBadge = new Badge(1000, 0, "关注微博", null, null);
				Badge weiBadge = new Badge(1001, 0, "关注微信", null, null);

				tempList.add(new BadgeData(new BadgeStatus(998, null),
						followTitle));

				tempList.add(new BadgeData(new BadgeStatus(1000, null),
						sinaBadge));

				tempList.add(new BadgeData(new BadgeStatus(1001, null),
						weiBadge));

				tempList.add(new BadgeData(new BadgeStatus(999, null),
						badgeTitle));

			}

			// totCount counts every badge taken from the queue, so filling stops once all badges
			// are placed, even on pages that stay short.
			while (tempList.size() < PRE_PAGE_SIZE && totCount < badges.size()) {
				Badge tempBadge = badgeQueue.poll();
				if (tempBadge != null) {
					// 获取当前badge的完成状态信息
					BadgeStatus tempBs = findBadgeStatus(tempBadge
							.getServiceId());

					tempList.add(new BadgeData(tempBs, tempBadge));
				}
				totCount++;
			}

			result.add(tempList);
		}

		return result;
	}

	/**
	 * Linear search that returns the first status with a matching id, or null when nothing matches
	 * or the list is null or empty.
	 */
	private BadgeStatus findBadgeStatus(int serviceId) {
		BadgeStatus result = null;
		if (statusList != null && statusList.size() > 0) {
			Iterator<BadgeStatus> iterator = statusList.iterator();
			while (iterator.hasNext()) {
				BadgeStatus bs = iterator.next();
				if (serviceId == bs.getServiceId()) {
					result = bs;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Called from the handler after a download finishes; the bitmap is read again from the stored
	 * local path rather than from the path argument.
	 */
	public void showBadgeIcon(int badgeServierId, String loaclPath) {
		// 找出相对应的BadgeViewHolder
		BadgeViewHolder targetHolder = findTargetHolder(badgeServierId);

		ImageView icon = targetHolder.getIcon();
		// Badge icons are forced to 35dp square, the same size initBadgeView sets.
		int width = PxUtil.dip2px(getApplicationContext(), 35);
		int height = PxUtil.dip2px(getApplicationContext(), 35);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon
				.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		icon.setLayoutParams(layoutParams);
		
		Bitmap badgePicture = checkBadgePicture(badgeServierId);
	
		// Without a bitmap, the loading animation keeps running and the icon is left as it was.
		if (badgePicture != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
        	if(animationDrawable.isRunning()){
        		animationDrawable.stop();
        	}
			// Removing the animation from the list stops onPause from stopping it again after the
			// icon no longer shows it.
			animationList.remove(animationDrawable);
			icon.setBackgroundDrawable(null);
			icon.setImageBitmap(badgePicture);
		}
	}


	/**
	 * Returns the first holder on any page whose data has this service id, or null when none
	 * matches.
	 */
	private BadgeViewHolder findTargetHolder(int badgeServierId) {
		BadgeViewHolder target = null;
		for (BadgeViewHolder bvh : allViewHolder) {
			if (bvh.getItemData().getServiceId() == badgeServierId) {
				target = bvh;
				break;
			}
		}
		return target;
	}

	private Bitmap checkBadgePicture(BadgeData bd) {
		// 先从数据库查询，是否有此已经下载的图片。
		// 如果有，则直接显示此BITMAP值
		int badgeId = bd.getServiceId();
		return checkBadgePicture(badgeId);
	}

	/**
	 * Returns null when no picture record exists for the id or its local path is null or empty;
	 * otherwise it loads the bitmap from that path.
	 */
	private Bitmap checkBadgePicture(int badgeId) {
		// 先从数据库查询，是否有此已经下载的图片。
		// 如果有，则直接显示此BITMAP值

		Bitmap result;
		PictureType pictureTypeItem = dbManager.findBadgeUrlByDetailId(badgeId);

		if (pictureTypeItem == null) {
			result = null;
		} else {
			String localPath = pictureTypeItem.getLocalPath();
			if (localPath != null && !localPath.equals("")) {
				// 检查本地是否有此图片，如果有，则直接显示，
				result = ImageUtil.getInstance(this).getBitmapFromPath(
						localPath);

			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Registers this activity for download callbacks only while it is in the foreground; onPause
	 * removes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AsyncImageLoader.getInstance().setCurrentImageListener(this);

		// goFollowWeiXin is set just before the follow screen is opened, so coming back here sends
		// the follow result. The flag is cleared only in the AFTER_USER_UPDATE branch, so each
		// resume before that sends the request again.
		if (goFollowWeiXin) {
			showFollowSuccess(WEIXIN);
		}
	}

	@Override
	public void dataResponseListener(int status, String message,
			Object... objects) {
		if (status == 200) {
			if (objects.length > 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) objects[0];
				@SuppressWarnings("unchecked")
				ArrayList<Badge> otherBadge = (ArrayList<Badge>) map
						.get("get_other_badges");
				for (int j = 0; j < objects.length; j++) {
					otherBadge.get(j).getType();
				}
			}
		}
	}

	/**
	 * Turns the error code into display text through the application object and shows it in the
	 * error dialog.
	 */
	@Override
	public void errorResponse(MiException exception) {
		String errorMessage = miApplication.getErrorMessage(
				exception.getErrorCode());
		showErrorDialog(errorMessage);
	}

	/**
	 * Both pager buttons play a sound even when the move is blocked at the first or last page.
	 */
	@Override
	public void onClick(View v) {
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
		int id = v.getId();
		switch (id) {
		case R.id.task_list_pre: {
			// Moves back only when not already on the first child, then takes the label from the
			// shown page's own 1-based index.
			if (taskFlipper.getDisplayedChild() > 0) {
				taskFlipper.showPrevious();

				BadgesView currentView = (BadgesView) taskFlipper
						.getCurrentView();
				int pageIndex = currentView.getPageIndex();

				updatePageView(pageIndex);
			}

		}
			break;
		case R.id.task_list_next: {
			// Moves forward only while a later child exists, then updates the label the same way.
			if (taskFlipper.getDisplayedChild() < taskFlipper.getChildCount() - 1) {
				taskFlipper.showNext();

				BadgesView currentView = (BadgesView) taskFlipper
						.getCurrentView();
				int pageIndex = currentView.getPageIndex();

				updatePageView(pageIndex);
			}

		}
			break;

		default:
			break;
		}
	}

	/**
	 * Each call creates a new DialogUtil and stores it in the shared dialogUtil field.
	 */
	public void showLoginDialog() {
		dialogUtil = new DialogUtil(this);
		dialogUtil.showNormalPopupWindow("请登陆!");
	}

	/**
	 * Formats the label as index/total; for example, page 2 of 3 shows 2/3.
	 */
	public void updatePageView(int pageIndex) {
		StringBuffer sb = new StringBuffer();
		sb.append(pageIndex).append("/").append(pageSize);
		padgeView.setText(sb.toString());
	}

	// 根据指定badgeId 获取图片
	public void downImageByBadgesId(BadgeData bd) {
		Badge badge = bd.getBadge();

		// The stored picture record for this badge is wrapped in a one-element list, which is the
		// form DownloadPacket carries.
		PictureType pictureTypeItem = dbManager.findBadgeUrlByDetailId(badge
				.getServiceId());

		ArrayList<PictureType> pictureTypeList = new ArrayList<PictureType>();
		pictureTypeList.add(pictureTypeItem);

		// The packet is keyed by the badge service id, which imageDownloadFinished sends back to
		// the handler as msg.arg1.
		DownloadPacket dp = new DownloadPacket(badge.getServiceId(), 1,
				pictureTypeList);
		AsyncImageLoader.getInstance().addDownloadList(dp);
	}

	/**
	 * 更新关注按钮并向服务器提交关注结果
	 */
	private void showFollowSuccess(String type) {
		// Only SINA or WEIXIN are passed in; they choose which button message the handler gets and
		// which follow type is sent to the server.
		int what = 0;
		String followType = null;
		if (type.equals(SINA)) {
			what = CHANGE_WEIBO_FOLLOW_IMAGE;
			followType = MiContent.Follow_TYPE_WeiBo;
		} else if (type.equals(WEIXIN)) {
			what = CHANGE_WEIXIN_FOLLOW_IMAGE;
			followType = MiContent.Follow_TYPE_WeiXin;
		}
		// The button switches to followed before the server request completes.
		Message.obtain(handler, what).sendToTarget();
		
		// pre to http
		String currentToken = ShareManager.getInstance(this)
				.getCurrentToken();
		// In the callback, goFollowWeiXin decides which stored follow flag is set, so it must
		// still hold its value when the response arrives.
		httpRequestManager.followSina(currentToken,
				followType,
				new BaseDataResponseListener() {
					@Override
					public void dataResponseListener(
							int status,
							String message,
							Object... objects) {
						super.dataResponseListener(
								status,
								message,
								objects);
						if (status == 200) {
							if (objects.length > 0) {
								@SuppressWarnings("unchecked")
								Map<String, Object> valueMap = (Map<String, Object>) objects[0];
								// tot_coin becomes the user's new gold total, and coin is the
								// reward shown in the success dialog; both are read as strings.
								String coinTot = (String) valueMap
										.get("tot_coin");
								String coin = (String) valueMap
										.get("coin");

								currentUser.setGold(Integer
										.valueOf(coinTot));
								if(goFollowWeiXin){
									currentUser.setFollowWeiXin(MiContent.Follow_WeiXin);
								}else{
									currentUser.setFollowSina(MiContent.Follow_Sina);
								}
								//更新用户表
								UserDao.getInstance().update(currentUser);

								// show popup and update UI
								Message msg = new Message();
								// The reward text travels to the handler in msg.obj, and the
								// AFTER_USER_UPDATE branch redraws the counters from the updated
								// user.
								msg.obj = coin;
								msg.what = AFTER_USER_UPDATE;
								handler.sendMessage(msg);
							}
						}
					}

					// Shows the error code in the error dialog after the base listener has handled
					// the error.
					@Override
					protected void shareError(
							MiException exception) {
						super.shareError(exception);
						showErrorDialog(exception.getErrorCode());
					}
				});
	}

	/**
	 * Only the first picture in the packet is used; a null or empty list, or a null first entry,
	 * sends nothing.
	 */
	@Override
	public void imageDownloadFinished(DownloadPacket downloadPacket) {
		int serviceId = downloadPacket.getServiceId();
		ArrayList<PictureType> pictureTypeList = downloadPacket.getPictureTypeList();
		if (pictureTypeList != null && pictureTypeList.size() > 0) {
			PictureType pictureType = pictureTypeList.get(0);
			if (pictureType != null) {
				Message message = new Message();
				message.what = SHOW_BADGES_ICON;
				message.arg1 = serviceId;
				message.obj = pictureType.getLocalPath();
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Ids 1 to 6 map to fixed name images, and 998 and 999 map to the two header images; every
	 * other id returns -1, so BadgesView keeps the row's name image unchanged.
	 */
	public int getBadgeImageRes(int serviceId) {
		int res = -1;
		Log.i("BadgesId", "serviceId: " + serviceId);
		switch (serviceId) {
		case 6:
			res = R.drawable.home_font_pineapple;
			break;
		case 1:
			res = R.drawable.home_font_lime;
			break;
		case 3:
			res = R.drawable.home_font_mango;
			break;
		case 5:
			res = R.drawable.home_font_peach;
			break;
		case 2:
			res = R.drawable.home_font_orange;
			break;
		case 4:
			res = R.drawable.home_font_leechee;
			break;
		// 显示关注标题icon
		case 998:
			res = R.drawable.home_font_title1;
			break;
		// 显示勋章标题icon
		case 999:
			res = R.drawable.home_font_title2;
			break;
		default:
			break;
		}

		return res;
	}

	/**
	 * Back first closes an open error dialog and finishes the activity only when none is showing.
	 */
	@Override
	public void onBackPressed() {
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);
		if (isErrorDialog()) {
			dissErrorDialog();
		} else {
			finish();
		}
	}

	/**
	 * Stops every loading animation and empties the list, so icons still waiting for a download
	 * show a stopped animation after the activity resumes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, so downloads do not report to this activity while it is paused.
		AsyncImageLoader.getInstance().setCurrentImageListener(null);
		if (animationList != null && animationList.size() > 0) {
			for (AnimationDrawable ad : animationList) {
				if (ad.isRunning()) {
					ad.stop();
				}
			}
			animationList.clear();
		}
		if (isDialogShow()) {
			dissDialog();
		}
	}

	/**
	 * Drops the badge lists after the base class has torn down.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearData();
	}

	/**
	 * Lists are cleared and set to null only when non-empty; an empty list keeps its reference.
	 */
	private void clearData() {
		if (allViewHolder != null && allViewHolder.size() > 0) {
			allViewHolder.clear();
			allViewHolder = null;
		}

		if (statusList != null && statusList.size() > 0) {
			statusList.clear();
			statusList = null;
		}

		if (badges != null && badges.size() > 0) {
			badges.clear();
			badges = null;
		}
	}

	/**
	 * Holds a badge id and its raw status text from the user's badge array; isGot is fixed in the
	 * constructor from that text.
	 */
	public class BadgeStatus {
		private int serviceId;
		private boolean isGot;
		private String status;

		public BadgeStatus(int serviceId, String status) {
			this.serviceId = serviceId;
			this.status = status;
			// A badge counts as got only when its status equals Badge_Got_Flag, ignoring case;
			// null or any other text, such as a progress number, leaves it false.
			if (status != null && status.equalsIgnoreCase(Badge_Got_Flag)) {
				isGot = true;
			}
		}

		public int getServiceId() {
			return serviceId;
		}

		public void setServiceId(int serviceId) {
			this.serviceId = serviceId;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public boolean isGot() {
			return isGot;
		}

		public void setGot(boolean isGot) {
			this.isGot = isGot;
		}
	}

	/**
	 * Display data for one row, merging a Badge with its optional BadgeStatus; the header and
	 * follow rows use it too, with their special ids.
	 */
	public class BadgeData {
		private int serviceId;
		private Badge badge;
		private boolean isGot;
		private String detail;
		private String imageUrl;
		private BadgeStatus status;

		private String badgeName;

		@SuppressLint("ResourceAsColor")
		public BadgeData(BadgeStatus status, Badge badge) {
			super();
			this.status = status;
			this.badge = badge;
			badgeName = badge.getName();
			serviceId = badge.getServiceId();

			if (badgeName != null && !"".equals(badgeName)) {
				if (badgeName.length() < BADGE_NAME_LENGTH) {
					StringBuffer sb = new StringBuffer();
					sb.append(badgeName);
					for (int i = 0; i < BADGE_NAME_LENGTH - badgeName.length(); i++) {
						sb.append(" ");
					}

				}
			}

			// Without a status, the detail is the fixed unfinished text and isGot stays false. The
			// header and follow rows pass a status whose text is null, so their detail is null.
			if (status != null) {
				isGot = status.isGot();
				detail = status.getStatus();
			} else {
				detail = "未完成";
			}
		}

		public String getBadgeName() {
			return badgeName;
		}

		public void setBadgeName(String badgeName) {
			this.badgeName = badgeName;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public BadgeStatus getStatus() {
			return status;
		}

		public void setStatus(BadgeStatus status) {
			this.status = status;
		}

		public Badge getBadge() {
			return badge;
		}

		public void setBadge(Badge badge) {
			this.badge = badge;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public int getServiceId() {
			return serviceId;
		}

		public void setServiceId(int serviceId) {
			this.serviceId = serviceId;
		}

		public boolean isGot() {
			return isGot;
		}

		public void setGot(boolean isGot) {
			this.isGot = isGot;
		}

	}

	/**
	 * Links one inflated row, its data and its icon view, so a later download can find and update
	 * the right icon.
	 */
	public class BadgeViewHolder {
		private BadgeData itemData;
		private RelativeLayout itemView;
		private ImageView icon;

		public BadgeViewHolder() {
			super();
		}

		public BadgeViewHolder(RelativeLayout itemView, BadgeData itemData) {
			super();
			this.itemView = itemView;
			this.itemData = itemData;
		}

		public RelativeLayout getItemView() {
			return itemView;
		}

		public void setItemView(RelativeLayout itemView) {
			this.itemView = itemView;
		}

		public BadgeData getItemData() {
			return itemData;
		}

		public void setItemData(BadgeData itemData) {
			this.itemData = itemData;
		}

		public ImageView getIcon() {
			return icon;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

	}

	/**
	 * 单个ViewFlipper页面的容器，控制图片显示信息
	 * 
	 */
	public class BadgesView extends LinearLayout {
		/**
		 * 1-based position of this page, read by onClick to update the pager label.
		 */
		private int pageIndex;
		private ArrayList<BadgeData> badgesList;
		private LayoutInflater inflater;
		private ArrayList<BadgeViewHolder> badgesHolderList;

		/**
		 * All rows are built in the constructor, so getBadgesHolderList is complete as soon as
		 * initTaskList adds this page.
		 */
		public BadgesView(Context context, int pageIndex,
				ArrayList<BadgeData> badgesList) {
			super(context);
			this.pageIndex = pageIndex;
			this.badgesList = badgesList;
			this.setOrientation(VERTICAL);
			badgesHolderList = new ArrayList<BadgeViewHolder>();
			inflater = getLayoutInflater();
			init();
		}

		/**
		 * Each entry takes exactly one branch: follow rows, header rows, or real badges shown as
		 * unfinished text or as an icon.
		 */
		@SuppressLint("ResourceAsColor")
		private void init() {
			for (BadgeData bd : badgesList) {
				RelativeLayout itemView = (RelativeLayout) inflater
						.inflate(R.layout.person_task_item, null);

				ImageView name = (ImageView) itemView
						.findViewById(R.id.task_item_name);
				MiTextView status = (MiTextView) itemView
						.findViewById(R.id.task_item_status);
				ImageView icon = (ImageView) itemView
						.findViewById(R.id.task_item_badgeIcon);

				// The title image is set before the branches run; the follow rows then also set
				// their own name background.
				int resId = getBadgeImageRes(bd.getServiceId());
				if (resId != -1) {
					name.setImageResource(resId);
				}

				// 关注微博
				if (bd.getServiceId() == 1000) {
					initFollowSinaView(name, icon);
				}
				// 关注微信
				else if (bd.getServiceId() == 1001) {
					initWechatView(name, icon);
					// When the device cannot follow this way, the row is made INVISIBLE, not GONE,
					// so it keeps its space in the list.
					ShareUtil shareUtil = new ShareUtil();
					boolean supportAttentionWeixin = shareUtil
							.isSupportAttentionWeixin(getApplicationContext());
					if (!supportAttentionWeixin) {
						itemView.setVisibility(View.INVISIBLE);
					}
				}
				// 标题
				else if (bd.getServiceId() == 998 || bd.getServiceId() == 999) {
					// Header rows replace the name's layout params to centre it, and the second
					// header gets 20dp of extra top padding.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (bd.getServiceId() == 999) {
						name.setPadding(
								0,
								PxUtil.dip2px(getApplicationContext(), 20), 0,
								0);
					}
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					name.setLayoutParams(layoutParams);
				} else {
					// 勋章 未完成和完成状态
					boolean isGot = bd.isGot();
					// An unfinished badge shows its status text, such as a progress value or the
					// unfinished default; a finished badge shows its icon instead.
					if (!isGot) {
						status.setVisibility(View.VISIBLE);
						status.setText(bd.getDetail());
					} else {
						if (isGot) {
							initBadgeView(bd,icon);
						}
					}
				}

				// 获取ViewHODer，然后保存在列表中
				BadgeViewHolder bvh = new BadgeViewHolder(itemView, bd);
				// Every row gets a holder, including headers and follow rows, so findTargetHolder
				// can match any of the special ids as well.
				bvh.setIcon(icon);
				badgesHolderList.add(bvh);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				this.setLayoutParams(layoutParams);
				this.addView(itemView);
			}
		}

		/**
		 * Uses a stored bitmap right away when one exists; otherwise it starts the loading
		 * animation, records it for onPause, and queues a download that showBadgeIcon completes
		 * later.
		 */
		public void initBadgeView(BadgeData bd,ImageView icon) {
			// 设置为可见
			icon.setVisibility(View.VISIBLE);

			Bitmap badgeIconBitmap = checkBadgePicture(bd);
			int width = PxUtil.dip2px(getApplicationContext(), 35);
			int height = PxUtil.dip2px(getApplicationContext(), 35);
			if (badgeIconBitmap != null) {
				icon.setImageBitmap(badgeIconBitmap);
			} else {
				// The animation is set as the background so showBadgeIcon can later get it back
				// from icon.getBackground() and stop it.
				icon.setBackgroundResource(R.anim.badge_loading);
				AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
				animationDrawable.start();
				animationList.add(animationDrawable);
				// 图片不可见，则执行下载工作
				downImageByBadgesId(bd);
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon
					.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			icon.setLayoutParams(layoutParams);
		}

		/**
		 * Stores the icon in weiXinImage so the handler can switch it to the followed image after
		 * the follow result is sent.
		 */
		public void initWechatView(ImageView name, ImageView icon) {
			weiXinImage = icon;
			name.setBackgroundResource(R.drawable.home_font_wechat);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.selector_home_follow);

			// An unfollowed user gets a clickable follow button; a followed user gets a
			// non-clickable followed image.
			if (!checkIsFollowWeiXin()) {
				icon.setBackgroundResource(R.drawable.selector_home_follow);
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223557,c3119,i0,m202,h");
						SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
						// In order, the click checks for a logged-in user, follow support on the
						// device, and an installed client, and shows a different dialog for each
						// failed check.
						if (currentUser != null) {
							ShareUtil shareUtil = new ShareUtil();
							boolean supportAttentionWeixin = shareUtil
									.isSupportAttentionWeixin(getApplicationContext());
							if (supportAttentionWeixin) {
								ShareUtil shareUtil2 = new ShareUtil();
								if (shareUtil2
										.isHasWeiXin(getApplicationContext())) {
									//微信关注
									goFollowWeiXin = true;
									
									// goFollowWeiXin is set just before this call, so the next
									// onResume sends the follow result to the server.
									PersonalTaskActivity.this.shareUtil.attentionWeiXin(getApplicationContext());
									
								} else {
									dialogUtil = new DialogUtil(
											PersonalTaskActivity.this);
									dialogUtil
											.showNormalPopupWindow(getContext()
													.getString(
															R.string.no_weixin_message));
								}
							} else {
								showSampleDialog("暂不支持!");
							}
						} else {
							showLoginDialog();
						}
					}
				});
			} else {
				icon.setClickable(false);
				icon.setBackgroundResource(R.drawable.home_btn_followed);
			}
		}

		/**
		 * Same layout as initWechatView, but a click starts checkSinaFollow, which completes
		 * asynchronously.
		 */
		public void initFollowSinaView(ImageView name, ImageView icon) {
			weiBoImage = icon;
			name.setBackgroundResource(R.drawable.home_font_weibo);
			icon.setVisibility(View.VISIBLE);
			if (!checkIsFollowSina()) {
				icon.setBackgroundResource(R.drawable.selector_home_follow);
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223556,c3119,i0,m202,h");
						SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
						if (currentUser != null) {
							checkSinaFollow();
						} else {
							showLoginDialog();
						}
					}
				});
			} else {
				icon.setClickable(false);
				icon.setBackgroundResource(R.drawable.home_btn_followed);
			}
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		/**
		 * 新浪微博授权后关注官方微博
		 */
		public void checkSinaFollow() {
			// Authorisation comes first, then the friendship request; a failed authorisation does
			// nothing.
			AuthListener authListener = new AuthListener() {
				@Override
				public void onAuthSuccess(String shareVia, Bundle values) {
					RequestListener requestListener = new RequestListener() {

						@Override
						public void onIOException(IOException arg0) {
						}

						// Both onError and onComplete call showFollowSuccess, so either result of
						// the friendship request sends the follow to the server.
						@Override
						public void onError(WeiboException arg0) {
							showFollowSuccess(SINA);
						}

						@Override
						public void onComplete(String arg0) {
							showFollowSuccess(SINA);
						}
					};
					// The activity's shared ShareUtil is used here, not a new one, so the
					// friendship request goes through the same instance that handled
					// authorisation.
					shareUtil.createSinaWeiboFriendShip(2606645702L, null,
							requestListener);
				}

				@Override
				public void onAuthFail(String shareVia, Throwable e) {
				}
			};
			// The auth call receives the activity as its context, and the listener above runs once
			// authorisation finishes.
			shareUtil.auth(PersonalTaskActivity.this, "share_to_sina_weibo",
					false, authListener);
		}

		public ArrayList<BadgeViewHolder> getBadgesHolderList() {
			return badgesHolderList;
		}

		public void setBadgesHolderList(
				ArrayList<BadgeViewHolder> badgesHolderList) {
			this.badgesHolderList = badgesHolderList;
		}
	}

	/**
	 * Status text that BadgeStatus treats as a finished badge.
	 */
	private static final String Badge_Got_Flag = "finished";

	/**
	 * Created as an instance field, so it is bound to the thread that builds the activity, the
	 * main thread. Worker threads and download callbacks send messages here to touch views.
	 */
	private Handler handler = new Handler() {

		// dispatchMessage is overridden instead of handleMessage, and the base call runs first;
		// each message code leads to one branch.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == SHOW_BADGES_ICON) {
				String imagePath = (String) msg.obj;
				int badgeId = msg.arg1;
				showBadgeIcon(badgeId, imagePath);
			} else if (msg.what == CHANGE_WEIBO_FOLLOW_IMAGE) {
				if (weiBoImage != null) {
					weiBoImage.setBackgroundResource(R.drawable.home_btn_followed);
					weiBoImage.setClickable(false);
				}
			}

			else if (msg.what == CHANGE_WEIXIN_FOLLOW_IMAGE) {
				if (weiXinImage != null) {
					weiXinImage.setBackgroundResource(R.drawable.home_btn_followed);
					weiXinImage.setClickable(false);
				}
			} else if (msg.what == AFTER_USER_UPDATE) {
				// The goFollowWeiXin flag picks the success text and is then cleared, ending the
				// repeated sends from onResume.
				String coin = (String) msg.obj;
				String message;
				//判断关注类型，做提示
				if(goFollowWeiXin){
					message = getString(R.string.follow_success_weixin);
				}else{
					message = getString(R.string.follow_sina);
				}
				//关注type置false
				goFollowWeiXin = false;
				// The success text is joined to the coin reward from the server response.
				showShareSuccessDialog(coin, message);
				// load the diamond and coin
				setDiamondCoin(String.valueOf(currentUser.getDiamond()),
						String.valueOf(currentUser.getGold()));
			} else if (msg.what == INIT_VIEW) {
				// The pages must exist before initShowContent reveals the task view.
				initTaskList();
				initShowContent();
			}
		}

		/**
		 * 显示分享成功的Dialog
		 */
		public void showShareSuccessDialog(String coin, String message) {
			// The message and the coin amount are joined with no separator.
			showSampleDialog(message + coin);
		}
	};

}
