/*
 * Reads a coin-award reply. A body carrying "tot_coin" gives the listener a map with that total
 * and the "coin" value. Any other body becomes an error with code 10000, built from "error_code"
 * and "error_message". The branch is chosen by "tot_coin" here, whereas the invitation-code
 * handler keys on "coin". A JSONException, such as one caused by a missing "coin" or error key, is
 * only printed, and the listener hears nothing.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.util.MLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appName : Mizone
 * describe : "关注新浪微博"关系处理
 */
public class FollowSinaResponseListener extends BaseJsonResponseHandler {
    public FollowSinaResponseListener(DataResponseListener dataResponseListener) {
        super(dataResponseListener);
    }

    @Override
    protected void doAnalysisResponse(final int status, final JSONObject jsonObj,
            final JSONArray jsonArray, Object... objs) {
       
        String message = null;
        HashMap<String, Object> valueMap = new HashMap<String, Object>();
        try {
            if (objs != null && objs.length > 0) {
                // message stays null when this is called from the base onSuccess, since no extra
                // arguments are passed.
                message = objs[0].toString();
                MLog.e("ReceiveData", objs[0].toString());
            }
            // A null body likewise produces no callback.
            if (jsonObj != null) {
                if (!jsonObj.isNull("tot_coin")) {
                    String totCoin = jsonObj.getString("tot_coin");
                    String coin = jsonObj.getString("coin");
                    valueMap.put("tot_coin", totCoin);
                    valueMap.put("coin", coin);
                    if (dataResponseListener != null) {
                        dataResponseListener.dataResponseListener(status, message, valueMap);
                    }
                } else {
                    String errorCode = jsonObj.getString("error_code");
                    String error_message = jsonObj.getString("error_message");
                    valueMap.put("error_code", errorCode);
                    valueMap.put("error_message", error_message);
                    if (dataResponseListener != null) {
                        dataResponseListener.errorResponse(new MiException(10000, errorCode,
                                error_message));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
