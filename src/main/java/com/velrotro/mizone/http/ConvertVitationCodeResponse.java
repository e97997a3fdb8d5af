/*
 * Parses the reply to a submitted invitation code. A body with "coin" yields a map with the
 * awarded coin and the new total. Any other body is reported to the listener as an error with code
 * 10000. Unlike the base handlers, a JSONException here is only printed, so a malformed or
 * incomplete body reaches the listener as neither a result nor an error.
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
 * describe :用户输入邀请码响应类
 */
public class ConvertVitationCodeResponse extends UserVitationCodeResponse {
    public ConvertVitationCodeResponse(DataResponseListener dataResponseListener) {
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
            if (jsonObj != null) {
                // Once "coin" is present, "tot_coin" is required too. If it is missing, the
                // exception is only printed and nothing is reported.
                if (!jsonObj.isNull("coin")) {
                    String coin = jsonObj.getString("coin");
                    String totalCoin = jsonObj.getString("tot_coin");
                    valueMap.put("coin", coin);
                    valueMap.put("tot_coin", totalCoin);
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
