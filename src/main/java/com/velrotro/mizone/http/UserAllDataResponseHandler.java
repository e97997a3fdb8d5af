/*
 * Reads a user's full profile response: a non-null id marks success, and the scalar fields plus
 * the raw JSON text of the tbuddies and badges arrays are put into a map for dataResponseListener.
 * Without id, error_code and error_message go to errorResponse with code 10000, and a
 * JSONException is only printed. getTBuddyList and getBadgeList turn such arrays into TBuddy and
 * Badge lists through getTBuddyVO and getBadgeVO, each element needing a nested tbuddy or badge
 * object, and the two private helpers join service ids into comma text.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAllDataResponseHandler extends BaseJsonResponseHandler {

	private static final String SPLIT_STR = ",";

	public UserAllDataResponseHandler(DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject jsonObj,
			JSONArray jsonArray, Object... objs) {
		String balance_stage = null;
		String message = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			if (objs != null && objs.length > 0) {
				message = objs[0].toString();
				MLog.e("ReceiveData", objs[0].toString());
			}
			if (jsonObj != null) {
				if (!jsonObj.isNull("id")) {
					String id = jsonObj.getString("id");
					String coin = jsonObj.getString("coin");
					String diamond = jsonObj.getString("diamond");
					String score = jsonObj.getString("score");
					String userName = jsonObj.getString("last_name");
					String weibo_followed = jsonObj.getString("weibo_followed");
					String weixin_followed = jsonObj
							.getString("weixin_followed");
					String lockTbuddy = jsonObj.getString("locked_tbuddies");
					// balance_stage is optional; when it is missing or JSON null the map still
					// gets the key, mapped to null.
					if(!jsonObj.isNull("balance_stage")) {
						balance_stage = jsonObj.getString("balance_stage");
					}
					JSONArray tbuddyArray = jsonObj.getJSONArray("tbuddies");
					JSONArray badgeArray = jsonObj.getJSONArray("badges");

					// Both arrays must be present, but they are passed on only as their JSON text,
					// not parsed into objects here.
					String userBadgeStr = badgeArray.toString();
					String userTBStr = tbuddyArray.toString();

					valueMap.put("id", id);
					valueMap.put("coin", coin);
					valueMap.put("diamond", diamond);
					valueMap.put("score", score);

					valueMap.put("user_rsp_badge", userBadgeStr);
					valueMap.put("user_tbuddy_str", userTBStr);
					valueMap.put("last_name", userName);
					valueMap.put("weibo_followed", weibo_followed);
					valueMap.put("weixin_followed", weixin_followed);
					valueMap.put("locked_tbuddies", lockTbuddy);

					valueMap.put("balance_stage", balance_stage);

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

	/**
	 * Appends each service id followed by a comma, so ids 3 and 7 give 3,7, with a trailing comma,
	 * and an empty list gives an empty string.
	 */
	private String getUserTBuddyStr(ArrayList<TBuddy> tbuddys) {
		StringBuffer sb = new StringBuffer();

		for (TBuddy tempTB : tbuddys) {
			sb.append(tempTB.getServiceId()).append(SPLIT_STR);
		}
		return sb.toString();
	}

	private String getUserBadgeStr(ArrayList<Badge> badges) {
		StringBuffer sb = new StringBuffer();

		for (Badge badge : badges) {
			sb.append(badge.getServiceId()).append(SPLIT_STR);
		}
		return sb.toString();
	}

	/**
	 * Returns a new list built from tbuddyArray; for a null or empty array it returns the passed
	 * tBuddys as is, which may be null.
	 */
	public ArrayList<TBuddy> getTBuddyList(String userTBStr,
			JSONArray tbuddyArray, ArrayList<TBuddy> tBuddys)
			throws JSONException {
		if (tbuddyArray != null && tbuddyArray.length() > 0) {
			tBuddys = new ArrayList<TBuddy>();
			for (int i = 0; i < tbuddyArray.length(); i++) {
				String jsonObjectStr = tbuddyArray.getString(i);
				JSONObject jsonObject = new JSONObject(jsonObjectStr);
				// Only the first element's id is read this way, when userTBStr starts null; the
				// value is not used further in this method.
				if (userTBStr == null) {
					userTBStr = jsonObject.getString("id");
				}
				// The value is discarded; a missing resource_uri throws JSONException, ending the
				// method with no list returned.
				jsonObject.getString("resource_uri");

				JSONObject tbuddyJson = jsonObject.getJSONObject("tbuddy");

				TBuddy tbuddy = getTBuddyVO(tbuddyJson);
				tBuddys.add(tbuddy);
			}
			return tBuddys;
		}
		return tBuddys;

	}

	/**
	 * Works like getTBuddyList but reads the badge key of each element: a null or empty badgeArray
	 * returns the passed badges unchanged, otherwise a new list is built.
	 */
	public ArrayList<Badge> getBadgeList(String userBadgeStr, JSONArray badgeArray,
			ArrayList<Badge> badges) throws JSONException {

		if (badgeArray != null && badgeArray.length() > 0) {
			badges = new ArrayList<Badge>();
			for (int i = 0; i < badgeArray.length(); i++) {
				String jsonObjectStr = badgeArray.getString(i);
				JSONObject jsonObject = new JSONObject(jsonObjectStr);
				if (userBadgeStr == null) {
					userBadgeStr = jsonObject.getString("id");
				}
				jsonObject.getString("resource_uri");
				JSONObject badgeJson = jsonObject.getJSONObject("badge");

				Badge badge = getBadgeVO(badgeJson);
				badges.add(badge);
			}
			return badges;
		}
		return badges;
	}

}
