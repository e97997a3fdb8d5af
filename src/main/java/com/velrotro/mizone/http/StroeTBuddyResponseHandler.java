/*
 * Turns a paged store listing into a flat map for a DataResponseListener. doAnalysisResponse
 * treats a non-null meta key as success, copies its paging fields into the map as strings, and
 * hands the objects array to getStoreTB, which parses each element into a Store appended to the
 * caller's list. Without meta the response is read as error_code and error_message and sent to
 * errorResponse with code 10000. A JSONException anywhere is only printed, so no listener callback
 * follows.
 */
package com.velrotro.mizone.http;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StroeTBuddyResponseHandler extends BaseJsonResponseHandler {

	public StroeTBuddyResponseHandler(DataResponseListener dataResponseListener) {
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
				if (!jsonObj.isNull("meta")) {
					Log.i("ReceiveData", jsonObj.toString());
					String metaStr = jsonObj.getString("meta");
					// meta is read as text and parsed into its own object; all five paging keys
					// must be present or the JSONException ends the whole parse.
					JSONObject meteJO = new JSONObject(metaStr);
					String limit = meteJO.getString("limit");
					String next = meteJO.getString("next");
					String offset = meteJO.getString("offset");
					String previous = meteJO.getString("previous");
					String total_count = meteJO.getString("total_count");

					JSONArray objects = jsonObj.getJSONArray("objects");
					ArrayList<Store> stores = null;
					if(objects != null && objects.length() > 0) {
						stores = new ArrayList<Store>();
						getStoreTB(objects, stores);
					}
					valueMap.put("limit", limit);
					valueMap.put("next", next);
					valueMap.put("offset", offset);
					valueMap.put("previous", previous);
					valueMap.put("total_count", total_count);
					// An empty objects array leaves stores null, so the map then has no stores key
					// at all rather than an empty list.
					if(stores != null && stores.size() > 0) {
						valueMap.put("stores", stores);
					}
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
			e.printStackTrace();
		}
	}
	
	public void getStoreTB(JSONArray objects, ArrayList<Store> stores) throws JSONException {
		for (int i = 0; i < objects.length(); i++) {
			String jsonObjectStr = objects.getString(i);
			JSONObject jsonObject = new JSONObject(jsonObjectStr);

			// The value is discarded; the call only makes a missing resource_uri throw
			// JSONException, which aborts the whole parse.
			jsonObject.getString("resource_uri");

			String coin = jsonObject.getString("coin");
			String diamond = jsonObject.getString("diamond");
			String id = jsonObject.getString("id");
			String stock = jsonObject.getString("stock");
			String tbuddy = jsonObject.getString("tbuddy");
			String updateTime = jsonObject.getString("updated_at");
			String virtual = jsonObject.getString("virtual");
			
			boolean isBestSeller = jsonObject.getBoolean("is_best_seller");
			boolean isTimeLimit = jsonObject.getBoolean("is_time_limit");
			String end_time = jsonObject.getString("end_time");
			String exChange = null;
			// exchange is optional and stays null when missing or JSON null.
			if (!jsonObject.isNull("exchange")) {
				exChange = jsonObject.getString("exchange");
			}
			
			// The result is discarded; like the parseInt calls below, a non-integer id throws
			// NumberFormatException, which the JSONException catch does not handle.
			Integer.valueOf(id);
			int virtualInt = 0;
			// Only the text true, in any letter case, gives 1; false or any other text gives 0.
			if (Boolean.parseBoolean(virtual)) {
				virtualInt = 1;
			}
			Store store = new Store();
			store.setGold(Integer.parseInt(coin));
			store.setDiamond(Integer.parseInt(diamond));
			store.setServiceId(Integer.parseInt(id));
			store.setStock(Integer.parseInt(stock));
			store.setTbuddyId(Integer.parseInt(tbuddy));
			store.setUpdateTime(updateTime);
			store.setVirtual(virtualInt);
			store.setExchange(exChange);
			if(isBestSeller) {
				store.setIsBestSeller(1);
			} else {
				store.setIsBestSeller(0);
			}
			if(isTimeLimit) {
				store.setIsTimeLimit(1);
			} else {
				store.setIsTimeLimit(0);
			}
			store.setEnd_time(end_time);
			stores.add(store);

		}
	}

}
