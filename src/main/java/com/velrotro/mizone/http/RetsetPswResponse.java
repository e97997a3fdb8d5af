/*
 * Handles the reply to a password reset. A non-null status field is passed to the listener in a
 * one-entry map. Otherwise the reply's error_code and error_message become a MiException for
 * errorResponse. A null json gives no callback. A JSONException, such as missing error fields, is
 * only printed, and no callback follows.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetsetPswResponse extends BaseJsonResponseHandler {
	public RetsetPswResponse(DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject json,
			JSONArray jsonArray, Object... params) {
		String response_status = null;
		
		String message = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			if (null != params && params.length > 0) {
				message = params[0].toString();
				MLog.e("ReceiveData", params[0].toString());
			}
			if (null != json) {
				// The presence of status is the only success test; its value is not checked.
				if(!json.isNull(MiHttpContent.KEY_RSP_STATUS)){
					response_status = json.getString(MiHttpContent.KEY_RSP_STATUS);
					valueMap.put(MiHttpContent.KEY_RSP_STATUS, response_status);
					if (null != dataResponseListener) {
						dataResponseListener.dataResponseListener(status, message, valueMap);
					}
				}else{
					String error_code = json.getString(MiHttpContent.Key_error_code);
					String error_message = json.getString(MiHttpContent.Key_error_message);
					if (null != dataResponseListener) {
						dataResponseListener.errorResponse(new MiException(
								10000, error_code, error_message));
					}
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
