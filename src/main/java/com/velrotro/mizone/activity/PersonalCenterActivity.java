/*
 * Shows the personal center: a help popup, an about popup, and a settings panel for nickname,
 * password, music, sound and logout. onCreate reads the stored login record to set loginType and
 * the user's password, then initView builds the panel and initData queues initUserInfo and an
 * INIT_VIEW message on the main thread. INIT_VIEW loads the audio flags and checks btn_set, whose
 * listener runs changeToSet to fill and show the panel. The nickname button toggles an edit mode:
 * its second press validates and sends changes, and UserInfoReceive saves the reply to UserDao and
 * LoginInfoDao and then leaves edit mode.
 */
package com.velrotro.mizone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.mizone.R;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.view.MiTextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Description:个人中心
 */
public class PersonalCenterActivity extends MiBaseActivity implements DataResponseListener, View.OnClickListener {

	private Button person_btn_help;
	private Button btn_nickname_edit;
	private Button logoutBtn;

	/**
	 * A new instance is created by each showLoginDialog call.
	 */
	private DialogUtil dialogUtil;
	private CheckBox btn_set;
	private EditText et_nickname_edit;
	private EditText et_password_edit;
	private ImageView musicBtn;

	private ImageView musicShowBtn;
	private ImageView soundShowBtn;
	private ImageView soundBtn;
	private LinearLayout layout_personal_center;
	/**
	 * Each help-button press replaces this with a new window, so only the latest one can be
	 * dismissed through this field.
	 */
	private PopupWindow tipPopupWindow;
	private Button infoBtn;

	/**
	 * Assigned only when no info window is showing. onBackPressed clears it after dismissing,
	 * while the close button only dismisses.
	 */
	private PopupWindow infoPopupWindow;

	// 用于控制是否为初始画面
	private boolean isOnCreate;
	// 于控制用户是否可以点击编辑按钮
	private boolean isEditedUserInfo;

	// 用于区分用户登入时的登入方式
	private int loginType = -1;

	// 标记帮助图片显示页数
	private int page;
	// 用于获取点击设置按钮时的不同界面
	protected static final int INIT_VIEW = 999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peraonal_center);
		// Without a signed-in user, loginType stays -1, which initSettingView treats like type 1
		// by keeping the password row visible.
		if (currentUser != null) {
			LoginInfo loginInfo = LoginInfoDao.getInstance().findLoginInfoByUserId(currentUser.getUid());
			if (loginInfo != null) {
				loginType = loginInfo.getLoginType();
				// The password shown in the settings panel comes from the login record and
				// replaces whatever currentUser held.
				currentUser.setPassword(loginInfo.getPassword());
			}
		}
		// Marks the next changeToSet call, the one triggered by initShowContent, as automatic so
		// that it plays no button sound.
		isOnCreate = true;
		// initView must run before initData, because the queued initUserInfo and INIT_VIEW work
		// uses the edit fields and indicators that initSettingView assigns.
		initView();
		initData();
	}

	public void initShowContent() {
		// Checking the box fires its listener, which runs changeToSet and then disables the box so
		// it cannot be unchecked. setChecked fires the listener only when the state actually
		// changes.
		btn_set.setChecked(true);
		// Keeps the nickname field disabled until the edit button enables it.
		setNameEdit(false);
	}

	private void initView() {
		btn_set = (CheckBox) findViewById(R.id.btn_set);
		// infoBtn must be looked up before initSettingView below, which registers this activity as
		// its click listener.
		infoBtn = (Button) findViewById(R.id.person_btn_info);
		layout_personal_center = (LinearLayout) findViewById(R.id.layout_personal_center);
		person_btn_help = (Button) findViewById(R.id.person_btn_help);
		person_btn_help.setVisibility(View.VISIBLE);
		person_btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				showTipDialog();
			}
		});
		btn_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checked transition acts, and the box is disabled afterwards, so the
				// panel is shown once per activity.
				if (isChecked) {
					changeToSet();
					btn_set.setEnabled(false);

				}
			}
		});
		settingView = initSettingView();
		layout_personal_center.addView(settingView);

	}

	// 显示帮助弹窗
	private void showTipDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_person_tip, null);
		// Each opening restarts at page 1 of 2. Prev acts only on page 2 and next only on page 1,
		// so page stays 1 or 2 and the label reads "1/2" or "2/2".
		page = 1;
		final ImageView img_tip = (ImageView) view.findViewById(R.id.img_tip);
		ImageButton ibt_prev = (ImageButton) view.findViewById(R.id.ibt_prev);
		ImageButton ibt_next = (ImageButton) view.findViewById(R.id.ibt_next);
		final MiTextView mtxt_page = (MiTextView) view.findViewById(R.id.mtxt_page);
		mtxt_page.setText(String.valueOf(page) + "/" + 2);

		mtxt_page.setTextSize(18);
		ibt_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				if (page == 2) {
					img_tip.setImageResource(R.drawable.square_font_help1);
					page -= 1;
					mtxt_page.setText(String.valueOf(page) + "/" + 2);
				}
			}
		});

		ibt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				if (page == 1) {
					img_tip.setImageResource(R.drawable.square_font_help2);
					page += 1;
					mtxt_page.setText(String.valueOf(page) + "/" + 2);
				}
			}
		});

		// Builds a full-screen window centred on the content view; a new window is created on each
		// call.
		tipPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View parentView = getWindow().findViewById(android.R.id.content);
		tipPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
	}

	private void dissmissTipDialog() {
		if (tipPopupWindow != null && tipPopupWindow.isShowing()) {
			tipPopupWindow.dismiss();
		}
	}

	// 显示软件版本信息框
	private void showInfoDialog() {
		RelativeLayout layout = null;

		LayoutInflater inflater = LayoutInflater.from(this);
		layout = (RelativeLayout) inflater.inflate(R.layout.popwindow_info, null);

		final LinearLayout layout_app_name = (LinearLayout) layout.findViewById(R.id.layout_app_name);
		final LinearLayout layout_version = (LinearLayout) layout.findViewById(R.id.layout_version);
		final LinearLayout layout_company_info = (LinearLayout) layout.findViewById(R.id.layout_company_info);
		layout_company_info.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout layout_developer_info = (LinearLayout) layout.findViewById(R.id.layout_developer_info);
		layout_developer_info.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout layout_copyright = (LinearLayout) layout.findViewById(R.id.layout_copyright);
		layout_copyright.setOrientation(LinearLayout.HORIZONTAL);
		Button btn_info_close = (Button) layout.findViewById(R.id.btn_info_close);

		ImageView appNameIcon = new ImageView(this);
		appNameIcon.setBackgroundResource(R.drawable.home_font_info1);
		layout_app_name.addView(appNameIcon);

		ImageView versionIcon = new ImageView(this);
		versionIcon.setBackgroundResource(R.drawable.home_font_info2);
		layout_version.addView(versionIcon);

		ImageView companyIcon = new ImageView(this);
		companyIcon.setBackgroundResource(R.drawable.home_font_info3);
		TextView companyText = new TextView(this);
		companyText.setText(Html.fromHtml(getString(R.string.url_link_version_info)));
		companyText.setMovementMethod(LinkMovementMethod.getInstance());
		companyText.setTextSize(18);
		layout_company_info.addView(companyIcon);
		layout_company_info.addView(companyText);

		ImageView developerIcon = new ImageView(this);
		developerIcon.setBackgroundResource(R.drawable.home_font_info4);
		TextView developerText = new TextView(this);
		developerText.setTextSize(18);
		developerText.setText(Html.fromHtml(getString(R.string.url_develop_name)));
		developerText.setMovementMethod(LinkMovementMethod.getInstance());
		layout_developer_info.addView(developerIcon);
		layout_developer_info.addView(developerText);

		ImageView copyrightIcon = new ImageView(this);
		copyrightIcon.setBackgroundResource(R.drawable.home_font_info5);
		TextView copyrightText = new TextView(this);
		copyrightText.setTextSize(18);
		copyrightText.setText(Html.fromHtml(getString(R.string.url_link_version_info)));
		copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
		layout_copyright.addView(copyrightIcon);
		layout_copyright.addView(copyrightText);

		btn_info_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// Refers to the field, which holds this window once it is shown below.
				infoPopupWindow.dismiss();
			}
		});

		// A second call while the window is showing still builds the views, but neither shows them
		// nor replaces the field.
		if (infoPopupWindow == null || !infoPopupWindow.isShowing()) {
			infoPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			View pareView = getWindow().findViewById(android.R.id.content);
			infoPopupWindow.showAtLocation(pareView, Gravity.CENTER, 0, 0);
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
		}
	}

	private void initData() {

		// The background thread does no work itself; both steps go to the main thread, the
		// Runnable first and then INIT_VIEW. As a result, initUserInfo runs before initSettingData
		// and initShowContent.
		new Thread() {
			public void run() {
				super.run();

				if (currentUser != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							initUserInfo();// 获取包含用户信息的对象
						}
					});
				}
				Message.obtain(handler, INIT_VIEW).sendToTarget();
			};
		}.start();

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there. The switch runs after the default dispatch.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case INIT_VIEW:
				initSettingData();
				initShowContent();
				break;
			}
		}
	};

	/**
	 * Copies the user name and stored password into the settings fields and moves each cursor to
	 * the end; a null name or password leaves that field unchanged. Both fields become focusable
	 * by touch even if filling them threw.
	 */
	public void initUserInfo() {

		String userName = currentUser.getUserName();
		try {
			if (userName != null) {
				et_nickname_edit.setText(userName);
				et_nickname_edit.setSelection(et_nickname_edit.getText().toString().length());
			}

			String password = currentUser.getPassword();
			if (password != null) {
				et_password_edit.setText(password);
				if (et_password_edit.getText().toString().length() > 0) {
					et_password_edit.setSelection(et_password_edit.getText().toString().length());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		et_nickname_edit.setFocusableInTouchMode(true);
		et_password_edit.setFocusableInTouchMode(true);

	}

	/**
	 * Runs from the btn_set listener. With a signed-in user, it refills the fields and audio
	 * indicators, repeating the work initData queued, then shows the info button and the settings
	 * panel.
	 */
	private void changeToSet() {
		if (!isOnCreate) {
			SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
		} else {
			isOnCreate = false;
		}
		if (currentUser != null) {
			initUserInfo();
			initSettingData();
		}

		infoBtn.setVisibility(View.VISIBLE);
		settingView.setVisibility(View.VISIBLE);
	}
	private RelativeLayout settingView;

	/**
	 * Inflates the settings panel and wires the audio and info buttons to onClick. The logout and
	 * nickname buttons are wired only when a user is signed in, so for guests they do nothing.
	 */
	public RelativeLayout initSettingView() {
		RelativeLayout layout = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		layout = (RelativeLayout) inflater.inflate(R.layout.setting_layout, null);
		LinearLayout psw = (LinearLayout) layout.findViewById(R.id.layout_pwd);
		btn_nickname_edit = (Button) layout.findViewById(R.id.btn_nickname_edit);
		logoutBtn = (Button) layout.findViewById(R.id.btn_exit_login);
		et_nickname_edit = (EditText) layout.findViewById(R.id.et_nickname_edit);
		et_password_edit = (EditText) layout.findViewById(R.id.et_password_edit);
		musicBtn = (ImageView) layout.findViewById(R.id.home_music_btn);
		soundBtn = (ImageView) layout.findViewById(R.id.home_sound_btn);
		musicShowBtn = (ImageView) layout.findViewById(R.id.home_music_show);
		soundShowBtn = (ImageView) layout.findViewById(R.id.home_sound_show);

		musicBtn.setOnClickListener(this);
		soundBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		if (currentUser != null) {
			logoutBtn.setOnClickListener(this);
			btn_nickname_edit.setOnClickListener(this);
		}

		// 仅账号密码登入时显示密码栏
		if (loginType != 1 && loginType != -1) {
			psw.setVisibility(View.GONE);
		}

		return layout;

	}

	/**
	 * The pressed state of each indicator doubles as its on/off display, with pressed meaning the
	 * setting is on.
	 */
	private void initSettingData() {
		// 音乐状态
		boolean musicStatus = ShareManager.getInstance(getApplicationContext()).getMusicStatus();
		// 音效状态
		boolean soundStatus = ShareManager.getInstance(getApplicationContext()).getSoundStatus();
		musicShowBtn.setPressed(musicStatus);
		soundShowBtn.setPressed(soundStatus);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Handles the reply to a nickname or password change sent from userInfoEdit.
	 */
	public class UserInfoReceive extends BaseDataResponseListener {
		@Override
		public void dataResponseListener(int callBackCode, String message, Object... objs) {
			// Only a 200 reply carrying at least one object is used. objs[0] is cast to a map, and
			// its "last_name" value becomes the new user name.
			if (callBackCode == 200 && objs.length > 0) {
				Map<String, Object> result = (Map<String, Object>) objs[0];
				String userName = (String) result.get("last_name");
				if (currentUser != null) {
					currentUser.setUserName(userName);
					// The saved password is the trimmed field text that userInfoEdit just
					// validated and sent, not a value taken from the reply.
					currentUser.setPassword(et_password_edit.getText().toString().trim());
					UserDao.getInstance().update(currentUser);
					LoginInfo loginInfo = LoginInfoDao.getInstance().findLoginInfoByUserId(currentUser.getUid());
					// Only type 1 login records keep a password, so records of other types are not
					// rewritten.
					if (loginInfo != null && loginType == 1) {
						loginInfo.setPassword(currentUser.getPassword());
						LoginInfoDao.getInstance().update(loginInfo);
					}
					// Leaves edit mode, which disables both fields and masks the password again.
					if (isEditedUserInfo) {
						isEditedUserInfo = false;
						setPasswordEdit(isEditedUserInfo);
						setNameEdit(isEditedUserInfo);
					}

				}
			}
		}

		@Override
		protected void userInfoError(MiException exception) {
			super.userInfoError(exception);
			// Shows the raw error code after the base class handles the error, whereas
			// errorResponse maps the code to a message.
			showErrorDialog(exception.getErrorCode());
		}
	}

	@Override
	public void dataResponseListener(int callBackCode, String message, Object... objs) {
		// Acts only on a 200 reply with at least one object, reading the badge list from the
		// "get_other_badges" entry of the map in objs[0].
		if (callBackCode == 200 && objs.length > 0) {
			Map<String, Object> result = (Map<String, Object>) objs[0];
			ArrayList<Badge> otherBadge = (ArrayList<Badge>) result.get("get_other_badges");
			for (int j = 0; j < otherBadge.size(); j++) {
				otherBadge.get(j).getType();
			}
		}
	}

	@Override
	public void errorResponse(MiException exception) {
		// miApplication turns the error code into the text shown in the dialog.
		String errorMessage = miApplication.getErrorMessage(exception.getErrorCode());
		showErrorDialog(errorMessage);
	}

	@Override
	public void onClick(View v) {
		// Every click handled here plays the button sound first.
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
		switch (v.getId()) {
		case R.id.person_btn_info:
			//code track 关于我们
			CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223559,c3119,i0,m202,h");
			showInfoDialog();
			break;

		case R.id.btn_nickname_edit:
			userInfoEdit();
			break;
		case R.id.btn_exit_login:
			//code track 退出账户
			CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223558,c3119,i0,m202,h");
			logout();
			break;
		case R.id.home_music_btn:
			// 音乐开关
			boolean musicStatus = ShareManager.getInstance(getApplicationContext()).getMusicStatus();
			// The flag is inverted and saved before acting on it. If music was on, it is saved as
			// off, the indicator is released and all music pauses; if it was off, music resumes
			// and the indicator is pressed.
			ShareManager.getInstance(getApplicationContext()).setMusic(!musicStatus);
			if (!musicStatus) {
				SoundEffectManager.getInstance().resumeAllMusic();
				musicShowBtn.setPressed(true);

			} else {
				musicShowBtn.setPressed(false);
				SoundEffectManager.getInstance().pauseAllMusic();
			}
			SoundEffectManager.getInstance().musicControl();
			break;
		case R.id.home_sound_btn:
			// 音效开关
			boolean soundStatus = ShareManager.getInstance(getApplicationContext()).getSoundStatus();
			// As with music, the flag is inverted and saved first, and the indicator then follows
			// the new value.
			ShareManager.getInstance(getApplicationContext()).setSound(!soundStatus);
			if (!soundStatus) {
				soundShowBtn.setPressed(true);
			} else {
				soundShowBtn.setPressed(false);
			}
			SoundEffectManager.getInstance().musicControl();
			break;

		}
	}

	public void showLoginDialog() {
		// Creates a new DialogUtil on each call and keeps it in dialogUtil.
		dialogUtil = new DialogUtil(this);
		dialogUtil.showNormalPopupWindow("请登陆!");
	}

	// 修改用户信息
	public void userInfoEdit() {

		// The first press enters edit mode; the second validates and sends the changes.
		// currentUser is not checked here, because the nickname button gets this listener only
		// when a user was signed in.
		if (isEditedUserInfo) {
			// 如果用户信息处于编辑状态
			String userNew = et_nickname_edit.getText().toString().trim();
			String userOld = currentUser.getUserName();
			String passNew = et_password_edit.getText().toString().trim();
			String passOld = currentUser.getPassword();

			if ("".equals(userNew) || userNew.length() == 0) {
				toast("用户名不能为空!");
				return;
			}
			// Trimmed names of 2 to 8 characters pass, so "ab" and "abcdefgh" are accepted. "a"
			// and "abcdefghi" are rejected with a toast, and edit mode stays on.
			if (userNew.length() < 2 || userNew.length() > 8) {
				toast("用户名长度必须为6~8位");
				return;
			}
			// Password checks apply only to login type 1. For that type, a trimmed password of 6
			// to 20 characters passes, so "12345" is rejected and "123456" is accepted.
			if (("".equals(passNew) || passNew.length() == 0) && loginType == 1) {
				toast("密码不能为空!");
				return;
			}
			if ((passNew.length() < 6 || passNew.length() > 20) && loginType == 1) {
				toast("密码长度必须为6~20位");
				return;
			}

			// Only values that differ from the stored ones are sent; an unchanged field leaves its
			// target null.
			String targetName = null;
			String targetPsw = null;

			// 修改密码
			if (!(passNew.equals(passOld))) {
				targetPsw = passNew;
			}
			// 修改用户名
			if (!(userNew.equals(userOld))) {
				targetName = userNew;
			}

			// For login types other than 1, a changed name is sent alone with null passwords.
			// Otherwise, the old password is sent along with whichever of name and new password
			// changed.
			if (targetName != null && loginType != 1) {
				// 第三方登入时只修改用户名
				httpRequestManager.updateUserInfo(ShareManager.getInstance(this).getCurrentToken(), targetName, null, null, new UserInfoReceive());
			} else if (targetName != null || targetPsw != null) {
				// 修改用户名及密码
				httpRequestManager.updateUserInfo(ShareManager.getInstance(this).getCurrentToken(), targetName, passOld, targetPsw, new UserInfoReceive());
			} else {
				// 什么都没做，所以用户信息仍没编辑过
				isEditedUserInfo = false;
			}
		} else {
			// 进入编辑状态，用户可以编辑用户信息
			isEditedUserInfo = true;
		}

		// After a request is sent, isEditedUserInfo is still true, so the fields stay editable
		// until UserInfoReceive ends edit mode. On the first press, or when nothing changed, this
		// applies the new mode at once.
		setPasswordEdit(isEditedUserInfo);
		setNameEdit(isEditedUserInfo);

	}

	/**
	 * Focus is requested on the nickname field whether it is being enabled or disabled.
	 */
	public void setNameEdit(boolean isEdited) {
		et_nickname_edit.setEnabled(isEdited);
		et_nickname_edit.requestFocus();
	}

	public void setPasswordEdit(boolean isEdited) {
		et_password_edit.setEnabled(isEdited);
		// In edit mode, the password is shown as plain text with both cursors at the end. Leaving
		// edit mode masks it again, and postInvalidate redraws the field.
		if (isEdited) {
			et_nickname_edit.requestFocus();
			et_nickname_edit.setSelection(et_nickname_edit.getText().toString().length());
			et_password_edit.setSelection(et_password_edit.getText().toString().length());
			et_password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			et_password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		et_password_edit.postInvalidate();
	}

	// 退出登录
	private void logout() {
		// Does nothing without a signed-in user. Otherwise, it drops the user, resets the balance
		// stage to 1, deletes every stored login record, clears the saved token and uid, and
		// finishes.
		if (currentUser != null) {

			currentUser = null;
			miApplication.setBalance_stage(1);
			miApplication.setUserLockedTB(null);
			LoginInfoDao.getInstance().deleteAll();// 删除用户登录信息
			ShareManager.getInstance(this).setCurrentToken(null);
			ShareManager.getInstance(this).setCurrentUid(null);
			// Login type 3 also signs out of Weibo through ShareUtil.
			if(loginType==3){// 微博登出
				 ShareUtil	 shareUtil = new ShareUtil(); 
				 shareUtil.logoutWeibo(this);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back plays its sound, then closes the first open layer in this order: error dialog,
		// about window, help window. Only when none is open does it finish the activity.
		SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);
		if (isErrorDialog()) {
			dissErrorDialog();
		} else if (infoPopupWindow != null && infoPopupWindow.isShowing()) {
			infoPopupWindow.dismiss();
			// Clearing the field lets the next showInfoDialog build and show a fresh window.
			infoPopupWindow = null;
		} else if (tipPopupWindow != null && tipPopupWindow.isShowing()) {
			dissmissTipDialog();
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
