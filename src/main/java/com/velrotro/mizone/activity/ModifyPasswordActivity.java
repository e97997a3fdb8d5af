/*
 * Lets a signed-in user change the account password. The confirm button reads the old, new and
 * confirmation fields. When the new password matches its confirmation, it sends the stored token,
 * an empty name and both passwords to HttpRequestManager, with this activity as the listener. A
 * 200 callback copies the new password into the stored login record, and a failure shows the
 * exception message in the base class's error dialog.
 */
package com.velrotro.mizone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrotro.mizone.R;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.LoginInfo;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends MiBaseActivity implements
		DataResponseListener {

	private EditText et_oldpassword;
	private EditText et_newpassword;
	private EditText et_confirm_newpassword;
	private Button btn_modify_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		initView();
	}
	
	private void initView(){
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_confirm_newpassword = (EditText) findViewById(R.id.et_confirm_newpassword);
		
		btn_modify_confirm = (Button) findViewById(R.id.btn_modify_confirm);
		btn_modify_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String access_token = ShareManager.getInstance(ModifyPasswordActivity.this).getCurrentToken();
				String old_password = et_oldpassword.getText().toString();
				String new_password = et_newpassword.getText().toString();
				String confirm_new_password = et_confirm_newpassword.getText().toString();
				
				// The comparison is exact and case-sensitive, so "abc" against "ABC" sends
				// nothing. A mismatch shows no message and leaves the fields as typed.
				if(new_password.equals(confirm_new_password)){
					HttpRequestManager.getInstanse().updateUserInfo(access_token, "", old_password, new_password, ModifyPasswordActivity.this);
				}
			}
		});
	}
	
	@Override
	public void dataResponseListener(int callBackCode, String message, Object... objs) {
		if (callBackCode == 200) {
			LoginInfo loginInfo = LoginInfoDao.getInstance().findLoginInfoByUserId(ShareManager.getInstance(this).getCurrentUid());
			// Only login type 1 records keep a password here, so other records are left untouched.
			// If no record exists for the current uid, nothing is saved.
			if (loginInfo != null && loginInfo.getLoginType() == 1) {
				// The password is read from the field when the response arrives, not captured at
				// click time.
				loginInfo.setPassword(et_newpassword.getText().toString());
				LoginInfoDao.getInstance().update(loginInfo);
			}
		}
	}
	
	@Override
	public void errorResponse(MiException exception) {

		showErrorDialog(exception.getMessage());
	}
}
