/*
 * Serves as a base Android activity that puts every subclass layout inside a shared frame with a
 * reward bar. All UI work goes through one Handler, keyed by the int message codes declared below.
 * Network callbacks for the user-info refresh and gift receipt parse server maps, save the user
 * through UserDao, and post messages back to that handler to redraw coins, show dialogs or dismiss
 * progress. The user is held in a static field shared by all instances, and owned and locked
 * tbuddy counts are parsed from bracketed strings into maps. Lifecycle callbacks pause or resume
 * sounds depending on screen state and whether the app is still in the foreground, and login is
 * offered through a popup that starts LoginActivity for a result.
 */
package com.velrotro.mizone.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.login.LoginActivity;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.ConnectionChangeReceiver;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.ErrorDialog;
import com.velrotro.mizone.view.MiTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the application's data-loader listener; it registers itself in onResume and clears
 * that in onPause, so only the resumed activity receives dataLoaderFinished.
 */
public class MiBaseActivity extends InstrumentedActivity implements MiApplication.MiDataLoaderListener {

    /**
     * Message codes handled by mainHandler; each show or dismiss method posts one of these so the
     * view work runs on the handler's thread.
     */
    public static final int SHOW_DIALOG = 666;
    public static final int DISMISS_DIALOG = 2;
    public static final int UPDATE_REWARD = 3;
    public static final int SHOW_ERROR_DIALOG = 777;
    public static final int DISMISS_ERROR_DIALOG = 787;
    public static final int DISS_SAMPLE_DIALOG = 665;

    /**
     * 200 is checked both as the result code in onActivityResult and as the response status in
     * GiftTbuddyListener.
     */
    public static final int Login_Success = 200;
    public static final int Login_Request_Code = 400;
    public static final String LOGIN_FOR_RESULT = "LoginForResult";
    public static final int RECEIVE_TBUDDY_SUCCESS = 4;
    public static final int RECEIVE_TBUDDY_FAIL = 5;
    public static final int DISS_PROGRESS_DIALOG = 667;

    /**
     * Selects which tip image showLoginDialog displays; any other value keeps the layout's own
     * image.
     */
    public static final int LOGIN_POSITON_Game = 1;
    public static final int LOGIN_POSITON_Scan = 2;
    public static final int LOGIN_POSITON_Store = 3;

    /**
     * Values of goldStatus; GOLD_ADD is set when a refresh returns more gold than before, which
     * makes UPDATE_REWARD play the coin sound.
     */
    public static final int GOLD_KEEP = 0;
    public static final int GOLD_ADD = 1;
    public int goldStatus;

    /**
     * True from onResume until the first music pause; onPause and onStop check screen and
     * foreground state only while it is set, so music pauses at most once per resume.
     */
    protected boolean isCheckScreen;
    private boolean screenOn;

    /**
     * Static, so every instance of this class and its subclasses sees the same user; it is
     * reloaded in onCreate and replaced after each user-info response.
     */
    protected static User currentUser = null;
    /**
     * Owned tbuddy counts keyed by service id, built by initHashMap.
     */
    protected HashMap<Integer, Integer> tbuddyNumMap;
    /**
     * Locked tbuddy counts keyed by service id, rebuilt from the application's stored string by
     * initLockTbuddyMap.
     */
    protected HashMap<Integer, Integer> lockTbuddyMap;
    public DBManager dbManager;
    protected HttpRequestManager httpRequestManager;
    protected MiApplication miApplication;

    private LinearLayout layout_content;
    private LinearLayout layout_reward;
    private View subContentLayout;
    private PopupWindow loginPopupWindow;
    private PopupWindow receivePopupWindow;
    private NumUtil numUtil;

    private ErrorDialog errorDialog;
    private DialogUtil sampleDialog;
    /**
     * Non-null exactly while registered, which lets registerConnectionChangeReceiver skip a second
     * registration or a second unregister.
     */
    private ConnectionChangeReceiver mNetworkStateReceiver;
    public static final int NET_WORK_UNAVALIABLE = 600;
    public static final int NET_WORK_CHANGE_CLOSED = 601;
    public static final int NET_WORK_CHANGE_ON = 602;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through super because this class overrides setContentView to place subclass layouts
        // in layout_content, which is not looked up until initView.
        super.setContentView(R.layout.base_layout);

        dbManager = DBManager.getInstance();
        httpRequestManager = HttpRequestManager.getInstanse();
        miApplication = (MiApplication) getApplication();
        currentUser = ((MiApplication) getApplication()).getCurrentUser(this);
        numUtil = new NumUtil();
        // A subclass must call super.onCreate before its own setContentView so that layout_content
        // is already found.
        initView();
    }

    private void initView() {
        layout_content = (LinearLayout) super.findViewById(R.id.layout_content);
        layout_reward = (LinearLayout) super.findViewById(R.id.layout_reward);

        // The reward bar starts hidden; setRewardVisible lets a subclass change that.
        layout_reward.setVisibility(View.GONE);
    }

    /**
     * Posts UPDATE_REWARD without touching goldStatus, so whether the coin sound plays depends on
     * the last user-info refresh.
     */
    public void updateUserCoin() {
        mainHandler.sendEmptyMessage(UPDATE_REWARD);
    }

    /**
     * 初始化tbuddy hashMap 键：serivceId 值：数量
     */
    protected HashMap<Integer, Integer> initHashMap() {
        // numInfo: [[100,1],[109,1]]

        if (null == currentUser) {
            // Without a current user there is nothing to parse, and callers get null rather than
            // an empty map.
            return null;
        }

        tbuddyNumMap = new HashMap<Integer, Integer>();

        UserDao userDao = UserDao.getInstance();
        // Counts come from the database row, not from currentUser, so they reflect the last
        // updateUserInfo write.
        User userInSql = userDao.findUserByUserId(currentUser.getUid());

        String tbuddyArrayString = userInSql.getTbuddyArray();
        Log.i("tbuddyArrayString", tbuddyArrayString + "");

        // The string has the form [[id,count],...]; e.g. "[[100,1],[109,1]]" loses its outer
        // brackets, and splitting on commas gives "[100", "1]", "[109", "1]".
        tbuddyArrayString = tbuddyArrayString.substring(1, tbuddyArrayString.length() - 1);

        String tbuddyServiceIdStr = "";
        String tbuddyCountStr = "";

        String[] tbuddyServiceIdStrs = tbuddyArrayString.split(",");

        // Even positions hold service ids with a leading bracket; stripping it builds "100,109,"
        // in the example.
        for (int j = 0; j < tbuddyServiceIdStrs.length; j++) {
            if (j % 2 == 0) {
                String string = tbuddyServiceIdStrs[j].replace("[", "");
                tbuddyServiceIdStr += string + ",";
            }
        }

        System.out.println(tbuddyServiceIdStr);

        // Odd positions hold counts with a trailing bracket, building "1,1,".
        for (int j = 0; j < tbuddyServiceIdStrs.length; j++) {
            if (j % 2 == 1) {
                String string = tbuddyServiceIdStrs[j].replace("]", "");
                tbuddyCountStr += string + ",";
            }
        }

        System.out.println(tbuddyCountStr);

        // split drops the trailing empty entry, so both arrays hold one element per pair; for "[]"
        // the id array is empty and the map stays empty.
        String[] tbuddyServiceIds = tbuddyServiceIdStr.split(",");
        String[] tbuddyNum = tbuddyCountStr.split(",");

        for (int i = 0; i < tbuddyServiceIds.length; i++) {
            // parseInt throws NumberFormatException on spaces or non-digits, so the stored string
            // must be written without spaces, as saveTbuddyMap does.
            int tbuddyServiceId = Integer.parseInt(tbuddyServiceIds[i]);
            int count = Integer.parseInt(tbuddyNum[i]);

            tbuddyNumMap.put(tbuddyServiceId, count);
        }
        return tbuddyNumMap;
    }

    /**
     * Parses the application's locked-tbuddy string with the same [[id,count],...] scheme as
     * initHashMap and replaces lockTbuddyMap on each call; the string must be present and
     * bracketed.
     */
    public void initLockTbuddyMap() {
        lockTbuddyMap = new HashMap<Integer, Integer>();
        String lockTBStr = miApplication.getUserLockedTB();
        lockTBStr = lockTBStr.substring(1, lockTBStr.length() - 1);
        String tbuddyServiceIdStr = "";
        String tbuddyCountStr = "";
        String[] tbuddyServiceIdStrs = lockTBStr.split(",");
        for (int j = 0; j < tbuddyServiceIdStrs.length; j++) {
            if (j % 2 == 0) {
                String string = tbuddyServiceIdStrs[j].replace("[", "");
                tbuddyServiceIdStr += string + ",";
            }
        }

        System.out.println(tbuddyServiceIdStr);

        for (int j = 0; j < tbuddyServiceIdStrs.length; j++) {
            if (j % 2 == 1) {
                String string = tbuddyServiceIdStrs[j].replace("]", "");
                tbuddyCountStr += string + ",";
            }
        }

        System.out.println(tbuddyCountStr);

        String[] tbuddyServiceIds = tbuddyServiceIdStr.split(",");
        String[] tbuddyNum = tbuddyCountStr.split(",");

        for (int i = 0; i < tbuddyServiceIds.length; i++) {
            int tbuddyServiceId = Integer.parseInt(tbuddyServiceIds[i]);
            int count = Integer.parseInt(tbuddyNum[i]);

            lockTbuddyMap.put(tbuddyServiceId, count);
        }
        Log.i("UserLockedTB", "lockTbuddyMap: " + lockTbuddyMap.toString());
    }

    /**
     * Returns 0 for a service id with no locked entry; initLockTbuddyMap must have run first so
     * that the map exists.
     */
    public int getLockTbuddy(int tbuddyServiceId) {
        int lockCount = 0;
        if (lockTbuddyMap.containsKey(tbuddyServiceId)) {
            lockCount = lockTbuddyMap.get(tbuddyServiceId);
        }
        return lockCount;
    }

    /**
     * Shown through the handler after a 300 ms delay, so it can be called from any thread; each
     * call creates a new ErrorDialog.
     */
    public void showErrorDialog(String errorMessage) {
        Message message = new Message();
        message.what = SHOW_ERROR_DIALOG;
        message.obj = errorMessage;
        mainHandler.sendMessageDelayed(message, 300);
    }

    public boolean isErrorDialog() {
        boolean isShow = false;
        if (errorDialog != null && errorDialog.isShowErrorPopupWindow()) {
            isShow = true;
        }
        return isShow;
    }

    /**
     * Sent without delay, so it runs before any show that is still waiting out its 300 ms.
     */
    public void dissErrorDialog() {
        Message message = new Message();
        message.what = DISMISS_ERROR_DIALOG;
        mainHandler.sendMessage(message);
    }

    /**
     * Each SHOW_DIALOG replaces sampleDialog with a new DialogUtil, so dissDialog can reach only
     * the latest one.
     */
    public void showSampleDialog(String content) {
        Message message = new Message();
        message.what = SHOW_DIALOG;
        message.obj = content;
        mainHandler.sendMessage(message);
    }

    public boolean isDialogShow() {
        boolean isShow = false;
        if (sampleDialog != null && sampleDialog.isShowNormalPopupWindow()) {
            isShow = true;
        }
        return isShow;
    }

    public void dissDialog() {
        Message message = new Message();
        message.what = DISS_SAMPLE_DIALOG;
        mainHandler.sendMessage(message);
    }

    /**
     * Created on the thread that builds the activity, the UI thread, so every case below runs
     * there.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case NET_WORK_UNAVALIABLE: {
                    netWorkUnavalibale();
                }
                    break;
                case NET_WORK_CHANGE_ON: {
                    netWorkChange(true);
                }
                    break;

                // The coin sound plays only when the last refresh raised gold; the reward bar is
                // then redrawn from currentUser's diamond and gold as strings.
                case UPDATE_REWARD:
                    if (goldStatus == GOLD_ADD) {
                        SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Get_Coin);
                    }
                    numUtil.getRewardView(MiBaseActivity.this, layout_reward, currentUser.getDiamond() + "",
                            currentUser.getGold() + "");
                    break;

                case SHOW_DIALOG: {
                    String content = (String) msg.obj;
                    sampleDialog = new DialogUtil(MiBaseActivity.this);
                    sampleDialog.showNormalPopupWindow(content);
                }
                    break;

                // Only a dialog that is still showing is dismissed; otherwise the reference is
                // kept.
                case DISS_SAMPLE_DIALOG:
                    if (sampleDialog != null && sampleDialog.isShowNormalPopupWindow()) {
                        sampleDialog.dismissNormalPopupWindow();
                        sampleDialog = null;
                    }
                    break;

                case SHOW_ERROR_DIALOG: {
                    String errorString = (String) msg.obj;
                    errorDialog = new ErrorDialog(MiBaseActivity.this);
                    errorDialog.showPopupWindow(errorString);
                }
                    break;

                case DISMISS_ERROR_DIALOG:
                    if (errorDialog != null) {
                        errorDialog.dismissErrorPopupWindow();
                        errorDialog = null;
                    }
                    break;

                // Delegates to dismissProgressDialog, which posts DISS_PROGRESS_DIALOG 200 ms
                // later, so network responses close the progress dialog after that delay.
                case DISMISS_DIALOG:
                    dismissProgressDialog();
                    break;

                case DISS_PROGRESS_DIALOG:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;

                // arg1 carries the received tbuddy service id from GiftTbuddyListener.
                case RECEIVE_TBUDDY_SUCCESS: {
                    int tbuddyServiceId = msg.arg1;
                    showReceiveTbuddyDialog(tbuddyServiceId, true);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Handles the response to refreashUserInfo: it first queues the progress-dialog dismissal,
     * then rebuilds currentUser from the first result map, saves it and posts UPDATE_REWARD.
     */
    private DataResponseListener detailListener = new BaseDataResponseListener() {

        @Override
        public void dataResponseListener(int status, String msg, Object... results) {
            Message mMessage = new Message();
            mMessage.what = DISMISS_DIALOG;
            mainHandler.sendMessage(mMessage);

            // Gold before the refresh, or 0 with no user, compared at the end to set goldStatus.
            int lastGoldCount = 0;
            if (currentUser != null) {
                lastGoldCount = currentUser.getGold();
            }

            if (results.length > 0) {
                String uid = ShareManager.getInstance(getApplicationContext()).getCurrentUid();

                Map<String, String> map = (Map<String, String>) results[0];
                String current_coin = map.get("coin");
                String score = map.get("score");
                String id = map.get("id");
                String currentDiamond = map.get("diamond");
                String badgeArray = map.get("user_rsp_badge");
                String tbuddyString = map.get("user_tbuddy_str");
                String last_name = map.get("last_name");
                String followed = map.get("weibo_followed");
                String weixin_followed = map.get("weixin_followed");
                String userLockedTbuddy = map.get("locked_tbuddies");
                String balance_stage = map.get("balance_stage");

                // Locked tbuddies are stored on the application and reparsed at once, so
                // getLockTbuddy reflects this response.
                miApplication.setUserLockedTB(userLockedTbuddy);
                Log.i("UserLockedTB", "lockedTbuddyString: " + userLockedTbuddy);
                initLockTbuddyMap();
                // A stage of 0 is stored as 1; other values, such as "3", are kept as they are.
                if (balance_stage != null && !TextUtils.isEmpty(balance_stage)) {
                    miApplication.setBalance_stage(Integer.valueOf(balance_stage));
                    if (miApplication.getBalance_stage() == 0) {
                        miApplication.setBalance_stage(1);
                    }
                }

                // Boolean.valueOf is true only for "true" in any letter case, and the flag is
                // stored as 1 or 0; a missing field counts as 0.
                boolean followedRes = false;
                if (followed != null) {
                    followedRes = Boolean.valueOf(followed);
                }
                int follow = 0;
                if (followedRes) {
                    follow = 1;
                }

                boolean followedWeixin = false;
                if (weixin_followed != null) {
                    followedWeixin = Boolean.valueOf(weixin_followed);
                }
                int follow_weixin = 0;
                if (followedWeixin) {
                    follow_weixin = 1;
                }

                // The row is looked up by uid; a new User is built when none exists, otherwise the
                // stored one is updated in place.
                currentUser = dbManager.findUserByUId(uid);
                if (currentUser == null) {
                    currentUser = new User();

                    // Negative counts are clamped to 0, e.g. "-5" becomes 0; coin and diamond must
                    // be numeric strings, as Integer.valueOf throws otherwise.
                    int coinCount = Integer.valueOf(current_coin);
                    if (coinCount < 0) {
                        coinCount = 0;
                    }

                    int diamond = Integer.valueOf(currentDiamond);
                    if (diamond < 0) {
                        diamond = 0;
                    }

                    currentUser.setGold(coinCount);
                    // A new user starts with score 0 instead of the server's score.
                    currentUser.setTotalScore(0.0f);
                    currentUser.setUid(uid);
                    currentUser.setDiamond(diamond);
                    currentUser.setBadgeArray(badgeArray);
                    currentUser.setTbuddyArray(tbuddyString);
                    Log.i("tbuddyStringsss", tbuddyString + "");
                    currentUser.setUserName(last_name);
                    currentUser.setFollowSina(follow);
                    currentUser.setFollowWeiXin(follow_weixin);
                } else {

                    int coinCount = Integer.valueOf(current_coin);
                    if (coinCount < 0) {
                        coinCount = 0;
                    }

                    int diamond = Integer.valueOf(currentDiamond);
                    if (diamond < 0) {
                        diamond = 0;
                    }

                    currentUser.setUid(uid);
                    currentUser.setGold(coinCount);
                    currentUser.setFollowSina(follow);
                    // For an existing user, score must parse as a float.
                    currentUser.setTotalScore(Float.valueOf(score));
                    currentUser.setDiamond(diamond);
                    currentUser.setBadgeArray(badgeArray);
                    currentUser.setTbuddyArray(tbuddyString);
                    currentUser.setUserName(last_name);
                    currentUser.setFollowWeiXin(follow_weixin);
                }
                // Saved before the gold comparison; updateUserInfo inserts or updates by uid.
                updateUserInfo(currentUser);
                Log.i("ReceiveData", "balanceStage: " + balance_stage + " " + currentUser.toString());
                // E.g. 50 gold before and 80 now gives GOLD_ADD, so the redraw plays the coin
                // sound; equal or lower gold gives GOLD_KEEP.
                if (lastGoldCount < currentUser.getGold()) {
                    goldStatus = GOLD_ADD;
                } else {
                    goldStatus = GOLD_KEEP;
                }
                Message rewardMessage = new Message();
                rewardMessage.what = MiBaseActivity.UPDATE_REWARD;
                mainHandler.sendMessage(rewardMessage);
            }
        }

        @Override
        public void errorResponse(MiException e) {
            // On failure only the progress dialog is dismissed; currentUser and the reward bar
            // stay as they were.
            super.errorResponse(e);
            Message mMessage = new Message();
            mMessage.what = DISMISS_DIALOG;
            mainHandler.sendMessage(mMessage);
        }

    };

    /**
     * Uses the stored token; the response arrives in detailListener.
     */
    public void refreashUserInfo() {
        String token = ShareManager.getInstance(this).getCurrentToken();
        HttpRequestManager.getInstanse().getUserInfo(token, detailListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and placed in layout_content, replacing earlier content, so
        // the shared frame and reward bar stay around it.
        subContentLayout = getLayoutInflater().inflate(layoutResID, null);
        layout_content.removeAllViews();
        layout_content.addView(subContentLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    protected void afterGetGiveCode(String qrString) {
        // Removes a fixed URL prefix from the scanned text to leave the gift code; text without
        // that prefix is sent unchanged as the code.
        String giftCode = qrString.replace("http://app.example/tbuddy/gift/?gift_code=", "");
        String token = ShareManager.getInstance(this).getCurrentToken();

        HttpRequestManager.getInstanse().receiveTbuddy(token, giftCode, new GiftTbuddyListener());
    }

    /**
     * On status 200 with a result map, posts the received tbuddy id for the success popup, then
     * refreshes user info so counts and coins update.
     */
    public class GiftTbuddyListener extends BaseDataResponseListener {
        @Override
        public void dataResponseListener(int status, String msg, Object... results) {
            if (status == Login_Success && results.length > 0) {
                Map<String, String> map = (Map<String, String>) results[0];
                String giftCode = map.get("gift_code");
                String tbuddy = map.get("tbuddy");
                Log.i("ReceiveData", "activity: token " + " uid: " + " giftCode: " + giftCode + " tbuddy: "
                        + tbuddy);
                // tbuddy must be a numeric service id; parseInt throws otherwise.
                int receivedTbuddyId = Integer.parseInt(tbuddy);
                Message mMessage = new Message();
                mMessage.what = RECEIVE_TBUDDY_SUCCESS;
                mMessage.arg1 = receivedTbuddyId;
                mainHandler.sendMessage(mMessage);
                refreashUserInfo();
            }
        }

        @Override
        public void errorResponse(MiException e) {
            super.errorResponse(e);
            // The application turns the error code into text, which is shown after the usual 300
            // ms delay.
            String errorMessage = miApplication.getErrorMessage(e.getErrorCode());
            showErrorDialog(errorMessage);
        }
    }

    /**
     * Builds a full-screen focusable popup; on success it shows the success title and adds the
     * tbuddy name looked up by service id, on failure only the failure title.
     */
    private void showReceiveTbuddyDialog(int tbuddyServiceId, boolean isSuccess) {
        RelativeLayout popwindow_layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.popwindow_receive, null);
        Button btn_receive_close = (Button) popwindow_layout.findViewById(R.id.btn_receive_close);
        LinearLayout layout_tbuddy_name = (LinearLayout) popwindow_layout.findViewById(R.id.layout_tbuddy_name);
        ImageView iv_dialog_title = (ImageView) popwindow_layout.findViewById(R.id.iv_dialog_title);
        if (isSuccess) {
            iv_dialog_title.setImageResource(R.drawable.square_font_get_success);
            // The service id must exist in the database, since the name is read from the returned
            // TBuddy.
            TBuddy tBuddy = dbManager.findTbuddyByServiceId(tbuddyServiceId);
            String str_name = tBuddy.getName();

            MiTextView tbuddyNameView = new MiTextView(MiBaseActivity.this);
            tbuddyNameView.setText(str_name);
            tbuddyNameView.setTextSize(16);
            tbuddyNameView.setTextColor(getResources().getColor(R.color.white), Color.BLACK);
            layout_tbuddy_name.addView(tbuddyNameView);

        } else {
            iv_dialog_title.setImageResource(R.drawable.square_font_get_failure);
        }

        btn_receive_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                receivePopupWindow.dismiss();

            }
        });

        // Each call replaces the field with a new popup, so the close button dismisses the most
        // recent one.
        receivePopupWindow = new PopupWindow(popwindow_layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        View parentView = getWindow().findViewById(android.R.id.content);
        if (receivePopupWindow != null && receivePopupWindow.isShowing()) {

        } else {
            // 设置弹出窗口需要空刷事件
            receivePopupWindow.setFocusable(true);
            receivePopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
        }
    }

    protected void setRewardVisible(int visibility) {
        layout_reward.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Music resumes and isCheckScreen is set before the handler is passed to
        // HttpRequestManager and the reward bar is redrawn from the static user.
        doAfterOnResume();
        HttpRequestManager.getInstanse().setBaseHandler(mainHandler);
        if(currentUser!=null){
            numUtil.getRewardView(this, layout_reward, currentUser.getDiamond() + "", currentUser.getGold() + "");
        }
        
        MiApplication miApplication = (MiApplication) getApplication();
        // Registered only while resumed; onPause clears it.
        miApplication.setDataLoaderListener(this);
    }

    protected void doAfterOnResume() {
        Log.i("ActivityStatus", "on resume : " + isCheckScreen);
        SoundEffectManager.getInstance().resumeAllMusic();
        isCheckScreen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.i("ActivityStatus", "on pause : " + isCheckScreen);
        // Only the first pause after a resume runs the screen check.
        if (isCheckScreen) {
            startScreenCheck();
        }
        MiApplication miApplication = (MiApplication) getApplication();
        miApplication.setDataLoaderListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("ActivityStatus", "on onstop : " + isCheckScreen);
        if (isCheckScreen) {
            // Pauses music once the app has left the foreground, e.g. after the home key; moving
            // to another activity of the app keeps it playing, since this package's process is
            // still foreground.
            if (!isAppOnForeground()) {
                doAfterUserUnDo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);
    }

    /**
     * 程序是否在前台运行
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.contains(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void startScreenCheck() {

        // isScreenOn returns PowerManager.isScreenOn. So music pauses at once only when the
        // screen is off. With the screen on, the decision waits until onStop checks whether the
        // app is still in the foreground.
        screenOn = isScreenOn(getApplication());
        if (!screenOn) {
            doAfterUserUnDo();
        }
    }

    protected void doAfterUserUnDo() {
        // Clearing the flag keeps onPause and onStop from pausing again until the next onResume.
        isCheckScreen = false;
        SoundEffectManager.getInstance().pauseAllMusic();
    }

    /**
     * 判断屏幕是否亮着
     */
    private boolean isScreenOn(Context context) {

        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);

        return pm.isScreenOn();
    }

    /**
     * Empty here; protected so a subclass can add button sound behaviour.
     */
    protected void playButtonSoundEffect(int effectCode) {

    }

    protected void cancleButtonSoundEffect(int effectCode) {

    }

    /**
     * Does nothing when the music setting is off; otherwise swaps between app background music and
     * game music and records which one is active.
     */
    public void changeBackgroundMusic(boolean isGame) {
        boolean isMusicOn = ShareManager.getInstance(this).getMusicStatus();
        if (isMusicOn) {
            if (isGame) {
                SoundEffectManager.getInstance().stopAppBackgroundMusic();
                SoundEffectManager.getInstance().setAppBackGround(false);
                SoundEffectManager.getInstance().playDrinkGameMusic();
            } else {
                SoundEffectManager.getInstance().playAppBackgroundMusic();
                SoundEffectManager.getInstance().setAppBackGround(true);
                SoundEffectManager.getInstance().stopDrinkGameMusic();
            }

        }
    }

    /**
     * Registers once when asked and unregisters only if registered, so repeated calls with the
     * same flag do nothing; the receiver gets mainHandler, whose cases handle NET_WORK_UNAVALIABLE
     * and NET_WORK_CHANGE_ON.
     */
    public void registerConnectionChangeReceiver(boolean registerAble) {
        if (mNetworkStateReceiver == null && registerAble) {
            mNetworkStateReceiver = new ConnectionChangeReceiver(mainHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mNetworkStateReceiver, filter);
        } else if (mNetworkStateReceiver != null && !registerAble) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Empty here; the handler calls it with true.
     */
    protected void netWorkChange(boolean on) {

    }

    protected void netWorkUnavalibale() {
        // Shows a fixed short toast when the handler gets NET_WORK_UNAVALIABLE.
        toast("网络不可用");
    }

    public void toast(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    private ProgressDialog progressDialog = null;

    /**
     * Only one progress dialog exists at a time; while it is present, later calls are ignored and
     * its message is not changed.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    protected boolean isProcessDialogShow() {
        boolean isShow = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            isShow = true;
        }
        return isShow;
    }

    protected void dismissProgressDialog() {
        // Dismissal waits 200 ms. The reference is cleared even if the user has cancelled the
        // dialog by then.
        mainHandler.sendEmptyMessageDelayed(DISS_PROGRESS_DIALOG, 200);
    }

    /**
     * Only logs the task result and the application's badge and tbuddy read flags.
     */
    @Override
    public void dataLoaderFinished(int taskResult) {
        MiApplication miApplication = (MiApplication) getApplication();
        Log.i("ReadFinisd", "type: " + taskResult + " isFinishedReadBadges: " + miApplication.isFinishedReadBadges()
                + " isFinishReadTBuddy: " + miApplication.isFinishReadTBuddy());
    }

    /**
     * Inverse of initHashMap: e.g. {100=1, 109=1} becomes "[[100,1],[109,1]]", with pairs in the
     * map's iteration order, and an empty map gives "[]"; the result is set on currentUser and
     * saved.
     */
    public void saveTbuddyMap(HashMap<Integer, Integer> tbuddyMap) {
        // numInfo: [[100,1],[109,1]]
        String numInfo = "[";

        Object[] tbuddyIds = tbuddyMap.keySet().toArray();
        for (int i = 0; i < tbuddyIds.length; i++) {
            if (tbuddyIds[i] == null) {
                continue;
            }
            String tempNum = "[";
            tempNum += tbuddyIds[i] + "," + tbuddyMap.get(tbuddyIds[i]) + "]";
            if (i == tbuddyIds.length - 1) {
                numInfo = numInfo + tempNum;
            } else {
                numInfo = numInfo + tempNum + ",";
            }

        }
        numInfo += "]";
        currentUser.setTbuddyArray(numInfo);
        updateUserInfo(currentUser);
    }

    /**
     * Insert or update keyed on uid: a user with no row is added and gets the returned index as
     * its id, and a null user is ignored.
     */
    protected void updateUserInfo(User user) {
        if (user == null) {
          return;
        } else {
           UserDao userDao = UserDao.getInstance();
           User savedUser =userDao.findUserByUserId(user.getUid());
           if(savedUser == null){
           int index =userDao.add(user);
           user.setId(index);
           }else{
           userDao.update(user);
           }
        }    
        Log.i("USERINFO", user.toString());
    }

    protected void updateUserInfoError(MiException e) {

    }

    /**
     * Each call builds a new popup and overwrites loginPopupWindow; confirming starts
     * LoginActivity for a result with request code 400 and the LoginForResult flag, then closes
     * the popup.
     */
    protected void showLoginDialog(int loginPosition) {
        View layout = LayoutInflater.from(this).inflate(R.layout.popwindow_login, null);
        ImageButton ibt_confirm = (ImageButton) layout.findViewById(R.id.ibt_confirm);
        ImageButton ibt_cancel = (ImageButton) layout.findViewById(R.id.ibt_cancel);
        ImageView img_login_tip = (ImageView) layout.findViewById(R.id.img_login_tip);

        ibt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MiBaseActivity.this, LoginActivity.class);
                intent.putExtra(LOGIN_FOR_RESULT, true);
                startActivityForResult(intent, Login_Request_Code);
                dissmissLoginDialog();
            }
        });

        ibt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dissmissLoginDialog();
            }
        });

        switch (loginPosition) {
            case LOGIN_POSITON_Game:
                img_login_tip.setImageResource(R.drawable.game_font_sign_login);
                break;
            case LOGIN_POSITON_Scan:
                img_login_tip.setImageResource(R.drawable.scan_font_successfully_scanned);
                break;
            case LOGIN_POSITON_Store:
                img_login_tip.setImageResource(R.drawable.square_font_getmore);
                break;
            default:
                break;
        }

        loginPopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        View parentView = getWindow().findViewById(android.R.id.content);
        loginPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

    }

    public boolean isLoginDialogShowing() {
        boolean isShow = false;
        if (loginPopupWindow != null && loginPopupWindow.isShowing()) {
            isShow = true;
        }
        return isShow;
    }

    protected void onDissLoginDialog() {

    }

    /**
     * The onDissLoginDialog hook runs only when a showing popup was actually closed.
     */
    protected void dissmissLoginDialog() {
        if (loginPopupWindow != null && loginPopupWindow.isShowing()) {
            loginPopupWindow.dismiss();
            loginPopupWindow = null;
            onDissLoginDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MiApplication miApplication = (MiApplication) getApplication();
        User user = miApplication.getCurrentUser(this);
        boolean isLogin = false;
        if (resultCode == Login_Success) {
            isLogin = true;
        }

        onReLogin(isLogin, user);
    }

    protected void onReLogin(boolean isLogin, User user) {

    }

}
