/*
 * Runs the login screen. The user can sign in by email, QQ or Weibo, register, or go on as a
 * guest, and on launch a saved current uid triggers a replay of the stored login. Server replies
 * pass through the inherited loginListener, which leads to updateUserInfo. That method stores the
 * pending LoginInfo and, when the screen was opened for a game result, first saves and uploads the
 * drinking-game record. Two flags must both be true before jump2Next leaves the screen:
 * isFinishedAnimation, set when the loading dialog finishes, and isFinishedLogin, set once login
 * and any upload are done. The two events may arrive in either order.
 */
package com.velrotro.mizone.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.velrotro.mizone.MiApplication;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiZoneMainActivity;
import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.daocontent.LoginInfoDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.model.Mode;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.CodeTrackUtil;

import java.util.Map;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: TODO(登陆页面 )
 * 
 */
public class LoginActivity extends LoginableActivity implements View.OnClickListener {

    /**
     * True when the launching intent carries LOGIN_FOR_RESULT. A successful login then returns
     * Login_Success to the caller instead of opening the main screen.
     */
    private boolean isActivityForResult;
    // UI references.
    private Button btn_sinaWeibo;
    private Button btn_qq;
    private Button btn_login;
    private Button btn_try;
    private Button btn_register;

    private EditText et_email, et_password;

    private Mode mode;
    private float bottleQuantity;
    private int coin;
    /**
     * Built by saveRecordToDB. It keeps the id returned by the insert so the upload callback can
     * mark that same row as submitted.
     */
    private Game game;

    private Tencent mTencent;

    /**
     * 领取活动礼物Code
     */
    private String giftCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isActivityForResult = checkForResult();
        initView();
        getGiftCode();

        // Starts from the "autologin" extra but is forced to true whenever a non-empty current uid
        // is saved. A returning user is therefore logged in again even without the extra.
        boolean autoLogin = false;
        // 是否由启动界面跳入
        Intent intent = getIntent();
        if (intent != null) {
            autoLogin = intent.getBooleanExtra("autologin", false);
            SoundEffectManager.getInstance().setAppBackGround(true);
            SoundEffectManager.getInstance().resumeAllMusic();
            String currentUid = ShareManager.getInstance(this).getCurrentUid();
            if (currentUid != null && !"".equals(currentUid)) {
                autoLogin = true;
            }
        }

        // Without auto-login, a fresh LoginInfo is prepared for the chosen login method to fill
        // and for updateUserInfo to store. With auto-login, autoLogin loads the stored one
        // instead.
        if (!autoLogin) {
            unLoginInfo = new LoginInfo();
        } else {
            autoLogin();
        }
    }

    private boolean checkForResult() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            result = intent.getBooleanExtra(LOGIN_FOR_RESULT, false);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both completion flags are reset on every resume so that a true value left from an
        // earlier attempt cannot trigger jump2Next.
        isFinishedAnimation = false;
        isFinishedLogin = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The typed email and password are cleared whenever the screen is left, so they are not
        // there on return.
        et_email.setText("");
        et_password.setText("");

        dissLoadingDialog();
    }

    /**
     * 
     * @Description: TODO(自动登录)
     */
    private void autoLogin() {
        String currentUid = ShareManager.getInstance(this).getCurrentUid();
        // If no saved LoginInfo matches the uid, no request starts and unLoginInfo stays null, so
        // updateUserInfo will not store anything.
        unLoginInfo = LoginInfoDao.getInstance().findLoginInfoByUserId(currentUid);
        if (unLoginInfo != null) {
            int loginType = unLoginInfo.getLoginType();
            // The cases follow the types written by the base class: 1 is email, 2 is QQ and 3 is
            // Weibo. Any other value starts no request, but the loading dialog is still shown
            // below. The loaded record already has a uid, so updateUserInfo does not add it again.
            switch (loginType) {
            case 1:
                // 邮件登陆
                User loginUser = new User();
                loginUser.setAccount(unLoginInfo.getEmail());
                loginUser.setPassword(unLoginInfo.getPassword());
                loginMizoneByEmail(loginUser, loginListener);
                break;
            case 2:
                // QQ登陆
                loginMizoneByQQ(unLoginInfo.getQqOpenId(), unLoginInfo.getAccessToken(),
                        unLoginInfo.getExpiresIn(), loginListener);
                break;
            case 3:
                loginMizoneByWeibo(unLoginInfo.getWeiBoUid(), unLoginInfo.getAccessToken(),
                        unLoginInfo.getExpiresIn(), loginListener);
                break;

            default:
                break;
            }
            showLoadingDialog();
        }
    }

    /**
     * 
     * @Description: TODO(初始化控件)
     */
    private void initView() {
        btn_sinaWeibo = (Button) findViewById(R.id.btn_sinaweibo);
        btn_qq = (Button) findViewById(R.id.btn_qq);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_try = (Button) findViewById(R.id.btn_try);
        btn_register = (Button) findViewById(R.id.btn_register);
        et_email = (EditText) findViewById(R.id.et_login_email);
        et_password = (EditText) findViewById(R.id.et_login_password);

        // 监听
        btn_sinaWeibo.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_try.setOnClickListener(this);
        btn_register.setOnClickListener(this);

    }

    /**
     * 
     * @Description: TODO(点击登陆按钮)
     */
    private void clickEmailLogin() {
        User user = new User();
        String accountString = et_email.getText().toString();
        String passwordString = et_password.getText().toString();
        user.setAccount(accountString);
        user.setPassword(passwordString);
        // In debug mode, fixed credentials replace whatever was typed and the empty-field checks
        // are skipped.
        if (MiContent.Debug_Model) {
            user.setAccount("debug.user@mail.example");
            user.setPassword("DEBUG_PASSWORD_PLACEHOLDER");
        } else {
            // An empty account or password shows a toast and returns before any dialog or request,
            // so no state changes.
            if (accountString.equals("")) {
                Toast.makeText(this, R.string.login_email_empty, Toast.LENGTH_SHORT).show();
                return;
            } else if (passwordString.equals("")) {
                Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog is shown before the request. Its finish callback, dialogDismiss, supplies the
        // animation half of the jump2Next condition.
        showLoadingDialog();
        loginMizoneByEmail(user, loginListener);

    }

    @Override
    protected void updateUserInfo(User user) {
        super.updateUserInfo(user);

        // 保存当前用户
        if (unLoginInfo != null) {
            if (unLoginInfo.getUid() == null) {
                unLoginInfo.setUid(user.getUid());
                LoginInfoDao.getInstance().add(unLoginInfo);
            }
        }

        Intent intent = getIntent();
        // In the for-result case, isFinishedLogin stays false until the game record upload
        // succeeds, so jump2Next keeps waiting. For example, game_bottle 1.5 and game_coin 20
        // become a Game with those values under the current mode; missing extras give 0.
        if (intent.getBooleanExtra("login_for_result", false)) {
            // 处理游戏记录
            bottleQuantity = intent.getFloatExtra("game_bottle", 0);
            coin = intent.getIntExtra("game_coin", 0);
            mode = Content.currentMode;
            submitRecord();
        } else {
            isFinishedLogin = true;
        }
        // Proceeds only if the dialog animation has already finished. Otherwise dialogDismiss
        // calls jump2Next later.
        jump2Next();
    }

    /**
     * Leaves only when both flags are true. A gift code taken from the launch URI is forwarded
     * only if it is non-empty. Resetting both flags afterwards makes any repeated call do nothing.
     */
    public void jump2Next() {
        if (isFinishedAnimation && isFinishedLogin) {
            if (!isActivityForResult) {
                Intent nextIntent = new Intent(LoginActivity.this, MiZoneMainActivity.class);
                if (giftCode != null && !"".equals(giftCode)) {
                    nextIntent.putExtra("gift_code", giftCode);
                }
                startActivity(nextIntent);
                finish();
            } else {
                setResult(Login_Success);
                finish();
            }
            isFinishedAnimation = false;
            isFinishedLogin = false;
        }
    }

    /**
     * 
     * @Description: TODO(点击体验按钮，作为游客登陆)
     */
    private void clickTry() {
        // Guest entry clears the cached user, uid and token so the main screen starts without an
        // account. This activity is not finished, so back returns here.
        currentUser = null;
        // 需要清空用户缓存信息
        ShareManager.getInstance(this).setCurrentUid(null);
        ShareManager.getInstance(this).setCurrentToken(null);
        // 跳转主页
        Intent intent = new Intent(this, MiZoneMainActivity.class);
        startActivity(intent);
    }

    /**
     * 
     * @Description: TODO(点击注册按钮)
     */
    private void clickRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 保存记录到本地数据库
     */
    private void saveRecordToDB() {

        String uid = ShareManager.getInstance(this).getCurrentUid();
        // 保存游戏记录到数据库
        User user = dbManager.findUserByUId(uid);
        // Needs a local user for the saved uid and a non-null current mode. The record gets the
        // user's id, the mode id, a constant 2, the coin count and the bottle quantity.
        game = new Game(user.getId(), mode.getId(), Integer.parseInt("2"), coin, bottleQuantity);
        // The value returned by addGameRecord becomes the record's id, which the upload callback
        // later relies on.
        int code = dbManager.addGameRecord(game);
        game.setId(code);
    }

    /**
     * 保存记录到服务器
     */
    private void sendResultToServer() {
        String token = ShareManager.getInstance(this).getCurrentToken();

        final MiApplication app = (MiApplication) getApplication();
        HttpRequestManager httpRequestManager = app.getHttpRequestManager();
        // The numbers travel as strings. For example, a bottleQuantity of 1.5 is sent as "1.5" and
        // a coin count of 20 as "20".
        httpRequestManager.gamePlayRecrodForDrink(token, String.valueOf(bottleQuantity),
                String.valueOf(coin), String.valueOf(mode.getId()),
                new DataResponseListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void dataResponseListener(int status, String message,
                            Object... objects) {
                        // A reply carrying a map overwrites the local user's score, gold and
                        // diamonds with the server totals. tot_score must parse as a float, and
                        // tot_coin and tot_diamond as ints. The record is then flagged submitted
                        // and login marked finished. An empty reply leaves isFinishedLogin false,
                        // so the screen stays.
                        if (objects.length > 0) {
                            Map<String, String> valueMap = (Map<String, String>) objects[0];
                            String tot_score = valueMap.get("tot_score");
                            String tot_coin = valueMap.get("tot_coin");
                            String tot_diamond = valueMap.get("tot_diamond");
                            User user = DBManager.getInstance().findUserByUId(
                                    ShareManager.getInstance(LoginActivity.this).getCurrentUid());
                            user.setTotalScore(Float.parseFloat(tot_score));
                            user.setGold(Integer.parseInt(tot_coin));
                            user.setDiamond(Integer.parseInt(tot_diamond));
                            DBManager.getInstance().updateUser(user);

                            game.setSubmited(1);
                            dbManager.updateGameRecord(game);
                            isFinishedLogin = true;
                            jump2Next();
                        }
                    }

                    @Override
                    public void errorResponse(MiException exception) {
                        // On failure the server's error text is shown. isFinishedLogin stays
                        // false, so no navigation happens.
                        dismissProgressDialog();
                        String errorMessage = miApplication.getErrorMessage(exception.getErrorCode());
                        showErrorDialog(errorMessage);

                    }
                });

    }

    /**
     * 上传成绩。
     */
    private void submitRecord() {
        // The database save must come first because it creates the game object that the upload
        // callback updates.
        saveRecordToDB();
        sendResultToServer();
    }

    @Override
    public void dialogDismiss() {
        // The loading dialog has finished. This marks the animation half done and retries
        // navigation.
        isFinishedAnimation = true;
        jump2Next();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order. While the loading dialog is showing, back abandons
        // the login and stays on screen. Otherwise it closes an open error dialog. Failing both,
        // it finishes the screen with result code 100.
        if (waterDialog != null && waterDialog.isShowWaterProcessDialog()) {
            clearLoginInfo();
        } else if (isErrorDialog()) {
            dissErrorDialog();
        } else {
            setResult(100);
            finish();
        }
    }

    /**
     * Reads gift_code from the launch URI's query. For example, a URI ending "?gift_code=ABC"
     * yields "ABC"; with no URI data the field stays null.
     */
    private void getGiftCode() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            giftCode = uri.getQueryParameter("gift_code");
        }
    }

    @Override
    protected void updateUserInfoError(MiException exception) {
        super.updateUserInfoError(exception);
        String errorMessage = application.getErrorMessage(exception.getErrorCode());
        showErrorDialog(errorMessage);
        clearLoginInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // An "Exit_App" extra simply finishes the screen. Any other new intent prepares a
            // fresh LoginInfo but does not auto-login.
            boolean exitApp = intent.getBooleanExtra("Exit_App", false);
            if (exitApp) {
                finish();
                return;
            }
        }
        unLoginInfo = new LoginInfo();
    }

    @Override
    public void onClick(View v) {

        // The button sound plays for every click before dispatch.
        SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
        switch (v.getId()) {
        // 邮件登陆
            case R.id.btn_login:
                clickEmailLogin();
                break;
            // qq登录
            case R.id.btn_qq:
                loginByQQ();
                break;
            // 新浪微博
            case R.id.btn_sinaweibo:
                loginByWeibo();
                break;
            // 注册
            case R.id.btn_register:
                // Register and guest clicks report a tracking event before acting.
                CodeTrackUtil
                        .onClick("http://v.admaster.com.cn/i/a14486,b200223550,c3119,i0,m202,h");
                clickRegister();
                break;
            case R.id.btn_try:
                CodeTrackUtil
                        .onClick("http://v.admaster.com.cn/i/a14486,b200223551,c3119,i0,m202,h");
                clickTry();
                break;
            default:
                break;

        }
    }

}
