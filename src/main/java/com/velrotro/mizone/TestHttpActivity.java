/*
 * A debug screen that builds rows of buttons in code and maps each button, through its numeric
 * view id, to one call on the application's HttpRequestManager, on the RecordUtil recorder or on
 * SoundRecognizeUtil. Register and login responses go to a shared RegisterLoginReceive, which
 * stores the returned token and uid in activity fields that later request methods read. Until such
 * a response arrives, token and uid are null and are sent or logged as null. Each request gets its
 * own listener inner class. On status 200 with at least one object, the listener casts objects[0]
 * to a String-keyed map and logs selected fields. Game rank paging keeps its position in rankIndex
 * between taps.
 */
package com.velrotro.mizone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.GameRankResponseHandler;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.HttpDownloader;
import com.velrotro.mizone.util.RecordUtil;
import com.velrotro.mizone.util.SoundRecognizeUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The activity is its own click listener, so every button built in initUI routes to the one switch
 * in onClick. Adding a button means choosing an id that no other button uses and adding a case
 * with that same number.
 */
public class TestHttpActivity extends MiBaseActivity implements View.OnClickListener {
    private LinearLayout layout;
    private MiApplication application;
    private HttpRequestManager httpRequestManager;
    private RegisterLoginReceive registerLoginReceive;
    /**
     * Suffix used by testRegisterUser to build a fresh account name. It starts at 5 and rises by
     * one per register tap, so taps produce accounts numbered 5, 6, 7 and so on. It starts again
     * at 5 whenever the activity is recreated.
     */
    private int index = 5;
    /**
     * Paging index for the game rank request. It is kept as a String because getGameRank takes it
     * as a String, and GameRankListener overwrites it with the index of the first returned entry.
     */
    private String rankIndex = "4";
    /**
     * Session values written only by RegisterLoginReceive on a successful register or login. They
     * are read by the other listeners' logs and, for token, by most request methods.
     */
    private String uid;
    private String token;

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btn10;
    private Button btn11;
    private Button btn12;
    private Button btn13;
    private Button btn14;
    private Button btn15;
    private Button btn16;
    private Button btn17;
    private Button btn18;
    private Button btn19;
    private Button btn20;
    private Button btn21;
    private Button btn22;
    private Button btn23;

    private Button btn24;
    private Button btn25;
    private Button btn26;

    private Button btn30;
    private Button btn31;

    /**
     * Used only by testDownGif, which calls it from a background thread.
     */
    private HttpDownloader httpDownloader;
    /**
     * Holds the invite code that testInputInviteCode sends. The field is read at click time, so
     * editing the text changes the next request.
     */
    private EditText inviteCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before findViewById, and layout must be set before initUI, which
        // adds every row to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_http_test);
        layout = (LinearLayout) findViewById(R.id.test_linea_layout);
        layout.setBackgroundColor(Color.WHITE);
        application = (MiApplication) getApplication();
        // The request manager comes from the application object, so all requests made here go
        // through the application's shared instance.
        httpRequestManager = application.getHttpRequestManager();
        httpDownloader = new HttpDownloader();
        initUI();
        // registerLoginReceive is created after the buttons exist. This order is harmless because
        // it is first read by a click, and no click can arrive before onCreate returns.
        initListener();

        initRecord();

        initSoundRecord();
    }

    private void initSoundRecord() {
        // Registers a callback that shows each recognition result as a short Toast. Recognition
        // itself is started, stopped and cleared only by the buttons with ids 24, 25 and 26.
        SoundRecognizeUtil.getInstance().init(this, new SoundRecognizeUtil.RecognitionResultListener() {

            @Override
            public void onRecognitionResult(String result) {
                Toast.makeText(TestHttpActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initRecord() {
        // Passes the application context rather than the activity to the recorder singleton.
        // Recording and playback are driven by the buttons with ids 14 to 17.
        RecordUtil.getInstance().init(getApplicationContext());
    }

    private void initListener() {
        // One instance serves both register and login, so whichever response comes last sets token
        // and uid.
        registerLoginReceive = new RegisterLoginReceive();
    }

    /**
     * A non-static inner class, so it can write the activity's token and uid fields directly.
     * Later requests pick up these values because they read the fields at call time.
     */
    public class RegisterLoginReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            // A non-200 status or an empty result leaves the previous token and uid untouched. A
            // failed login therefore keeps any earlier session.
            if (status == 200 && objects.length > 0) {
                Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                token = (String) valueMap.get("token");
                uid = (String) valueMap.get("uid");
                String userBadge = (String) valueMap.get("user_rsp_badge");
                Badge otherBadge = (Badge) valueMap.get("get_other_badges");
                // The badge line is logged only when the response carried a user badge string.
                if (userBadge != null) {
                    Log.i("ReceiveData", "userBadge:  " + userBadge + " otherBadge: " + otherBadge.toString());
                }
            }
        }
    }

    /**
     * Each block below creates a horizontal LinearLayout row, adds buttons to it and then appends
     * the row to the root layout. The value passed to setId is the one onClick switches on, and
     * the button text is only a label.
     */
    private void initUI() {
        LinearLayout userInfoll = new LinearLayout(this);
        userInfoll.setOrientation(LinearLayout.HORIZONTAL);

        btn1 = new Button(this);
        // Ids here are small literal integers, so they must stay unique within this screen for the
        // switch in onClick to pick the right action.
        btn1.setId(1);
        btn1.setText("register");
        btn1.setOnClickListener(this);
        userInfoll.addView(btn1);
        btn2 = new Button(this);
        btn2.setId(2);
        btn2.setText("login");
        btn2.setOnClickListener(this);
        userInfoll.addView(btn2);
        btn21 = new Button(this);
        btn21.setId(21);
        btn21.setText("resetPsw");
        btn21.setOnClickListener(this);
        userInfoll.addView(btn21);

        layout.addView(userInfoll);

        LinearLayout gameInfoll = new LinearLayout(this);
        gameInfoll.setOrientation(LinearLayout.HORIZONTAL);

        btn3 = new Button(this);
        btn3.setId(3);
        btn3.setText("scan QR");
        btn3.setOnClickListener(this);
        gameInfoll.addView(btn3);
        btn23 = new Button(this);
        btn23.setId(23);
        btn23.setText("scan ar");
        btn23.setOnClickListener(this);
        gameInfoll.addView(btn23);

        btn4 = new Button(this);
        btn4.setId(4);
        btn4.setText("game recrod");
        btn4.setOnClickListener(this);
        gameInfoll.addView(btn4);
        btn22 = new Button(this);
        btn22.setId(22);
        btn22.setText("game rank");
        btn22.setOnClickListener(this);
        gameInfoll.addView(btn22);

        layout.addView(gameInfoll);

        LinearLayout allDatall = new LinearLayout(this);
        allDatall.setOrientation(LinearLayout.HORIZONTAL);
        btn5 = new Button(this);
        btn5.setId(5);
        btn5.setText("all badges");
        btn5.setOnClickListener(this);
        allDatall.addView(btn5);
        btn6 = new Button(this);
        btn6.setId(6);
        btn6.setText("all tbuddy");
        btn6.setOnClickListener(this);
        allDatall.addView(btn6);

        layout.addView(allDatall);

        LinearLayout shopInfoll = new LinearLayout(this);
        shopInfoll.setOrientation(LinearLayout.HORIZONTAL);
        btn7 = new Button(this);
        btn7.setId(7);
        btn7.setText("store tbuddy");
        btn7.setOnClickListener(this);
        shopInfoll.addView(btn7);

        btn8 = new Button(this);
        btn8.setId(8);
        btn8.setText("buy tbuddy");
        btn8.setOnClickListener(this);
        shopInfoll.addView(btn8);

        btn9 = new Button(this);
        btn9.setId(9);
        btn9.setText("sell tbuddy");
        btn9.setOnClickListener(this);
        shopInfoll.addView(btn9);
        layout.addView(shopInfoll);

        LinearLayout userInfoLL = new LinearLayout(this);
        userInfoLL.setOrientation(LinearLayout.HORIZONTAL);

        btn10 = new Button(this);
        btn10.setId(10);
        btn10.setText("update user info");
        btn10.setOnClickListener(this);
        userInfoLL.addView(btn10);
        btn11 = new Button(this);
        btn11.setId(11);
        btn11.setText("getUserAllData");
        btn11.setOnClickListener(this);
        userInfoLL.addView(btn11);

        layout.addView(userInfoLL);

        // The game setting button is added straight to the root layout, not to a row, so it takes
        // a line of its own.
        btn13 = new Button(this);
        btn13.setId(13);
        btn13.setText("game setting");
        btn13.setOnClickListener(this);
        layout.addView(btn13);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        btn14 = new Button(this);
        btn14.setId(14);
        btn14.setText("startRecord");
        btn14.setOnClickListener(this);
        ll.addView(btn14);
        btn15 = new Button(this);
        btn15.setId(15);
        btn15.setText("stopRecord");
        btn15.setOnClickListener(this);
        ll.addView(btn15);
        btn16 = new Button(this);
        btn16.setId(16);
        btn16.setText("playRecord");
        btn16.setOnClickListener(this);
        ll.addView(btn16);
        btn17 = new Button(this);
        btn17.setId(17);
        btn17.setText("stopPlay");
        btn17.setOnClickListener(this);
        ll.addView(btn17);

        layout.addView(ll);

        LinearLayout sharell = new LinearLayout(this);
        sharell.setOrientation(LinearLayout.HORIZONTAL);

        btn12 = new Button(this);
        btn12.setId(12);
        btn12.setText("shareSampleContent");
        btn12.setOnClickListener(this);
        sharell.addView(btn12);

        btn18 = new Button(this);
        btn18.setId(18);
        btn18.setText("share tbuddy file");
        btn18.setOnClickListener(this);
        sharell.addView(btn18);

        layout.addView(sharell);

        LinearLayout giftTbuddy = new LinearLayout(this);
        giftTbuddy.setOrientation(LinearLayout.HORIZONTAL);

        btn19 = new Button(this);
        btn19.setId(19);
        btn19.setText("sendTbuddy");
        btn19.setOnClickListener(this);
        giftTbuddy.addView(btn19);

        btn20 = new Button(this);
        btn20.setId(20);
        btn20.setText("ReceiveTbuddy");
        btn20.setOnClickListener(this);
        giftTbuddy.addView(btn20);

        layout.addView(giftTbuddy);

        LinearLayout soundRecogin = new LinearLayout(this);
        soundRecogin.setOrientation(LinearLayout.HORIZONTAL);

        btn24 = new Button(this);
        btn24.setId(24);
        btn24.setText("startRecognize");
        btn24.setOnClickListener(this);
        soundRecogin.addView(btn24);
        btn25 = new Button(this);
        btn25.setId(25);
        btn25.setText("stopRecognize");
        btn25.setOnClickListener(this);
        soundRecogin.addView(btn25);
        btn26 = new Button(this);
        btn26.setId(26);
        btn26.setText("clear");
        btn26.setOnClickListener(this);
        soundRecogin.addView(btn26);

        layout.addView(soundRecogin);

        // Both TextViews sit at the RelativeLayout's default top-left position, so they overlap.
        // tv is added after tv1 and therefore draws on top.
        RelativeLayout rl = new RelativeLayout(this);

        TextView tv = new TextView(this);
        tv.setText("hello world mizone , 一二三四,");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);

        TextView tv1 = new TextView(this);
        tv1.setText("hello world mizone , 一二三四,");
        tv1.setTextColor(Color.BLACK);
        tv1.setTextSize(20);

        // Changing tv1's own paint gives its black glyphs a fill plus a 10-pixel stroke and fake
        // bold. The glyphs grow beyond the white text drawn over them, so the black shows as an
        // outline around it.
        TextPaint tp1 = tv1.getPaint();
        tp1.setStrokeWidth(10);
        tp1.setStyle(Paint.Style.FILL_AND_STROKE);
        tp1.setFakeBoldText(true);

        rl.addView(tv1);
        rl.addView(tv);

        layout.addView(rl);

        // MiTextView's two-argument setTextColor is its own method; here it gets a colour resource
        // and black.
        MiTextView miTextView = new MiTextView(this);
        miTextView.setBackgroundColor(Color.RED);
        miTextView.setText("任务: 60秒 喝完 5瓶");
        miTextView.setTextColor(getResources().getColor(R.color.light_blue), Color.BLACK);
        layout.addView(miTextView);

        LinearLayout inviteLayout = new LinearLayout(this);
        inviteLayout.setOrientation(LinearLayout.HORIZONTAL);
        btn30 = new Button(this);
        btn30.setId(30);
        btn30.setText("getInviteCode");
        btn30.setOnClickListener(this);
        inviteLayout.addView(btn30);

        btn31 = new Button(this);
        btn31.setText("inputInviteCode");
        btn31.setId(31);
        btn31.setOnClickListener(this);
        inviteLayout.addView(btn31);

        // The field is prefilled so the input invite code button can be tapped without typing.
        inviteCodeEdit = new EditText(this);
        inviteCodeEdit.setText("03033018fe7e11e2a9f300163e0000ab");
        tv.setTextSize(10);
        inviteLayout.addView(inviteCodeEdit);

        layout.addView(inviteLayout);

    }

    /**
     * The account and the user name are both built from index. index is incremented before the
     * request is sent, so a failed registration still uses up that number. With index 5 the
     * account starts with test5 and the next tap uses test6.
     */
    public void testRegisterUser() {
        User user = new User();
        user.setAccount("test" + index + "@test2.com");
        user.setPassword("111111");
        user.setUserName(user.getAccount());
        index++;
        httpRequestManager.register(user, registerLoginReceive);
    }

    /**
     * Logs in with fixed credentials. The shared registerLoginReceive stores the resulting token
     * and uid for every later request.
     */
    public void testLogin() {
        User user = new User();
        user.setAccount("tester@mail.example");
        user.setPassword("password_placeholder");
        httpRequestManager.login(user, registerLoginReceive);
    }

    /**
     * Logs scan results together with the current session values. A new instance is created per
     * scan, so it holds no state of its own.
     */
    public class ScanReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            // Only a 200 status with a non-empty result is logged. Every other response is dropped
            // without output.
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String taste = (String) valueMap.get("taste");
                    String count = (String) valueMap.get("count");
                    String userBadge = (String) valueMap.get("user_rsp_badge");

                    String diamond = (String) valueMap.get("diamond");
                    String totDiamond = (String) valueMap.get("tot_diamond");

                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " taste:" + taste + " count: " + count + " diamond:  " + diamond + " totDiamond: " + totDiamond);

                    // The badge string is optional in the scan response and is logged separately
                    // only when present.
                    if (userBadge != null) {
                        Log.i("ReceiveData", "userBadge:  " + userBadge);
                    }
                }
            }
        }
    }

    public void scanQR() {
        // Sends fixed literal arguments along with whatever token is current, which is null before
        // login.
        httpRequestManager.scanQR("1", "", token, new ScanReceive());
    }

    public void testGameRecord() {
        // All arguments except the token are fixed literals, so each tap records the same values.
        httpRequestManager.gamePlayRecrod(token, "2", "-120", "-100", "1", "1", new GameReceive());
    }

    /**
     * Logs both the values returned for this record and the running totals returned next to them.
     */
    public class GameReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String totScore = (String) valueMap.get("tot_score");
                    String totCoin = (String) valueMap.get("tot_coin");
                    String totDiamond = (String) valueMap.get("tot_diamond");

                    String score = (String) valueMap.get("score");
                    String coin = (String) valueMap.get("coin");
                    String diamond = (String) valueMap.get("diamond");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " score:" + score + " coin: " + coin + " diamond: " + diamond + " totScore: " + totScore + " totCoin: " + totCoin + " totDiamond: " + totDiamond);
                }
            }
        }
    }

   
    public void testGetUserBadge() {
        // Unlike most requests here, this one passes no token, only the two fixed numeric
        // arguments.
        httpRequestManager.getBadge(0, -1, new BadgeReceive());
    }

    /**
     * The paging fields are read from the map but never logged. Only badge names and picture paths
     * are printed, and each list is skipped when the map has no entry for it.
     */
    public class BadgeReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String limit = (String) valueMap.get("limit");
                    String next = (String) valueMap.get("next");
                    String offset = (String) valueMap.get("offset");
                    String previous = (String) valueMap.get("previous");
                    String total_count = (String) valueMap.get("total_count");

                    ArrayList<Badge> badges = (ArrayList<Badge>) valueMap.get("get_other_badges");
                    ArrayList<PictureType> pics = (ArrayList<PictureType>) valueMap.get("badge_image");

                    if (badges != null) {
                        for (Badge badge : badges) {
                            Log.i("ReceiveData", "badge " + badge.getName());
                        }
                    }
                    if (pics != null) {
                        for (PictureType pic : pics) {
                            Log.i("ReceiveData", "pic " + pic.getDownLoadPath());
                        }
                    }

                }
            }

        }
    }

    public void testGetUserTBuddy() {
        // Like testGetUserBadge, this uses the same fixed numeric arguments and no token.
        httpRequestManager.getTBuddy(0, -1, new TBuddyReceive());
    }

    /**
     * The image map is keyed by Integer. The log walks its values only, flattening every list of
     * pictures into one run of path lines with no key shown.
     */
    public class TBuddyReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String limit = (String) valueMap.get("limit");
                    String next = (String) valueMap.get("next");
                    String offset = (String) valueMap.get("offset");
                    String previous = (String) valueMap.get("previous");
                    String total_count = (String) valueMap.get("total_count");

                    ArrayList<TBuddy> tbuddys = (ArrayList<TBuddy>) valueMap.get("user_tbuddys_list");
                    // Either collection may be absent, and each has its own null check below.
                    Map<Integer, ArrayList<PictureType>> pics = (Map<Integer, ArrayList<PictureType>>) valueMap.get("user_tbuddy_images_list");

                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " total_count: " + total_count + " limit:" + limit + " next: " + next + " offset:  " + offset + " previous: " + previous);

                    if (tbuddys != null) {
                        for (TBuddy tbuddy : tbuddys) {
                            Log.i("ReceiveData", "badge " + tbuddy.getName());
                        }
                    }
                    if (pics != null) {
                        for (ArrayList<PictureType> tbuddyPics : pics.values()) {
                            for (PictureType pic : tbuddyPics) {
                                Log.i("ReceiveData", "pic " + pic.getDownLoadPath());
                            }
                        }
                    }

                }
            }

        }
    }

    public void testGetStoreTBuddy() {
        // No token or paging arguments are passed; the listener logs whatever paging fields come
        // back.
        httpRequestManager.getStoreTBuddy(new StoreTBuddyReceive());
    }

    /**
     * Each store entry is logged through its toString, so the line's content depends on Store's
     * implementation.
     */
    public class StoreTBuddyReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String limit = (String) valueMap.get("limit");
                    String next = (String) valueMap.get("next");
                    String offset = (String) valueMap.get("offset");
                    String previous = (String) valueMap.get("previous");
                    String total_count = (String) valueMap.get("total_count");

                    ArrayList<Store> stores = (ArrayList<Store>) valueMap.get("stores");

                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " total_count: " + total_count + " limit:" + limit + " next: " + next + " offset:  " + offset + " previous: " + previous);

                    if (stores != null) {
                        for (Store store : stores) {
                            Log.i("ReceiveData", "coin " + store.toString());
                        }
                    }

                }
            }

        }
    }

/**
 * Buy and sell both report through StoreActionReceive, because both responses carry the same
 * balance fields.
 */
public void testBuyTBuddy() {
	    httpRequestManager.buyTBuddyAtStore(token, "1", new StoreActionReceive());
	}
public void testSellTBuddy() {
	    httpRequestManager.sellTBuddyAtStore(token, "15", new StoreActionReceive());
	}

    /**
     * Logs the change and total for diamonds and coins after a buy or sell.
     */
    public class StoreActionReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];

                    String totDiamond = (String) valueMap.get("tot_diamond");
                    String totCoin = (String) valueMap.get("tot_coin");
                    String diamond = (String) valueMap.get("diamond");
                    String coin = (String) valueMap.get("coin");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + " totDiamond:" + totDiamond + " totCoin: " + totCoin + " diamond: " + diamond + " coin: " + coin);
                }
            }
        }

    }

    public void testUserInfoUpdate() {
        // Sends the current token with one fixed value and two empty strings.
        httpRequestManager.updateUserInfo(token, "111111", "", "", new UserInfoReceive());
    }

    /**
     * Reads account fields from the update response.
     */
    public class UserInfoReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    // This local uid shadows the activity's uid field. The log shows the
                    // response's id, and the field set at login is left unchanged.
                    String uid = (String) valueMap.get("id");
                    String coin = (String) valueMap.get("coin");
                    String diamond = (String) valueMap.get("diamond");
                    String score = (String) valueMap.get("score");
                    String badge = (String) valueMap.get("user_rsp_badge");
                    String tbuddy = (String) valueMap.get("user_tbuddy_str");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid);
                    Log.i("ReceiveData", "uid " + uid);
                    Log.i("ReceiveData", "coin " + coin);
                    Log.i("ReceiveData", "diamond " + diamond);
                    Log.i("ReceiveData", "score " + score);
                    Log.i("ReceiveData", "badge " + badge);
                    Log.i("ReceiveData", "tbuddy " + tbuddy);
                }
            }
        }

    }

    /**
     * Fetches the full profile for the current token. The response lands in UserAllDataReceive.
     */
    public void testGetUserAllData() {
        httpRequestManager.getUserInfo(token, new UserAllDataReceive());
    }

    /**
     * Logs the profile in one combined line, then logs the badge and buddy strings again on
     * separate lines when present.
     */
    public class UserAllDataReceive extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String coin = (String) valueMap.get("coin");
                    String score = (String) valueMap.get("score");
                    // As in UserInfoReceive, this local uid hides the activity field. Only the
                    // logged value comes from id; the stored session uid is not
                    // updated.
                    String uid = (String) valueMap.get("id");
                    String diamond = (String) valueMap.get("diamond");
                    String userBadge = (String) valueMap.get("user_rsp_badge");
                    String userTBStr = (String) valueMap.get("user_tbuddy_str");
                    // The name logged as userName is read from the last_name key.
                    String userName = (String) valueMap.get("last_name");
                    
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " coin: " + coin + " score: " + score + " userName: " + userName + " diamond: " + diamond + " userBadge:  " + userBadge + " userTBStr: " + userTBStr);

                    if (userBadge != null) {
                        Log.i("ReceiveData", "userBadge:  " + userBadge);
                    }
                    if (userTBStr != null) {
                        Log.i("ReceiveData", "userTBuddyList:  " + userTBStr);
                    }
                }
            }
        }

    }

    /**
     * Takes a fixed account string and needs no token.
     */
    public void testRetsetPSW() {
        httpRequestManager.forgetPassword("tester@mail.example", new ResetPSWListener());
    }

    /**
     * Reads only the status entry of the map, which is separate from the numeric status argument.
     */
    public class ResetPSWListener extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String statusStr = (String) valueMap.get("status");

                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " statusStr:" + statusStr);

                }
            }
        }

    }

    /**
     * Shares with fixed literal ids and the current token.
     */
    public void testShare() {
        httpRequestManager.shareSampleContent(token, "1", "1", new ShareResponseListener());
    }

    /**
     * Uploads whatever file RecordUtil reports as the upload recording, so record with buttons 14
     * and 15 first for this to send a fresh recording.
     */
    public void testShareFile() {
        File shareRecordFile = RecordUtil.getInstance().getUploadRecordFile();

        httpRequestManager.shareTbuddy(token, "1", "15", shareRecordFile, new ShareResponseListener());

    }

    /**
     * Shared by both share requests, so the log does not show which one produced a line.
     */
    public class ShareResponseListener extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {

                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String currentCoin = (String) valueMap.get("coin");
                    String totCoin = (String) valueMap.get("tot_coin");
                    String link = (String) valueMap.get("share_link");
                    String voiceLink = (String) valueMap.get("voice_link");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " totcoin:" + totCoin + " currentCoin: " + currentCoin + " link: " + link + " voiceLink: " + voiceLink);

                }
            }
        }

    }

    /**
     * Requests the app configuration without a token.
     */
    public void testGameSetting() {
        httpRequestManager.getAppConfig(new GameSettingListener());
    }

    /**
     * Logs the configuration object through its toString.
     */
    public class GameSettingListener extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    GameConfig gc = (GameConfig) valueMap.get("game_config");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " GameConfig:" + gc.toString());

                }
            }
        }

    }

    /**
     * Send and receive share GiftTbuddyListener, because both responses carry a gift code and a
     * buddy field.
     */
    public void testSendTbuddy() {
        httpRequestManager.sendTbuddy(token, "1", new GiftTbuddyListener());
    }

    /**
     * Passes a fixed gift code string, so repeated taps always claim the same code.
     */
    public void testReceiveTbuddy() {
        httpRequestManager.receiveTbuddy(token, "7a5dfb04de5611e297ab0016761ebc0", new GiftTbuddyListener());
    }

    /**
     * Logs the gift code and the buddy value returned by either gift call.
     */
    public class GiftTbuddyListener extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String giftCode = (String) valueMap.get("gift_code");
                    String tbuddy = (String) valueMap.get("tbuddy");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " giftCode: " + giftCode + " tbuddy: " + tbuddy);

                }
            }
        }

    }

    public void testGameRank() {
        // Logs the index about to be sent, so the log shows how paging moves between taps.
        Log.i("SendData", rankIndex);
        // rankIndex is sent as the paging index with the "prev" direction. It starts as "4". After
        // each successful response, GameRankListener replaces it with the first returned entry's
        // index, so repeated taps move through the ranking from wherever the last page began.
        httpRequestManager.getGameRank(token, "2", null, "1", rankIndex, "prev", new GameRankListener());
    }

    /**
     * An inner class, so it can update the activity's rankIndex and shape the next testGameRank
     * call.
     */
    public class GameRankListener extends BaseDataResponseListener {
        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    // The ranking list, the percent and the rank are read from the same map. The
                    // list is logged through its toString.
                    ArrayList<GameRankResponseHandler.GameRankVo> grList = (ArrayList<GameRankResponseHandler.GameRankVo>) valueMap.get("game_rank");
                    String percent = (String) valueMap.get("percent");
                    String rank = (String) valueMap.get("rank");
                    // Remember the first entry's index for paging the next request
                    if (grList != null && grList.size() > 0) {
                        GameRankResponseHandler.GameRankVo gameRankVo = grList.get(0);
                        rankIndex = gameRankVo.getIndex();
                    }
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " GameConfig:" + grList + " percent: " + percent);
                }
            }
        }
    }

    public void testSendMsm() {
        // SENDTO with a bare smsto URI names no recipient. The body reaches the messaging app
        // through the sms_body extra.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", "The SMS text");
        startActivity(sendIntent);
    }

    /**
     * The download runs on a new thread, because Android rejects network access on the main
     * thread. The int from downFile is logged as-is, and nothing here interprets it.
     */
    public void testDownGif() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                String downUrl = "http://192.168.1.233:8080/media/sys/11.gif";
                String path = "/MiZone/photo/";
                Log.i("DownLoad", "start down load: " + path);
                // The path and file name are fixed, so each run writes to the same target name.
                int downFile = httpDownloader.downFile(downUrl, path, "11.gif");
                Log.i("DownLoad", "" + downFile);
            }
        };

        t.start();
    }
    
    public void testGetInviteCode(){
        // Asks for the current user's invite code with the current token.
        httpRequestManager.getUserVitationCode(token, new GetInviteCodeListener());
    }
    
    /**
     * Unlike the other listeners, this one calls the base handler first and logs the status of
     * every response before the 200 check.
     */
    public class GetInviteCodeListener extends BaseDataResponseListener {
        
        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            super.dataResponseListener(status, message, objects);
            Log.i("ReceiveData", "status="+status);
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String inviteCode = (String) valueMap.get("invite_code");;
                    // invited is read as a Boolean and unboxed into a primitive.
                    boolean invited = (Boolean) valueMap.get("invited");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " inviteCode:" + inviteCode+",invited="+invited);
                }
            }
        }

        @Override
        public void errorResponse(MiException exception) {
            super.errorResponse(exception);
        }
        
    }
    
    public void testInputInviteCode(){
        // Sends the current text of inviteCodeEdit, which starts as the prefilled value.
        httpRequestManager.userVitationCode(token, inviteCodeEdit.getText().toString(), new InputInviteCodeListener());
    }
    
    
    /**
     * Logs the coin reward and the new total after an invite code is accepted.
     */
    public class InputInviteCodeListener extends BaseDataResponseListener {

        @Override
        public void dataResponseListener(int status, String message, Object... objects) {
            super.dataResponseListener(status, message, objects);
            if (status == 200) {
                if (objects.length > 0) {
                    Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                    String totalCoin = (String) valueMap.get("tot_coin");;
                    String coin = (String) valueMap.get("coin");
                    Log.i("ReceiveData", "activity: token " + token + " uid: " + uid + " totalCoin:" + totalCoin+",coin="+coin);
                }
            }
        }

        @Override
        public void errorResponse(MiException exception) {
            super.errorResponse(exception);
        }
        
    }

    @Override
    public void onClick(View v) {
        // Dispatch on the button ids assigned in initUI()
        switch (v.getId()) {
        case 1:
            testRegisterUser();
            break;
        // Background music is stopped before logging in.
        case 2:
            SoundEffectManager.getInstance().stopAppBackgroundMusic();
            testLogin();
            break;
        case 3:
            // Scanning starts the drink game music, and the game record case below stops it. Taps
            // 3 then 4 pair up to start and stop that music around a game.
            SoundEffectManager.getInstance().playDrinkGameMusic();
            scanQR();
            break;
        case 4:
            SoundEffectManager.getInstance().stopDrinkGameMusic();
            testGameRecord();
            break;
        case 5:
            testGetUserBadge();
            break;
        case 6:
            testGetUserTBuddy();
            break;
        case 7:
            testGetStoreTBuddy();
            break;
        case 8:
            testBuyTBuddy();
            break;
        case 9:
            testSellTBuddy();
            break;
        case 10:
            testUserInfoUpdate();
            break;
        case 11:
            testGetUserAllData();
            break;
        case 12:
            testShare();
            break;
        case 13:
            testGameSetting();
            break;
        case 14:
            // The float argument is passed straight to RecordUtil, and its meaning lies there.
            RecordUtil.getInstance().startRecording(1.3f);
            break;
        case 15:
            RecordUtil.getInstance().stopRecording();
            break;
        case 16:
            RecordUtil.getInstance().playRecording();
            break;
        case 17:
            RecordUtil.getInstance().stopPlayRecord();
            break;
        case 18:
            testShareFile();
            break;
        case 19:
            testSendTbuddy();
            break;
        case 20:
            testReceiveTbuddy();
            break;
        case 21:
            testRetsetPSW();
            break;
        case 22:
            testGameRank();
            break;
        case 24:
            SoundRecognizeUtil.getInstance().startRecognition();
            break;
        case 25:
            SoundRecognizeUtil.getInstance().stopRecognition();
            break;
        case 26:
            SoundRecognizeUtil.getInstance().clearRecognitionTempResult();
            break;
        case 30:
            testGetInviteCode();
            break;
        case 31:
            testInputInviteCode();
            break;
        // Any id without a case here does nothing when clicked.
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
