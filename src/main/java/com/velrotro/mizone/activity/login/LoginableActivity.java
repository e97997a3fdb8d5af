/*
 * Base class for screens that log in. It holds the shared login state, shows and hides the loading
 * WaterDialog through a Handler, and starts email, QQ or Weibo logins. QQ and Weibo first obtain
 * third-party credentials and record them in unLoginInfo before asking the server; email goes
 * straight to the server. Every path reports to loginListener, which stores the returned token,
 * uid, invite count and login bonus in ShareManager and then requests the user data.
 * clearLoginInfo undoes this state when a login is cancelled or fails.
 */
package com.velrotro.mizone.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.ViewGroup;

import com.tencent.mm.sdk.platformtools.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.RegisterLoginResponse;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.share.listener.AuthListener;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.view.WaterDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginableActivity extends MiBaseActivity implements WaterDialog.WaterDialogFinished{


	/**
	 * The two values are Handler message codes and must stay distinct.
	 */
	public final static int SHOW_LOADING_DIALOG = 787;

	public final static int DISS_LOADING_DIALOG = 777;

	/**
	 * 登陆dialog显示与消失的Handler.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Show builds a new WaterDialog over baseLayout each time, with this activity as its
			// finish callback. Dismiss ignores the message when no dialog exists and nulls the
			// field so later checks see none.
			if (msg.what == SHOW_LOADING_DIALOG) {
				waterDialog = new WaterDialog(display, LoginableActivity.this,
						baseLayout, LoginableActivity.this, 1);
				waterDialog.showWaterProcessDialog();
			} else if (msg.what == DISS_LOADING_DIALOG) {
				if (waterDialog == null) return;
				waterDialog.dismissWaterProcessDialog();
				waterDialog = null;
			}
		}
	};

	/**
	 * Root of the inflated login layout, which the loading dialog is drawn over.
	 */
	protected ViewGroup baseLayout;

	private Display display;

	protected MiApplication application;

	/**
	 * LoginInfo being filled by the current attempt. It is null after an auto-login that found no
	 * saved row.
	 */
	protected LoginInfo unLoginInfo;
	/**
	 * WaterDialog缓存.
	 */
	protected WaterDialog waterDialog;

	protected boolean isFinishedAnimation;
	protected boolean isFinishedLogin;
	protected boolean isLoginByWeiBo;
	protected boolean isLoginByQQ;

	protected Tencent mTencent;

	protected HttpRequestManager httpRequestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout and looks up the managers. Subclasses must call super.onCreate before
		// using baseLayout, httpRequestManager or display.
		baseLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.login_login, null);
		setContentView(baseLayout);
		application = (MiApplication) getApplication();
		httpRequestManager = application.getHttpRequestManager();
		display = getWindowManager().getDefaultDisplay();
	}

	/**
	 * 
	 * @Description: TODO(邮箱登陆)
	 * @param user
	 * @param dataResponseListener
	 */
	protected void loginMizoneByEmail(User user,
			DataResponseListener dataResponseListener) {
		// Email credentials are recorded only when a pending LoginInfo exists. After an auto-login
		// with no saved row, the field is null and nothing is recorded.
		if (unLoginInfo!=null) {
			unLoginInfo.setLoginType(1);
			unLoginInfo.setEmail(user.getAccount());
			unLoginInfo.setPassword(user.getPassword());
		}
		// 埋点
		CodeTrackUtil
				.onClick(
						"http://v.admaster.com.cn/i/a14486,b200223549,c3119,i0,m202,h",
						user.getAccount());
		httpRequestManager.login(user, dataResponseListener);
	}

	/**
	 * 
	 * @Description: TODO(调用新浪微博验证)
	 */
	protected void loginByWeibo() {
		// On success the Weibo uid, token and expiry are taken from the bundle, recorded as type
		// 3, and sent to the server. On failure login state is cleared and the error message
		// shown.
		isLoginByWeiBo = true;
		ShareUtil shareUtil = new ShareUtil();
		shareUtil.auth(LoginableActivity.this, "share_to_sina_weibo", true,
				new AuthListener() {

					@Override
					public void onAuthSuccess(String shareVia, Bundle values) {
						String uid = values.getString("uid");
						String access_token = values
								.getString("access_token");
						String expires_in = values.getString("expires_in");
						unLoginInfo.setLoginType(3);
						unLoginInfo.setWeiBoUid(uid);
						unLoginInfo.setAccessToken(access_token);
						unLoginInfo.setExpiresIn(expires_in);
						sinaLoginProcess(uid, access_token, expires_in);
					}

					@Override
					public void onAuthFail(String shareVia, Throwable e) {

						clearLoginInfo();
						showErrorDialog(e.getMessage());
					}

				});

	}

	/**
	 * 
	 * @Description: TODO(进行新浪登录认证)
	 * @param uid
	 * @param access_token
	 * @param expires_in
	 */
	public void sinaLoginProcess(String uid, String access_token,
			String expires_in) {
		// 请求服务器认证
		showLoadingDialog();
		// Reports through the shared loginListener, like every other login path.
		loginMizoneByWeibo(uid, access_token, expires_in, loginListener);
	}

	/**
	 * 
	 * @Description: TODO(调用QQ登录认证)
	 */
	protected void loginByQQ() {
		isLoginByQQ = true;
		// A new QQ instance is created on each call. The one kept in mTencent is what
		// onActivityResult forwards results to.
		mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",
				getApplicationContext());
		mTencent.login(this, "get_simple_userinfo", new IUiListener() {

			@Override
			public void onCancel() {

				clearLoginInfo();
			}

			@Override
			public void onComplete(JSONObject response) {
				// A missing openid, token or expiry throws, and the exception is only printed. No
				// server login starts and no dialog appears.
				try {
					String openid = response
							.getString("openid");
					String access_token = response
							.getString("access_token");
					String expires_in = response
							.getString("expires_in");
					unLoginInfo.setLoginType(2);
					unLoginInfo.setQqOpenId(openid);
					unLoginInfo.setAccessToken(access_token);
					unLoginInfo.setExpiresIn(expires_in);

					Log.i("LoginInfo", "qq: openid: " + openid
							+ " expires_in:" + expires_in);

					qqLoginProcess(openid, access_token, expires_in);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(UiError uiError) {

				clearLoginInfo();
				showErrorDialog(uiError.errorMessage);
			}
		});
	}

	/**
	 * 
	 * @Description: TODO(显示加载进度条)
	 */
	public void showLoadingDialog() {
		// Both show and dismiss are posted with the same 100 ms delay, so a show followed by a
		// dismiss runs in that order.
		handler.sendEmptyMessageDelayed(SHOW_LOADING_DIALOG, 100);

	}

	/**
	 * 
	 * @Description: TODO(消失加载进度条)
	 */
	public void dissLoadingDialog() {
		handler.sendEmptyMessageDelayed(DISS_LOADING_DIALOG, 100);
	}

	/**
	 * 进行QQ登录认证
	 * 
	 * @param openid
	 * @param access_token
	 * @param expires_in
	 */
	public void qqLoginProcess(String openid, String access_token,
			String expires_in) {
		// 请求服务器认证
		showLoadingDialog();
		loginMizoneByQQ(openid, access_token, expires_in, loginListener);
	}

	/**
	 * 
	 * @Description: TODO(请求服务器进行新浪微博登陆)
	 * @param uid
	 * @param access_token
	 * @param expires_in
	 * @param dataResponseListener
	 */
	protected void loginMizoneByWeibo(String uid, String access_token,
			String expires_in, DataResponseListener dataResponseListener) {
		Log.i("LoginTrack", "weibo: " + uid);
		// 埋点
		CodeTrackUtil
				.onClick(
						"http://v.admaster.com.cn/i/a14486,b200223553,c3119,i0,m202,h",
						uid);
		httpRequestManager.loginByWeiBo(uid, access_token, expires_in,
				dataResponseListener);
	}

	/**
	 * 
	 * @Description: TODO(请求服务器进行QQ登陆)
	 * @param openid
	 * @param access_token
	 * @param expires_in
	 * @param dataResponseListener
	 */
	protected void loginMizoneByQQ(String openid, String access_token,
			String expires_in, DataResponseListener dataResponseListener) {

		Log.i("LoginTrack", "qq: " + openid);
		// 埋点
		CodeTrackUtil
				.onClick(
						"http://v.admaster.com.cn/i/a14486,b200223552,c3119,i0,m202,h",
						openid);

		httpRequestManager.loginByQQ(openid, access_token, expires_in,
				dataResponseListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending show and dismiss messages are dropped on stop, so no dialog is created or
		// dismissed after stopping. WaterDialog's recycle is then called with this activity.
		handler.removeMessages(SHOW_LOADING_DIALOG);
		handler.removeMessages(DISS_LOADING_DIALOG);
		WaterDialog.recycle(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dialogDismiss() {
	}

	protected DataResponseListener loginListener = new BaseDataResponseListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void dataResponseListener(int status, String message,
				Object... objects) {
			// Only status 200 with a non-empty result continues; other statuses do nothing here.
			if (status == 200) {
				if (objects.length > 0) {
					Map<String, Object> valueMap = (Map<String, Object>) objects[0];
					String token = (String) valueMap.get("token");
					String uid = (String) valueMap.get("uid");
					String invite_num = (String) valueMap.get("invited_num");
					Log.i("invite", "登陆后得到invite_num=" + invite_num);

					ShareManager shareManager = ShareManager
							.getInstance(LoginableActivity.this);
					// An invite count such as "3" is stored as 3, while an empty string leaves the
					// stored count unchanged.
					if (!"".equals(invite_num)) {
						shareManager.setInviteNum(Integer.parseInt(invite_num));	
						
					}
					
					String loginDays = null;
					RegisterLoginResponse.LoginBonus loginBonus = null;
					if (valueMap.containsKey("login_days")) {
						loginDays = (String) valueMap.get("login_days");
					}
					if (valueMap.containsKey("login_bonus")) {
						loginBonus = (RegisterLoginResponse.LoginBonus) valueMap.get("login_bonus");
					}
					// The login day and bonus are stored only when the days value, the bonus and
					// its value are all present and the bonus type is not -1.
					if (loginDays!=null&&loginBonus!=null&&loginBonus.value!=null&&loginBonus.bonusType!=-1) {
						
						shareManager.setLoginDay(loginDays);
						shareManager.setLoginBonusType(loginBonus.bonusType);
						shareManager.setLoginBonusValue(loginBonus.value);
					}
					// The token and uid are saved first, and then the user data is requested.
					shareManager.setCurrentToken(token);
					shareManager.setCurrentUid(uid);
					refreashUserInfo();// 登陆成功，直接读取用户数据
				}
			}
		}

		@Override
		public void errorResponse(MiException exception) {
			super.errorResponse(exception);
			// The dialog is dismissed and the mapped error text shown. A null or empty mapping
			// falls back to a fixed retry message.
			dissLoadingDialog();
			String errorMessage = application.getErrorMessage(exception.getErrorCode());
			if (errorMessage==null||"".equals(errorMessage)) {
				errorMessage="登陆出错,请重试!";
			}
			showErrorDialog(errorMessage);
		}
	};

	@Override
	protected void updateUserInfo(User user) {
		super.updateUserInfo(user);
	}

	@Override
	protected void updateUserInfoError(MiException exception) {
		super.updateUserInfoError(exception);
	}

	public void clearLoginInfo() {

		// Dismisses the dialog and drops the current user. It deletes every stored LoginInfo row,
		// which stops future auto-login, and resets both flags and the saved token and uid. It
		// then asks the request manager to cancel handler 1.
		dissLoadingDialog();
		currentUser = null;
		LoginInfoDao.getInstance().deleteAll();
		ShareManager shareManager = ShareManager.getInstance(this);
		isFinishedAnimation = false;
		isFinishedLogin = false;
		shareManager.setCurrentToken(null);
		shareManager.setCurrentUid(null);
		httpRequestManager.cancleResponseHandler(1);
	}
	
	
}
