package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResponseHandler extends BaseJsonResponseHandler {

	public GameResponseHandler(DataResponseListener dataResponseListener) {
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
				// A non-null "tot_score" selects the success path. All six keys are then required,
				// and a missing one is reported as an error. Values are passed on unchanged as
				// strings under their JSON names.
				if(!jsonObj.isNull("tot_score")){
					//正常情况
					String  totScore = jsonObj.getString("tot_score");
					String  totCoin = jsonObj.getString("tot_coin");
					String  totDiamond = jsonObj.getString("tot_diamond");
					String  score = jsonObj.getString("score");
					String  coin = jsonObj.getString("coin");
					String  diamond = jsonObj.getString("diamond");
					
					valueMap.put("tot_score", totScore);
					valueMap.put("tot_coin", totCoin);
					valueMap.put("tot_diamond", totDiamond);
					valueMap.put("score", score);
					valueMap.put("coin", coin);
					valueMap.put("diamond", diamond);
					if(dataResponseListener != null)
						dataResponseListener.dataResponseListener(status, message, valueMap);
				} else {
					// Both error fields are required; if either is missing, the JSONException is
					// reported instead.
					String error_code = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
					// The failure is always reported with code 10000 plus the server's code and
					// message.
					if(dataResponseListener != null)
						dataResponseListener.errorResponse(new MiException(10000,error_code, error_message));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			doFailureMessage(status, e.toString(), jsonObj, jsonArray);
		}
	}

}
