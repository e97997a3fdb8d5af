/*
 * Turns a T-Buddy list response into a paged result map for the DataResponseListener, doing the
 * parsing on a worker thread. Each element of "objects" becomes a TBuddy through getTBuddyVO. Its
 * images from getTBuddyImages are stored in a map keyed by that TBuddy's service id. The paging
 * fields from "meta" sit in the same result map. A body without "objects" is treated as a server
 * error with code 10000, and any JSONException goes to doFailureMessage.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appName : Mizone
 * describe : 获取所有T-Buddy的信息,包括T-Buddy列表，以及T-Buddy图片信息
 */
public class AllTBuddyResponseHandler extends BaseJsonResponseHandler {
    public AllTBuddyResponseHandler(DataResponseListener dataResponseListener) {
        super(dataResponseListener);
    }

    /**
     * Parsing runs on a new thread, so both listener callbacks arrive off the caller's thread. A
     * listener that touches views must post back to the main thread itself. Parse failures reach
     * the listener as an error.
     */
    @Override
    protected void doAnalysisResponse(final int status, final JSONObject jsonObj,
            final JSONArray jsonArray, Object... objs) {
        // 在子线程中解析数据
        new Thread() {
            public void run() {
                String message = null;
                ArrayList<TBuddy> tBuddys = null;
                HashMap<String, Object> valueMap = new HashMap<String, Object>();
                String userBadgeStr = null;
                try {
                    // The base onSuccess passes no extra arguments, so message stays null on that
                    // path.
                    if (objs != null && objs.length > 0) {
                        message = objs[0].toString();
                        MLog.e("ReceiveData", objs[0].toString());
                    }
                    // A null body produces no callback, so the listener is not called at all for
                    // that response.
                    if (jsonObj != null) {
                        // "objects" selects the success branch, but "meta" with all five fields is
                        // still required inside it. If meta is missing, the JSONException is
                        // reported as an error.
                        if (!jsonObj.isNull("objects")) {
                            String metaStr = jsonObj.getString("meta");
                            JSONObject meteJO = new JSONObject(metaStr);
                            String limit = meteJO.getString("limit");
                            String next = meteJO.getString("next");
                            String offset = meteJO.getString("offset");
                            String previous = meteJO.getString("previous");
                            String total_count = meteJO.getString("total_count");

                            // getJSONArray throws if "objects" holds something other than an
                            // array, which also ends in doFailureMessage.
                            JSONArray objects = jsonObj.getJSONArray("objects");
                            HashMap<Integer, ArrayList<PictureType>> picTypes = new HashMap<Integer, ArrayList<PictureType>>();
                            // 所有T-Buddy列表
                            if (objects != null && objects.length() > 0) {
                                tBuddys = new ArrayList<TBuddy>();
                                for (int i = 0; i < objects.length(); i++) {
                                    String jsonObjectStr = objects.getString(i);
                                    JSONObject jsonObject = new JSONObject(jsonObjectStr);
                                    TBuddy tbuddy = getTBuddyVO(jsonObject);
                                    tBuddys.add(tbuddy);
                                    // 添加T-Buddy对应的图片
                                    ArrayList<PictureType> tbPictureTypes = getTBuddyImages(jsonObject);
                                    // A T-Buddy with no images still gets an entry here, holding
                                    // an empty list, because getTBuddyImages returns an empty list
                                    // rather than null. If two elements share a service id, only
                                    // the later one's images stay in the map, while both TBuddy
                                    // objects remain in tBuddys.
                                    picTypes.put(tbuddy.getServiceId(), tbPictureTypes);
                                }
                            }
                            valueMap.put("user_rsp_badge", userBadgeStr);
                            valueMap.put("limit", limit);
                            valueMap.put("next", next);
                            valueMap.put("offset", offset);
                            valueMap.put("previous", previous);
                            valueMap.put("total_count", total_count);
                            // The list key is added only for a non-empty list. picTypes is never
                            // null, so only its size decides the images key. With an empty
                            // "objects" array the map holds just the paging keys.
                            if (tBuddys != null && tBuddys.size() > 0)
                                valueMap.put("user_tbuddys_list", tBuddys);
                            if (picTypes != null && picTypes.size() > 0)
                                valueMap.put("user_tbuddy_images_list", picTypes);
                            if (dataResponseListener != null) {
                                dataResponseListener.dataResponseListener(status, message, valueMap);
                            }
                        } else {
                            // Both error keys are required. If one is missing, the JSONException
                            // reaches doFailureMessage and the listener gets code "5999" with the
                            // HTTP status instead of code 10000.
                            String errorCode = jsonObj.getString("error_code");
                            String error_message = jsonObj.getString("error_message");

                            if (dataResponseListener != null) {
                                dataResponseListener.errorResponse(new MiException(10000,
                                        errorCode, error_message));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    doFailureMessage(status, e.toString(), jsonObj, jsonArray);
                }

            }
        }.start();

    }

}
