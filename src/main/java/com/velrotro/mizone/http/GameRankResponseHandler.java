/*
 * Parses a game ranking reply into a list of GameRankVo rows, plus optional percent, rank and
 * total values, and passes them all to the inherited listener in one map. A non-null "game_rank"
 * selects success. Otherwise "error_code" and "error_message" are sent to errorResponse. The rows
 * come from getGameRankRecord, which expects each entry to be a three-element array.
 */
package com.velrotro.mizone.http;

import android.util.Log;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRankResponseHandler extends BaseJsonResponseHandler {

	public GameRankResponseHandler(DataResponseListener dataResponseListener) {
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
			
			// String.valueOf logs the text "null" when the object is missing, instead of failing.
			Log.i("doAnalysisResponse",String.valueOf(jsonObj));
			
			if(jsonObj != null) {
				if(!jsonObj.isNull("game_rank")){
					//正常情况
					String  gameRank = jsonObj.getString("game_rank");
					
					// percent is rounded to two decimals using the default locale, so "12.3456"
					// becomes "12.35". The map stores the formatted string.
					if(!jsonObj.isNull("percent")){
						String  percent = jsonObj.getString("percent");
						float percentFloat = Float.parseFloat(percent);
						try {
							percent = String.format("%.2f", percentFloat); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						valueMap.put("percent", percent);
					}

					// rank and total are optional and copied as text. An absent key leaves no
					// entry in the map.
					if(!jsonObj.isNull("rank")){
						String  rank = jsonObj.getString("rank");
						valueMap.put("rank", rank);
					}
					if(!jsonObj.isNull("total")){
						String  total = jsonObj.getString("total");
						valueMap.put("total", total);
					}

					// The rank list is read as a string and then parsed again into a JSONArray
					// before conversion.
					JSONArray gameRankArrays = new JSONArray(gameRank);
					ArrayList<GameRankVo> gameRandList = getGameRankRecord(gameRankArrays);
					
					// An empty rank array puts null under "game_rank", not an empty list.
					valueMap.put("game_rank", gameRandList);
					if(dataResponseListener != null)
						dataResponseListener.dataResponseListener(status, message, valueMap);
				} else {
					String error_code = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
					if(dataResponseListener != null)
						dataResponseListener.errorResponse(new MiException(10000,error_code, error_message));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static final String SPLIT_FLAG = ",";
	/**
	 * Each entry must itself be an array ordered as index, score, name. The constructor takes
	 * index, name, score, so the second and third elements are placed by name rather than by
	 * position.
	 */
	private ArrayList<GameRankVo> getGameRankRecord(JSONArray gameRankJSONArray) {
		ArrayList<GameRankVo> resultList = null;
		if (gameRankJSONArray == null || gameRankJSONArray.length() == 0) {
			return resultList;
		}

		resultList = new ArrayList<GameRankVo>();

		// A JSONException from a short entry ends the loop, and the rows built before it are still
		// returned.
		try {
			for (int i = 0; i < gameRankJSONArray.length(); i++) {
				JSONArray tempRankRecord = (JSONArray) gameRankJSONArray.get(i);
				String index = tempRankRecord.getString(0);
				String score = tempRankRecord.getString(1);
				String name = tempRankRecord.getString(2);
				resultList.add(new GameRankVo(index,name,score));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * Holds one ranking row, with every field kept as the string received.
	 */
	public static class GameRankVo {
		private String index;
		private String name;
		private String score;
		
		public GameRankVo() {
			super();
		}


		public GameRankVo(String index, String name, String score) {
			super();
			this.index = index;
			this.name = name;
			this.score = score;
		}
		
		public String getIndex() {
			return index;
		}

		public void setIndex(String index) {
			this.index = index;
		}

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		@Override
		public String toString() {
			return "GameRankVo [index=" + index + ", name=" + name + ", score="
					+ score + "]";
		}
		
	}
}
