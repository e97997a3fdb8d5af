package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a store action reply into a flat map of totals and deltas for the listener.
 */
public class StoreActionResponseHandler extends BaseJsonResponseHandler {

	public StoreActionResponseHandler(DataResponseListener dataResponseListener) {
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
				// isNull is true for a missing key or JSON null, so tot_diamond alone selects
				// success; the other four keys must then all be present, or the JSONException is
				// reported as an error.
				if (!jsonObj.isNull("tot_diamond")) {
					String totDiamond = jsonObj.getString("tot_diamond");
					String totCoin = jsonObj.getString("tot_coin");
					String diamond = jsonObj.getString("diamond");
					String coin = jsonObj.getString("coin");
					String count = jsonObj.getString("count");
					
					valueMap.put("tot_coin", totCoin);
					valueMap.put("tot_diamond", totDiamond);
					valueMap.put("diamond", diamond);
					valueMap.put("coin", coin);
					valueMap.put("count", count);
					
					if (dataResponseListener != null) {
						dataResponseListener.dataResponseListener(status,
								message, valueMap);
					}
				} else {
					// If error_code or error_message is missing, the catch below reports the
					// JSONException instead.
					String errorCode = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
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
