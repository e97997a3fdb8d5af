/*
 * Reads a gift-code reply, where a non-null "tbuddy" marks success. On success both "tbuddy" and
 * "gift_code" are required and passed to the listener under their JSON names. Otherwise the error
 * fields go to errorResponse. This override does not call the parent's doAnalysisResponse, so only
 * this parsing runs.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAwardResponse extends ConvertVitationCodeResponse {

	public GetAwardResponse(
			DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject jsonObj,
			JSONArray jsonArray, Object... objs) {
		String message = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			if(objs!=null && objs.length > 0) {
				message = objs[0].toString();
				MLog.e("ReceiveData", objs[0].toString());
			}
			if(jsonObj != null) {
				// A missing gift_code throws here. Like any JSONException in this method, it only
				// prints a stack trace and no callback runs.
				if(!jsonObj.isNull("tbuddy")){
					String  giftCode = jsonObj.getString("gift_code");
					String  tbuddyId = jsonObj.getString("tbuddy");
					valueMap.put("gift_code", giftCode);
					valueMap.put("tbuddy", tbuddyId);
					
					if(dataResponseListener != null)
						dataResponseListener.dataResponseListener(status, message, valueMap);
				} else {
					String error_code = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
					valueMap.put("error_code", error_code);
					valueMap.put("error_message", error_message);
					if(dataResponseListener != null)
						dataResponseListener.errorResponse(new MiException(10000,error_code, error_message));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
