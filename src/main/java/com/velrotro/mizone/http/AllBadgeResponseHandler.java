/*
 * Turns a successful badge-list response into a paged result for the DataResponseListener, or into
 * an error when the body lacks "meta". The paging fields from "meta" go into one string-keyed map,
 * together with the badges and first images that the base class helpers build from "objects". The
 * listener receives that map along with the HTTP status. A JSONException raised here goes through
 * doFailureMessage, so the listener then sees error code "5999" with the HTTP status as its
 * number.
 */
package com.velrotro.mizone.http;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appName : Mizone
 * describe : 获取所有徽章的信息,包括徽章列表，以及徽章图片
 */
public class AllBadgeResponseHandler extends BaseJsonResponseHandler {
    public AllBadgeResponseHandler(DataResponseListener dataResponseListener) {
        super(dataResponseListener);
    }

    /**
     * Parses a paged badge list and reports it to the listener. A missing key or malformed element
     * throws JSONException, which the listener gets as an error.
     */
    @Override
    protected void doAnalysisResponse(final int status, final JSONObject jsonObj,
            final JSONArray jsonArray, Object... objs) {
        // The base onSuccess passes no extra arguments, so objs is empty and message stays null on
        // that path.
        String message = null;
        ArrayList<Badge> badges = null;
        ArrayList<PictureType> picTypes = null;
        HashMap<String, Object> valueMap = new HashMap<String, Object>();
        try {
            String userBadgeStr = null;
            if (objs != null && objs.length > 0) {
                message = objs[0].toString();
                MLog.e("ReceiveData", objs[0].toString());
            }
            // With a null body no callback is made at all.
            if (jsonObj != null) {
                if (!jsonObj.isNull("meta")) {
                    String metaStr = jsonObj.getString("meta");
                    // The meta value is read as text and parsed again. All five paging fields must
                    // be present, or the whole response fails as a JSONException.
                    JSONObject meteJO = new JSONObject(metaStr);
                    String limit = meteJO.getString("limit");
                    String next = meteJO.getString("next");
                    String offset = meteJO.getString("offset");
                    String previous = meteJO.getString("previous");
                    String total_count = meteJO.getString("total_count");

                    JSONArray objects = jsonObj.getJSONArray("objects");
                    // 所有徽章列表
                    if (objects != null && objects.length() > 0) {
                        badges = new ArrayList<Badge>();
                        picTypes = new ArrayList<PictureType>();
                        for (int i = 0; i < objects.length(); i++) {
                            String jsonObjectStr = objects.getString(i);
                            JSONObject jsonObject = new JSONObject(jsonObjectStr);
                            Badge badge = getBadgeVO(jsonObject);
                            badges.add(badge);
                            // 添加徽章对应的图片
                            PictureType picType = getBadgeImage(jsonObject);
                            // getBadgeImage returns null for a badge with no "images" entry or an
                            // empty array, so badges and picTypes can differ in length and are not
                            // index-aligned.
                            if (picType != null)
                                picTypes.add(picType);
                        }
                    }

                    valueMap.put("user_rsp_badge", userBadgeStr);
                    valueMap.put("limit", limit);
                    valueMap.put("next", next);
                    valueMap.put("offset", offset);
                    valueMap.put("previous", previous);
                    valueMap.put("total_count", total_count);
                    // List keys are added only when the list is non-empty. An empty "objects"
                    // array gives a map with just the paging keys, so listeners must cope with the
                    // list keys being absent.
                    if (badges != null && badges.size() > 0)
                        valueMap.put("get_other_badges", badges);
                    if (picTypes != null && picTypes.size() > 0)
                        valueMap.put("badge_image", picTypes);
                    if (dataResponseListener != null) {
                        dataResponseListener.dataResponseListener(status, message, valueMap);
                    }
                } else {
                    // Both error keys are required. If either is missing, the JSONException goes
                    // to doFailureMessage instead of producing this MiException with code 10000.
                    String errorCode = jsonObj.getString("error_code");
                    String error_message = jsonObj.getString("error_message");

                    if (dataResponseListener != null) {
                        dataResponseListener.errorResponse(new MiException(10000, errorCode,
                                error_message));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            doFailureMessage(status, e.toString(), jsonObj, jsonArray);
        }

    }

}
