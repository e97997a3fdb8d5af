/*
 * Turns the reply to a register or login request into a map for the listener. A reply counts as a
 * success only when it has a non-null token; otherwise its error_code and error_message go to
 * errorResponse as a MiException. On success the handler collects uid and optional fields, packs
 * any login bonus into a LoginBonus, and adds the loginType given at construction. Any
 * JSONException, including a missing uid or a missing error field, is only printed, and the
 * listener gets no callback. A null json also produces no callback.
 */
package com.velrotro.mizone.http;

import android.util.Log;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLoginResponse extends BaseJsonResponseHandler {
	/**
	 * Stays 0 when the one-argument constructor is used. It is returned to the listener unchanged
	 * as an Integer.
	 */
	private int loginType;

	public RegisterLoginResponse(DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}
	
	public RegisterLoginResponse(int loginType, DataResponseListener dataResponseListener) {
		super(dataResponseListener);
		this.loginType = loginType;
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject json,
			JSONArray jsonArray, Object... params) {
		MLog.i("ReceiveData", "status: " + status + " json: "
				+ json + " jsonArray: " + jsonArray);
		String token = null;
		String uid = null;
		String diamond = null;
		String last_name = null;
		String message = null;
		String badges = null;
		String invited_num = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			// The first extra parameter, if present, becomes the message passed to the success
			// callback. The error path does not use it.
			if (null != params && params.length > 0) {
				message = params[0].toString();
				MLog.e("ReceiveData", params[0].toString());
			}
			if (null != json) {
				if(!json.isNull(MiHttpContent.Key_TOKEN)){
					token = json.getString(MiHttpContent.Key_TOKEN);
				}else{
					// getString throws when the field is absent, so a reply with neither token nor
					// error fields ends in the catch block with no callback.
					String error_code = json.getString(MiHttpContent.Key_error_code);
					String error_message = json.getString(MiHttpContent.Key_error_message);
					if (null != dataResponseListener) {
						dataResponseListener.errorResponse(new MiException(
								10000, error_code, error_message));
					}
					return;
				}
				
				// Required. If it is missing, the JSONException skips every callback even though
				// the token was read.
				uid = json.getString(MiHttpContent.Key_UID);
				if(!json.isNull(MiHttpContent.Key_diamond)){
					diamond = json.getString(MiHttpContent.Key_diamond);
				}
				if(!json.isNull(MiHttpContent.Key_invited_num)){
					invited_num = json.getString(MiHttpContent.Key_invited_num);
					Log.i("invite","解析得到invited_num="+invited_num);
				}
				
				if (!json.isNull(MiHttpContent.Key_last_name)) {
					last_name = json.getString(MiHttpContent.Key_last_name);
				}
				if (!json.isNull(MiHttpContent.key_Rsp_Badges)){
					badges = json.getString(MiHttpContent.key_Rsp_Badges);
				}
				
				if(!json.isNull(MiHttpContent.key_Rsp_LoginDay)){
					String login_days = json.getString(MiHttpContent.key_Rsp_LoginDay);
					valueMap.put(MiHttpContent.key_Rsp_LoginDay, login_days);
				}
				if (!json.isNull(MiHttpContent.key_Rsp_login_bonus)){
					
					String login_bonus = json.getString(MiHttpContent.key_Rsp_login_bonus);

					// The bonus is re-parsed from its string form. A value that is not a JSON
					// object makes the constructor throw, and the whole response is dropped.
					JSONObject login_bonus_obj = new JSONObject(login_bonus);
					LoginBonus loginBonus = new LoginBonus();
					// Each check below overwrites the previous one, so when several bonus kinds
					// are present the last wins: real_tbuddy (4) beats virtual_tbuddy (3), which
					// beats diamond (2), which beats coin (1). An object with none of them gives
					// bonusType 0 and value null.
					if (!login_bonus_obj.isNull(MiHttpContent.KEY_COIN)){
						String coin = login_bonus_obj.getString(MiHttpContent.KEY_COIN);
						
						loginBonus.bonusType = 1;
						loginBonus.value = coin;
					}
					if (!login_bonus_obj.isNull(MiHttpContent.Key_diamond)){
						
						String login_diamond = login_bonus_obj.getString(MiHttpContent.Key_diamond);
						loginBonus.bonusType = 2;
						loginBonus.value = login_diamond;
					}
					if (!login_bonus_obj.isNull("virtual_tbuddy")){
						
						String virtual_tbuddy = login_bonus_obj.getString("virtual_tbuddy");
						loginBonus.bonusType = 3;
						loginBonus.value = virtual_tbuddy;
					}
					if (!login_bonus_obj.isNull("real_tbuddy")){
						
						String real_tbuddy = login_bonus_obj.getString("real_tbuddy");
						loginBonus.bonusType = 4;
						loginBonus.value = real_tbuddy;
					}
					
					valueMap.put(MiHttpContent.key_Rsp_login_bonus, loginBonus);
					
				}
				
				
				// These entries are added even when their value is null, so the listener sees a
				// key with a null value rather than a missing key.
				valueMap.put(MiHttpContent.Key_TOKEN, token);
				valueMap.put(MiHttpContent.Key_UID, uid);
				valueMap.put(MiHttpContent.Key_diamond, diamond);
				valueMap.put(MiHttpContent.Key_last_name, last_name);
				valueMap.put(MiHttpContent.KEY_User_Rsp_BADGE, badges);
				valueMap.put(MiHttpContent.key_Login_Type, loginType);
				valueMap.put(MiHttpContent.Key_invited_num, invited_num);
				
				if (null != dataResponseListener) {
					dataResponseListener.dataResponseListener(status, message, valueMap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * bonusType 1 means coin, 2 diamond, 3 virtual tbuddy, 4 real tbuddy, and 0 means none. value
	 * holds the field text as received.
	 */
	public static class LoginBonus {
		public int bonusType;
		public String value;
	}
	
	public int getLoginType() {
		return loginType;
	}
	
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
