/*
 * Parses a scan reply. A non-null taste marks success, and then count, tot_diamond and diamond
 * become required. The badges array is added only when present. These values reach the listener as
 * strings. Without taste, the error fields go to errorResponse inside a MiException. A
 * JSONException from any missing required field is only printed, so the listener hears nothing.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanResponseHandler extends BaseJsonResponseHandler {
	

	public ScanResponseHandler(DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject jsonObj,
			JSONArray jsonArray, Object... params) {
		String message = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			if (null != params && params.length > 0) {
				message = params[0].toString();
				MLog.e("ReceiveData", params[0].toString());
			}
			if (null != jsonObj) {
				if(!jsonObj.isNull(MiHttpContent.KEY_TASTE)){
					String taste = jsonObj.getString(MiHttpContent.KEY_TASTE);
					// Unlike taste, these three fields are not null-checked. If any one is
					// missing, the whole callback is skipped.
					String count = jsonObj.getString(MiHttpContent.KEY_COUNT);
					String totDiamond = jsonObj.getString(MiHttpContent.Key_RSP_TOT_DIAMOND);
					String diamond = jsonObj.getString(MiHttpContent.Key_diamond);
					
					String badges = null;
					if(!jsonObj.isNull(MiHttpContent.key_Rsp_Badges)){
						// The array is stored as its JSON text rather than as a JSONArray, under
						// the same "user_rsp_badge" key the login handler uses.
						JSONArray badgeArray = jsonObj.getJSONArray(MiHttpContent.key_Rsp_Badges);
						badges = badgeArray.toString();
						valueMap.put(MiHttpContent.KEY_User_Rsp_BADGE, badges);
					}
					
					valueMap.put(MiHttpContent.KEY_TASTE, taste);
					valueMap.put(MiHttpContent.KEY_COUNT, count);
					valueMap.put(MiHttpContent.Key_RSP_TOT_DIAMOND, totDiamond);
					valueMap.put(MiHttpContent.Key_diamond, diamond);
					if (null != dataResponseListener) {
						dataResponseListener.dataResponseListener(status, message, valueMap);
					}
				}else{
					String error_code = jsonObj.getString(MiHttpContent.Key_error_code);
					String error_message = jsonObj.getString(MiHttpContent.Key_error_message);
					valueMap.put(MiHttpContent.Key_error_code, error_code);
					valueMap.put(MiHttpContent.Key_error_message, error_message);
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
