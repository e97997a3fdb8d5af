/*
 * Runs the sign-up screen. A button click checks the email, username and password fields, then
 * sends a register request through the application's HttpRequestManager while a WaterDialog
 * animation plays. A successful reply stores the token, uid and any login bonus in ShareManager
 * and calls refreashUserInfo; the later updateUserInfo override saves the credentials and marks
 * registration done. The main screen opens only after both the dialog's dismiss callback and
 * registration have finished, in either order.
 */
package com.velrotro.mizone.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.RegisterLoginResponse;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.view.WaterDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends MiBaseActivity implements WaterDialog.WaterDialogFinished
{
	private EditText et_email;
	private EditText et_username;
	private EditText et_password;

	private Button btn_register;
	/**
	 * Set by registerUser() before the request is sent; updateUserInfo reads its account and
	 * password, so it must run after registerUser().
	 */
	private User registerUser;
	private WaterDialog waterDialog;
	/**
	 * The display and root layout are passed to each new WaterDialog so it can draw over this
	 * screen.
	 */
	private Display display;
	private ViewGroup layout;
	/**
	 * Two independent completion flags; jump2Next proceeds only once both are true.
	 */
	private boolean isFinishedAnimation;
	private boolean isFinishedRegister;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.layout = (ViewGroup) getLayoutInflater().inflate(R.layout.login_register, null);
		setContentView(layout);
		
		display = getWindowManager().getDefaultDisplay();
		
		
		initView();
	}
	public static final int DISS_LOADING_DIALOG = 777;
	public static final int SHOW_LOADING_DIALOG = 787;
	private int emailMaxLength = 45;

	protected Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			// A show message always builds a fresh dialog. A dismiss message is ignored when no
			// dialog exists and clears the reference afterwards, so onBackPressed sees no dialog
			// once it is gone.
			if (msg.what == SHOW_LOADING_DIALOG) 
			{
				waterDialog = new WaterDialog(display, RegisterActivity.this, layout, RegisterActivity.this, 2);
       		 	waterDialog.showWaterProcessDialog();
			}
			else if (msg.what == DISS_LOADING_DIALOG && waterDialog != null) 
			{
				waterDialog.dismissWaterProcessDialog();
				waterDialog = null;
			}
		}
	};

	private void initView()
	{
		et_email = (EditText) findViewById(R.id.et_register_email);
		et_username = (EditText) findViewById(R.id.et_register_username);
		et_password = (EditText) findViewById(R.id.et_register_password);
		
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223554,c3119,i0,m202,h");
				SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
				// The loading dialog and the request start only when every field passes checkInfo.
				boolean checkResult = checkInfo();
				if (checkResult) 
				{
					showLoadingDialog();
					registerUser();
				}
			}
		});
		
	}
	
	public void showLoadingDialog() 
	{
		// The show delay is 100 ms and the dismiss delay is 110 ms. A dismiss posted right after a
		// show is therefore handled after it.
		handler.sendEmptyMessageDelayed(SHOW_LOADING_DIALOG, 100);
	}

	public void dissLoadingDialog() 
	{
		handler.sendEmptyMessageDelayed(DISS_LOADING_DIALOG, 110);
	}
	
	private boolean checkInfo()
	{
		boolean result = false;
		// 邮箱验证
		String stremail = et_email.getText().toString();
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(stremail);
		if (!matcher.matches())
		{
			result = false;
			Toast.makeText(RegisterActivity.this,
					getString(R.string.emailillegal), Toast.LENGTH_LONG)
					.show();
			return result;
		}
		// 用户名验证
		String strusername = et_username.getText().toString();
		// The bounds are inclusive: a 2-character name passes and a 9-character one is rejected.
		if (strusername.length() < 2 || strusername.length() > 8)
		{
			Toast.makeText(RegisterActivity.this,
					getString(R.string.usernameillegal), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		// password验证
		String strpassword = et_password.getText().toString();
		// Passwords of 6 to 20 characters pass; a 5-character password shows the error toast.
		if (strpassword.length() < 6 || strpassword.length() > 20)
		{
			Toast.makeText(RegisterActivity.this,
					getString(R.string.passwordillegal), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		result = true;
		return result;
	}
	
	/**
	 * 注册
	 */
	private void registerUser()
	{
		registerUser = new User();
		registerUser.setAppKey("");
		registerUser.setAccount(et_email.getText().toString());
		registerUser.setUserName(et_username.getText().toString());
		registerUser.setPassword(et_password.getText().toString());
		
		final MiApplication application = (MiApplication) getApplication();
		final HttpRequestManager httpRequestManager = application.getHttpRequestManager();
		httpRequestManager.register(registerUser, new BaseDataResponseListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void dataResponseListener(int status, String msg, Object... objects) {
				// A reply with no payload is ignored, and the loading dialog stays open.
				if (objects.length > 0) {
					Map<String, Object> valueMap = (Map<String, Object>) objects[0];
					String token = (String) valueMap.get("token");
					String uid = (String) valueMap.get("uid");
					
					ShareManager shareManager = ShareManager.getInstance(RegisterActivity.this);
					String loginDays = null;
					RegisterLoginResponse.LoginBonus loginBonus = null;
					if (valueMap.containsKey("login_days")) {
						loginDays = (String) valueMap.get("login_days");
					}
					if (valueMap.containsKey("login_bonus")) {
						loginBonus = (RegisterLoginResponse.LoginBonus) valueMap.get("login_bonus");
					}
					
					// The bonus is stored only when all four parts are present and the bonus type
					// is not -1. A missing login_days skips the whole bonus.
					if (loginDays != null && loginBonus != null && loginBonus.value != null && loginBonus.bonusType != -1) {
						shareManager.setLoginDay(loginDays);
						shareManager.setLoginBonusType(loginBonus.bonusType);
						shareManager.setLoginBonusValue(loginBonus.value);
					}
					
					// The token and uid are stored even if either key was absent from the map.
					shareManager.setCurrentToken(token);
					shareManager.setCurrentUid(uid);
					
					refreashUserInfo();
				}
			}

			@Override
			public void errorResponse(MiException e) {
				super.errorResponse(e);
				// Dismisses the loading dialog before showing the message that the application
				// maps from the error code.
				dissLoadingDialog();
				String errorMessage = application.getErrorMessage(e.getErrorCode());
				showErrorDialog(errorMessage);
			}
		});
	}
	
	@Override
	protected void updateUserInfo(User user) {
		super.updateUserInfo(user);

		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setUid(user.getUid());
		loginInfo.setEmail(registerUser.getAccount());
		loginInfo.setPassword(registerUser.getPassword());
		// Saves the email and password the user typed, paired with the uid from the refreshed
		// user.
		loginInfo.setLoginType(1);
		LoginInfoDao.getInstance().add(loginInfo);
		
		
		isFinishedRegister = true;
		jump2Next();
	}
	
	public void jump2Next()
	{
		// Each completion path calls this method, and whichever finishes second opens the main
		// screen.
		if (isFinishedAnimation && isFinishedRegister) 
		{
			dissLoadingDialog();
			Intent intent = new Intent(this, MiZoneMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
		WaterDialog.recycle(this);
	}
	
	@Override
	public void dialogDismiss()
	{
		// Called when the water animation finishes; marks the animation half of the jump2Next
		// condition.
		isFinishedAnimation = true;
		jump2Next();
	}
	
	@Override
	public void onBackPressed()
	{
		// While the loading dialog shows, Back cancels the pending request and closes the dialog
		// instead of leaving the screen.
		if (waterDialog != null && waterDialog.isShowWaterProcessDialog()) 
		{
			httpRequestManager.cancleResponseHandler(1);
			dissLoadingDialog();
		}
		else if(isErrorDialog())
		{
			dissErrorDialog();
		}
		else
		{
			super.onBackPressed();
		} 
	}

}
