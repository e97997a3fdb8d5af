/*
 * Parses a share reply for the listener. A non-null tot_coin marks success, and coin is then
 * required as well. Each remaining field is copied only when present. Without tot_coin, error_code
 * and error_message are wrapped in a MiException for errorResponse. A JSONException is printed and
 * ends the call without any callback, and a null jsonObj gives no callback either.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareResponseHandler extends BaseJsonResponseHandler {

	public ShareResponseHandler(DataResponseListener dataResponseListener) {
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
				// Only the presence of tot_coin decides between the success and error paths; its
				// value is not inspected.
				if(!jsonObj.isNull(MiHttpContent.KEY_RECORD_RESPONSE_COIN)){
					
					String coin = jsonObj.getString(MiHttpContent.KEY_RECORD_RESPONSE_COIN);
					// Required on the success path. If it is missing, the listener is never called
					// even though tot_coin was read.
					String currCoin = jsonObj.getString(MiHttpContent.KEY_COIN);
					
					// Unlike the login handler, which stores nulls, these optional fields are
					// simply absent from the map when the reply lacks them, so the listener must
					// check for each key.
					if(!jsonObj.isNull(MiHttpContent.KEY_RECORD_RESPONSE_DIAMOND)){
						String diamond = jsonObj.getString(MiHttpContent.KEY_RECORD_RESPONSE_DIAMOND);
						valueMap.put(MiHttpContent.KEY_RECORD_RESPONSE_DIAMOND, diamond);
					}
					
					if(!jsonObj.isNull(MiHttpContent.Key_diamond)){
						String diamond = jsonObj.getString(MiHttpContent.Key_diamond);
						valueMap.put(MiHttpContent.Key_diamond, diamond);
					}
					if(!jsonObj.isNull(MiHttpContent.KEY_RSP_SHARE_ID)){
						String shareID = jsonObj.getString(MiHttpContent.KEY_RSP_SHARE_ID);
						valueMap.put(MiHttpContent.KEY_RSP_SHARE_ID, shareID);
					}
					if(!jsonObj.isNull(MiHttpContent.KEY_RSP_SHARE_LINK)){
						String shareLink = jsonObj.getString(MiHttpContent.KEY_RSP_SHARE_LINK);
						valueMap.put(MiHttpContent.KEY_RSP_SHARE_LINK, shareLink);
					}
					if(!jsonObj.isNull(MiHttpContent.KEY_RSP_VOICE_LINK)){
						String voiceLink = jsonObj.getString(MiHttpContent.KEY_RSP_VOICE_LINK);
						valueMap.put(MiHttpContent.KEY_RSP_VOICE_LINK, voiceLink);
					}
					
					// Total coins go under "tot_coin" and the coins from this share under "coin".
					valueMap.put(MiHttpContent.KEY_RECORD_RESPONSE_COIN, coin);
					valueMap.put(MiHttpContent.KEY_COIN, currCoin);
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
