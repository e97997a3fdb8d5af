/*
 * Base response handler for the app's JSON requests, built on the async HTTP library's
 * JsonHttpResponseHandler. A successful JSONObject response is logged and handed to
 * doAnalysisResponse, which subclasses override to build a result map for the shared
 * DataResponseListener. Failures are funnelled into doFailureMessage, which wraps them in a
 * MiException with error code "5999". The class also holds helpers that turn badge and T-Buddy
 * JSON objects into model objects and picture records, classifying each picture by its file name.
 * The listener field is the state shared with subclasses and can be replaced through its setter.
 */
package com.velrotro.mizone.http;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.TBuddy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * appName : Mizone
 * describe : json返回处理基类,目前只支持JSONObject方式
 */
public class BaseJsonResponseHandler extends JsonHttpResponseHandler {
    public String Tag = "MIRequestManager";
    public static final String KEY_BADGE = "badge";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String APPKEY = "appkey";
    public static final String IMEI = "imei";
    /**
     * Each shown callback checks this for null first, so a handler without a listener parses the
     * response but reports nothing.
     */
    protected DataResponseListener dataResponseListener;

    public static final String Response_Key_ERROR_CODE = "error_code";
    public static final String Response_Key_ERROR_MESSAGE = "error_message";

    /**
     * Separators used to cut the trailing index out of a png name such as "tb_3.png".
     */
    private final static String SPLIT_ONE = "_";
    private final static String SPLIT_TWO = ".";

    public BaseJsonResponseHandler(DataResponseListener dataResponseListener) {
        this.dataResponseListener = dataResponseListener;
    }

    @Override
    protected Object parseResponse(String responseBody) throws JSONException {
        return super.parseResponse(responseBody);
    }

    @Override
    protected void handleSuccessJsonMessage(int responseErrorCode, Object jsonResponse) {
        super.handleSuccessJsonMessage(responseErrorCode, jsonResponse);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    protected void sendSuccessMessage(int responseCode, String responseBody) {
        super.sendSuccessMessage(responseCode, responseBody);
    }

    /**
     * Transport-level failures are reported as 400 with error code "5999". Super is not called: it
     * would hand a JSON body to onFailure, which reports the same failure a second time.
     */
    @Override
    protected void handleFailureMessage(Throwable error, String responseBody) {
        Log.i(Tag, "handle failure   json: " + error.toString());
        doFailureMessage(400, error.toString(), null, null);
    }

    @Override
    public void onFailure(Throwable error, JSONArray errorResponse) {
        super.onFailure(error, errorResponse);
    }

    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
        super.onFailure(e, errorResponse);
        Log.i(Tag, "on failure " + e.getMessage() + " json: " + errorResponse);
        // The listener always gets 400 on this path, whatever status the server sent, because this
        // overload does not receive the status.
        doFailureMessage(400, e.getMessage(), errorResponse, null);
    }

    @Override
    public void onSuccess(int statusCode, JSONArray response) {
        super.onSuccess(statusCode, response);
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        // In this class only JSONObject bodies reach doAnalysisResponse; the JSONArray overloads
        // just defer to super.
        super.onSuccess(statusCode, response);
        Log.i(Tag, "on success  " + statusCode + " json: " + response.toString());
        // No extra arguments are passed, so objs arrives empty and jsonArray is null on this path.
        doAnalysisResponse(statusCode, response, null);
    }

    @Override
    public void onSuccess(JSONArray response) {
        super.onSuccess(response);
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
    }

    /**
     * Empty hook that subclasses override to parse the body and call the listener. If it is not
     * overridden, a success response is only logged.
     */
    protected void doAnalysisResponse(final int status, final JSONObject jsonObj,
            final JSONArray jsonArray, Object... objs) { // Object... 传递任意参数
    }

    /**
     * Every failure is reported with error code "5999". The number is the status given by the
     * caller: 400 from the failure callbacks, or the response status from subclass parse errors.
     * Network exception text such as "java.net.SocketTimeoutException: timeout" is replaced by
     * "5999" as the message too. Other text, such as a JSONException description, is passed
     * through unchanged.
     */
    protected void doFailureMessage(int responseErrorCode, String message, JSONObject jsonObj,
            JSONArray jsonArray) {
        if (message != null && message.contains("java.net"))
            message = "5999";
        if (dataResponseListener != null) {
            dataResponseListener.errorResponse(new MiException(responseErrorCode, "5999", message));
        }
    }

    public DataResponseListener getDataResponseListener() {
        return dataResponseListener;
    }

    public void setDataResponseListener(DataResponseListener dataResponseListener) {
        this.dataResponseListener = dataResponseListener;
    }

    // 公共方法

    /**
     * JSON转成徽章
     * 
     * @param badgeJson JSONObject
     * @return Badge
     */
    protected Badge getBadgeVO(JSONObject badgeJson) {
        Badge badge = new Badge();
        try {
            // All six keys are read before any setter runs, so a single missing key leaves the
            // Badge with no field set. That exception is only printed, and the caller gets a blank
            // Badge rather than an error. The value of resource_uri is discarded, but its absence
            // still stops the copy. Non-numeric id or type text makes Integer.valueOf throw
            // NumberFormatException, which is not caught here.
            String uBgId = badgeJson.getString("id");
            String type = badgeJson.getString("type");
            String remark = badgeJson.getString("remark");
            String name = badgeJson.getString("name");
            badgeJson.getString("resource_uri");
            String updated_at = badgeJson.getString("updated_at");

            badge.setName(name);
            badge.setRemark(remark);
            badge.setServiceId(Integer.valueOf(uBgId));
            badge.setType(Integer.valueOf(type));
            badge.setBadgeTime(updated_at);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return badge;
    }

    /**
     * JSON转成徽章图片
     * 
     * @param badgeJson JSONObject
     * @return 徽章图片,没有图片时为null
     */

    protected PictureType getBadgeImage(JSONObject badgeJson) {
        // Stays null when "images" is missing, is not an array or is empty; callers treat null as
        // "no picture".
        PictureType picType = null;
        try {
            String uBgId = badgeJson.getString("id");
            JSONArray jsonArray = badgeJson.getJSONArray("images");
            if (jsonArray != null && jsonArray.length() > 0) {
                String path = jsonArray.getString(0);
                // 每个徽章只取第一张图片
                if (path != null) {
                    picType = new PictureType();
                    // The picture links back to its badge through the numeric id. Type 1 marks a
                    // badge picture, distinct from the T-Buddy types 11 to 15 returned by
                    // getTbuddyPicType.
                    picType.setDetailId(Integer.parseInt(uBgId));
                    picType.setType(1);
                    picType.setDownLoadPath(path);
                    String pictureName = getPictureName(path);
                    if (pictureName != null && !"".equals(picType))
                        picType.setPicName(pictureName);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picType;
    }

    /**
     * 截取图片名字
     * 
     * @param downUrl 图片URL
     * @return 图片名字
     */
    public String getPictureName(String downUrl) {
        // Keeps the text after the last "/", so a path ending in "/media/sys/tb_1.png" gives
        // "tb_1.png". split drops trailing empty strings, so "a/b/" gives "b", and a path without
        // "/" is returned whole.
        String[] split = downUrl.split("/");
        return split[split.length - 1];
    }

    /**
     * JSON转成TBuddy
     * 
     * @param tbuddyJson JSONObject
     * @return TBuddy
     */
    protected TBuddy getTBuddyVO(JSONObject tbuddyJson) {
        TBuddy tBuddy = new TBuddy();
        try {
            // Follows the same all-or-nothing pattern as getBadgeVO: every key, including "taste"
            // and "group", must be present before any field is set. "taste" becomes the TBuddy
            // type.
            String tbuddyId = tbuddyJson.getString("id");
            String group = tbuddyJson.getString("group");
            String remark = tbuddyJson.getString("remark");
            String name = tbuddyJson.getString("name");
            String type = tbuddyJson.getString("taste");
            tbuddyJson.getString("resource_uri");
            String updated_at = tbuddyJson.getString("updated_at");

            tBuddy.setName(name);
            tBuddy.setRemark(remark);
            tBuddy.setServiceId(Integer.valueOf(tbuddyId));
            tBuddy.setType(Integer.valueOf(type));
            tBuddy.setTbuddygGroup(Integer.valueOf(group));
            tBuddy.setTbuddyTime(updated_at);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tBuddy;
    }

    /**
     * JSON转成Tbuddy图片
     * 
     * @param tbuddyJson JSONObject
     * @return Tbuddy图片列表
     */
    protected ArrayList<PictureType> getTBuddyImages(JSONObject tbuddyJson) {
        // Returns an empty list, never null, when "id" or "images" is missing or the array is
        // empty, so callers can store the result directly.
        ArrayList<PictureType> picTypes = new ArrayList<PictureType>();
        try {
            String tbuddyId = tbuddyJson.getString("id");
            JSONArray jsonArray = tbuddyJson.getJSONArray("images");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String path = jsonArray.getString(i);
                    // 每个T-Buddy可有多张图片
                    if (path != null) {
                        PictureType picType = new PictureType();
                        picType.setDetailId(Integer.parseInt(tbuddyId));
                        picType.setDownLoadPath(path);
                        String pictureName = getPictureName(path);
                        if (pictureName != null && !"".equals(picType)) {
                            picType.setPicName(pictureName);
                            picType.setType(getTbuddyPicType(pictureName));
                            // png图片名以"_序号.png"结尾,取出序号
                            if (picType.getType() == 11) {
                                try {
                                    String picName = picType.getPicName();
                                    int location = picName.lastIndexOf(SPLIT_ONE);
                                    String subStr = picName.substring(location + 1, picName.length());
                                    int lastIndexOf = subStr.lastIndexOf(SPLIT_TWO);
                                    String subSequence = subStr.substring(0, lastIndexOf);
                                    int picIndex = Integer.parseInt(subSequence);
                                    picType.setNumber(picIndex);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        picTypes.add(picType);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picTypes;
    }

    /**
     * Appends one T-Buddy picture built from a fixed path and classified as in getTBuddyImages,
     * but without index extraction. The fixed name contains "store_tb", so its type is 15.
     */
    public void testData(String uBgId, ArrayList<PictureType> picTypes) {
        String path = "http://cdn.example/media/sys/tb_store_tb_1.png";
        PictureType picType = new PictureType();
        picType.setDetailId(Integer.parseInt(uBgId));
        picType.setDownLoadPath(path);
        String pictureName = getPictureName(path);
        if (pictureName != null && !"".equals(picType)) {
            picType.setPicName(pictureName);
            picType.setType(getTbuddyPicType(pictureName));
        }
        picTypes.add(picType);
    }

    /**
     * 根据图片名字，判断图片类型
     * 
     * @param name 图片名字
     * @return Tbuddy图片类型
     */
    public int getTbuddyPicType(String name) {
        // Checks run in order and the first match wins. A thumbnail png such as "tb_1_thum.png" is
        // 14, not 11, and "tb_font.png" is 12. Only names that match none of the patterns get -1.
        // Matching is case-sensitive except for the png and gif extensions.
        int result = -1;
        if (name.contains("thum")) { // 最小的图
            result = 14;
        } else if (name.contains("store_tb")) { // store_tb的图
            result = 15;
        } else if (name.contains("_font")) { // _font
            result = 12;
        } else if (name.contains(".png") || name.contains(".PNG")) { // png
            result = 11;
        } else if (name.contains(".gif") || name.contains(".GIF")) { // gif
            result = 13;
        }

        return result;
    }
}
