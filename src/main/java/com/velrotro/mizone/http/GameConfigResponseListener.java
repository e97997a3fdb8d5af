/*
 * Turns a game-settings JSON reply into a GameConfig and hands it to the inherited listener. A
 * non-null "diamond_reg" selects the success path. Every other key except "activity_title" is then
 * read with getString, copied into the GameConfig through its setters, and sent in a map under
 * "game_config". Without "diamond_reg" the reply counts as an error, and its "error_code" and
 * "error_message" go to errorResponse. A JSONException on either path is only printed, so the
 * listener receives no callback.
 */
package com.velrotro.mizone.http;

import com.tencent.mm.sdk.platformtools.Log;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfigResponseListener extends BaseJsonResponseHandler {

	public GameConfigResponseListener(DataResponseListener dataResponseListener) {
		super(dataResponseListener);
	}

	@Override
	protected void doAnalysisResponse(int status, JSONObject jsonObj,
			JSONArray jsonArray, Object... objs) {
		String message = null;
		HashMap<String, Object> valueMap = new HashMap<String, Object>();
		try {
			// When an extra argument is given, the first one becomes the message passed with the
			// success callback. It is also logged under the "ReceiveData" tag.
			if(objs!=null && objs.length >0) {
				message = objs[0].toString();
				MLog.e("ReceiveData", objs[0].toString());
			}
			
			// With a null object, neither callback runs.
			if(jsonObj != null) {
				// isNull is true both for a missing key and for a JSON null, so either case sends
				// the reply down the error branch.
				if(!jsonObj.isNull("diamond_reg")){
					//正常情况
					
					String  diamond_reg = jsonObj.getString("diamond_reg");
					// Every key read with getString here is required. One missing key throws,
					// which abandons the whole config and skips the callback.
					String  diamond_scan = jsonObj.getString("diamond_scan");
					String  music_detect = jsonObj.getString("music_detect");
					String  coin_game = jsonObj.getString("coin_game");
					String  coin_share = jsonObj.getString("coin_share");
					String  coin_invite = jsonObj.getString("coin_invite");
					String  diamond_game = jsonObj.getString("diamond_game");
					String  discount = jsonObj.getString("discount");
					String  diffi_drink = jsonObj.getString("diffi_drink");
					String  diffi_balance = jsonObj.getString("diffi_balance");
					String  score_to_coin = jsonObj.getString("score_to_coin");
					
					//扫描间隔，游戏时长，速度，个数。
					String  scanInterval = jsonObj.getString("scan_interval");
					// The four game-tuning values are stored in the config as strings, without
					// parsing them into numbers.
					String  gameTime = jsonObj.getString("game_drink_time");
					String  gameSpeed = jsonObj.getString("game_drink_speed");
					String  gameCount = jsonObj.getString("game_drink_count");
					
					String soundRecogin = jsonObj.getString("sound_recognize_count");
					String activityUrl =jsonObj.getString("activity_url");
					String coin_revive = jsonObj.getString("coin_revive");
					String game_balance_stage_coin = jsonObj.getString("game_balance_stage_coin");
					//分享内容 
					String  shareSendTb = jsonObj.getString("share_content_send_tbuddy");
					String  shareSquare = jsonObj.getString("share_content_square");
					String  shareGameRank = jsonObj.getString("share_content_game_rank_drink");
					String  shareShareTb = jsonObj.getString("share_content_share_tbuddy");
					String  shareInviteContent = jsonObj.getString("invite_message");
					
					//分享url
					String shareSendTbURL = jsonObj.getString("share_content_send_tbuddy_url");
					String shareSquareURL = jsonObj.getString("share_content_square_url");
					String shareGameRankURL = jsonObj.getString("share_content_game_rank_drink_url");
					String shareShareTbURL = jsonObj.getString("share_content_share_tbuddy_url");
					String shareInviteContentURL = jsonObj.getString("invite_message_url");
					
					String loginDayAward = jsonObj.getString("login_bonus");
					
					// activity_title is the only optional field. It stays null unless the key
					// holds a non-null value, so the GameConfig may carry a null title.
					String activityTitle=null;
					if(!jsonObj.isNull("activity_title")) {
						activityTitle = jsonObj.getString("activity_title");
					}
					
					// The order of the setter calls does not matter, because each one copies a
					// single value read above.
					GameConfig gc = new GameConfig();
					gc.setCoin_game(coin_game);
					gc.setCoin_invite(coin_invite);
					gc.setCoin_share(coin_share);
					gc.setDiamond_game(diamond_game);
					gc.setDiamond_reg(diamond_reg);
					gc.setDiamond_scan(diamond_scan);
					gc.setMusic_detect(music_detect);
					gc.setDiscount(discount);
					gc.setDiffi_drink(diffi_drink);
					gc.setDiffi_balance(diffi_balance);
					gc.setScore_to_coin(score_to_coin);
					gc.setScan_interval(scanInterval);
					gc.setGame_drink_count(gameCount);
					gc.setGame_drink_time(gameTime);
					gc.setGame_drink_speed(gameSpeed);
					
					gc.setShare_content_game_rank_drink(shareGameRank);
					gc.setShare_content_send_tbuddy(shareSendTb);
					gc.setShare_content_share_tbuddy(shareShareTb);
					gc.setShare_content_square(shareSquare);
					gc.setShare_invite_message(shareInviteContent);
					
					gc.setShare_content_game_rank_drink_url(shareGameRankURL);
					gc.setShare_content_send_tbuddy_url(shareSendTbURL);
					gc.setShare_content_share_tbuddy_url(shareShareTbURL);
					gc.setShare_content_square_url(shareSquareURL);
					gc.setShare_invite_message_url(shareInviteContentURL);
					
					gc.setCoin_revive(coin_revive);
					gc.setSound_recognize_count(soundRecogin);
					gc.setActivity_url(activityUrl);
					gc.setGame_balance_stage_coin(game_balance_stage_coin);
					gc.setLogin_day_award(loginDayAward);
					gc.setActivity_title(activityTitle);
					
					valueMap.put("game_config", gc);
					// Both the parsed config and the raw JSON are logged before the callback.
					Log.i("GameSetting", gc.toString());
					Log.i("GameSetting", jsonObj.toString());
					// The listener may be null. In that case the config is still built and logged,
					// but nothing receives it.
					if(dataResponseListener != null)
						dataResponseListener.dataResponseListener(status, message, valueMap);
				} else {
					// Both error fields are required as well. If either is missing, the
					// JSONException path runs and errorResponse is never called.
					String error_code = jsonObj.getString("error_code");
					String error_message = jsonObj.getString("error_message");
					valueMap.put("error_code", error_code);
					valueMap.put("error_message", error_message);
					if(dataResponseListener != null)
						dataResponseListener.errorResponse(new MiException(10000,error_code, error_message));
				}
			}
		} catch (JSONException e) {
			// Only JSON errors are caught here. The stack trace is printed and the method returns
			// without telling the listener.
			e.printStackTrace();
		}
	}

}
