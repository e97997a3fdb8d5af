/*
 * Reads a user info response: a non-null last_name marks success and is the only value put into
 * the map for dataResponseListener. Otherwise error_code and error_message are sent to
 * errorResponse as an MiException with code 10000.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponseHandler extends BaseJsonResponseHandler {

	public UserInfoResponseHandler(DataResponseListener dataResponseListener) {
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
				// A last_name given as JSON null is treated like an absent one and takes the error
				// branch.
				if (!jsonObj.isNull("last_name")) {
					String last_name = jsonObj.getString("last_name");
					valueMap.put("last_name", last_name);
					if (dataResponseListener != null) {
						dataResponseListener.dataResponseListener(status,
								message, valueMap);
					}
				} else {
					String errorCode = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
					if (dataResponseListener != null) {
						dataResponseListener.errorResponse(new MiException(
								10000, errorCode, error_message));
					}
				}

			}
		} catch (JSONException e) {
			// A JSONException, such as a missing error_code, is only printed; unlike the other
			// branches no listener method is called.
			e.printStackTrace();
		}
	}

}
