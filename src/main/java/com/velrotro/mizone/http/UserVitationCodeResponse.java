/*
 * Reads an invite code response: a non-null invite_code marks success, and the code plus the
 * invited flag go into the map for dataResponseListener. It overrides the parent's
 * doAnalysisResponse fully without calling it, so only the constructor comes from
 * UserInfoResponseHandler. Otherwise the error fields go to errorResponse with code 10000, and any
 * JSONException is also reported through doFailureMessage.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVitationCodeResponse extends UserInfoResponseHandler {

	public UserVitationCodeResponse(DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject jsonObj,
			JSONArray jsonArray, Object... objs) {
		String message = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			if (objs != null && objs.length > 0) {
				message = objs[0].toString();
				MLog.e("ReceiveData", objs[0].toString());
			}
			if (jsonObj != null) {
				if (!jsonObj.isNull("invite_code")) {
					String inviteCode = jsonObj.getString("invite_code");
					// invited must be present and readable as a boolean, or the JSONException is
					// reported as an error; it goes into the map as a Boolean, unlike the String
					// invite_code.
					boolean invited = jsonObj.getBoolean("invited");

					valueMap.put("invite_code", inviteCode);
					valueMap.put("invited", invited);

					if (dataResponseListener != null) {
						dataResponseListener.dataResponseListener(status,
								message, valueMap);
					}
				} else {
					String errorCode = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
					// These entries stay in the local map, which is not passed anywhere; the
					// listener gets the error only through the MiException.
					valueMap.put("error_code",  errorCode);
					valueMap.put("error_message", error_message);
					if (dataResponseListener != null) {
						dataResponseListener.errorResponse(new MiException(
								10000, errorCode, error_message));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			doFailureMessage(status, e.toString(), jsonObj, jsonArray);
		}
	}

}
