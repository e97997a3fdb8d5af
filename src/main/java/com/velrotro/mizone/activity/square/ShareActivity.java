/*
 * Shows a screenshot and lets the user share it to WeiXin, with isWeiXinFriend choosing the
 * target, or to Sina Weibo, reporting each share to the game server first. A button sets
 * shareTypeString and sends a request through HttpRequestManager. When the server answers in
 * dataResponseListener, the coin and diamond rewards are kept in fields and the platform share is
 * started. Weibo results return through the RequestListener callbacks, while the WeiXin path is
 * finished in onResume when the activity comes back to the foreground; both post SHOW_DIALOG and
 * then ADD_USER_COIN to the handler, which shows the reward text and stores the new totals on the
 * current user.
 */
package com.velrotro.mizone.activity.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.share.listener.AuthListener;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.DialogUtil;
import com.velrotro.mizone.util.ImageUtil;

import java.io.IOException;
import java.util.Map;

public class ShareActivity extends MiBaseActivity implements AuthListener, RequestListener, DataResponseListener {

    /**
     * Message codes handled by the handler; SHOW_DIALOG carries the text to show in msg.obj.
     */
    protected static final int SHOW_DIALOG = 566;
    protected static final int ADD_USER_COIN = 555;
    /**
     * Also the FROM_ACTIVITY extra value that marks a launch from the square; it selects the
     * framed screenshot, shareType "1", the square share text and URL, and the square tracking
     * calls.
     */
    protected static final int SHARE_WEIBO = 666;

    private Button share_btn_wechat;
    private Button share_btn_weibo;
    private Button share_btn_friend;
    private EditText et_share_content;
    private ImageView iv_screenshot;
    private ImageView layout_frame;

    private ShareUtil shareUtil;
    private String shareContent;
    /**
     * Path from the "share_picpath" extra; used for the preview and as the image attached to both
     * the WeiXin and Weibo shares.
     */
    private String picPathString;
    /**
     * Read once in onCreate and sent with every shareSampleContent report.
     */
    private String token;
    private PopupWindow sharePopupWindow;
    private DialogUtil dialogUtil;

    /**
     * Raw strings from the server reply in dataResponseListener; addCoin and addDiamond are reset
     * to null once the reward text is built, so it is shown only once.
     */
    private String addCoin, totCoin, totDiamond;
    private String addDiamond;
    private boolean shareBalanceResult;// 是否分享平衡游戏结果
    private String shareGameType;// 分享游戏类
    /**
     * Server share category set in initJieTu: "1" square, "5" balance game, "4" other games; it is
     * not set when no bitmap could be loaded.
     */
    private String shareType;
    /**
     * Platform of the current request, "1" Weibo or "2" WeiXin; set by the button before the
     * request so dataResponseListener and onResume can branch on it.
     */
    private String shareTypeString;
    private boolean isWeiXinFriend;// 是否是微信好友
    /**
     * Holds the FROM_ACTIVITY extra, -1 when the extra is absent.
     */
    private int fromSquare = -1;

    public static final int DISSMISS_SHARE_DIALOG = 1;

    /**
     * Created with the looper of the thread that builds the activity, so the dialog and user
     * updates posted from the share callbacks run there in the order they were sent.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOW_DIALOG:
                dismissProgressDialog();
                final String message = (String) msg.obj;
                showShareSuccess(message);
                break;
            case ADD_USER_COIN:
                // Both totals must be non-empty decimal strings; the user is updated in memory,
                // persisted through UserDao, and then shown by updateUserCoin.
                if (!totCoin.equals("") && !"".equals(totDiamond)) {
                    int totalCoin = Integer.parseInt(totCoin);
                    int totalDiamond = Integer.parseInt(totDiamond);
                    currentUser.setGold(totalCoin);
                    currentUser.setDiamond(totalDiamond);
                    UserDao.getInstance().update(currentUser);
                    updateUserCoin();
                }
                break;
            // Posted after a Weibo send so the compose popup closes; does nothing if it is already
            // gone.
            case DISSMISS_SHARE_DIALOG:
                if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                }
                break;
            }
        }
    };

    /**
     * Binds the views here; the screenshot itself is loaded in onResume through initJieTu, which
     * runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_share);
        initView();
        shareUtil = new ShareUtil();
        token = ShareManager.getInstance(this).getCurrentToken();
    }

    /**
     * 初始化截屏
     */
    private void initJieTu() {
        // Re-reads the launch extras and reloads the screenshot on every resume, clearing the old
        // image first. If the path is empty or decoding fails, the preview stays blank and
        // shareType keeps its previous value.
        Intent intent = getIntent();
        fromSquare = intent.getIntExtra("FROM_ACTIVITY", -1);
        picPathString = intent.getStringExtra("share_picpath");
        shareBalanceResult = intent.getBooleanExtra("SHARE_BALANCE_RESULT", false);
        shareGameType = intent.getStringExtra("SHARE_GAME_TYPE");
        iv_screenshot.setImageResource(0);
        if (picPathString != null && !"".equals(picPathString)) {
            Bitmap bitmap = ImageUtil.getInstance(this).getBitmapFromPath(picPathString, 1);
            if (bitmap != null) {
                if (fromSquare == SHARE_WEIBO) {
                    shareType = "1";
                    // 来自广场
                    // 加载背景图
                    Bitmap frameBitmap = ImageUtil.getInstance(this).getBitmap(this, R.drawable.jietu_bg);
                    final int frameWidth = frameBitmap.getWidth();
                    final int frameHeight = frameBitmap.getHeight();
                    final int personWidth = bitmap.getWidth();
                    final int personHeight = bitmap.getHeight();
                    // Scales the screenshot to the frame's width, keeping its aspect ratio, then
                    // crops from the top to the frame height. E.g. a 720x1000 frame and a
                    // 1080x1920 shot: scale 0.667 gives 720x1280, which is cut to its top
                    // 720x1000.
                    final float widthScale = ((float) frameWidth / (float) personWidth);
                    Matrix matrix = new Matrix();

                    matrix.postScale(widthScale, widthScale);
                    Bitmap resizeBmp = Bitmap
                            .createBitmap(bitmap, 0, 0, personWidth, personHeight, matrix, false);
                    if (resizeBmp.getHeight() > frameHeight) {
                        resizeBmp = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), frameHeight, null, false);
                    }
                    // FIT_XY stretches the result to the view bounds; only this path keeps the
                    // frame image visible.
                    iv_screenshot.setScaleType(ScaleType.FIT_XY);
                    iv_screenshot.setImageBitmap(resizeBmp);
                } else {
                    // Both game branches hide the frame and show the screenshot unscaled; they
                    // differ only in the shareType sent to the server.
                    if (shareBalanceResult) {
                        shareType = "5";
                        // 来自平衡游戏
                        layout_frame.setVisibility(View.GONE);
                        iv_screenshot.setImageBitmap(bitmap);
                    } else {
                        shareType = "4";
                        // 来自其他游戏
                        layout_frame.setVisibility(View.GONE);
                        iv_screenshot.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Keeps the DialogUtil so onBackPressed and dissShowDialog can close this popup later.
     */
    public void showShareSuccess(String message) {
        this.dialogUtil = new DialogUtil(this);
        this.dialogUtil.showNormalPopupWindow(message);
    }

    /**
     * 分享到微博对话框
     */
    private void showShareWeiboDialog() {
        // Builds a full-screen popup for composing the Weibo text. Its edit text, a local that
        // shadows the field, is filled with the square or game template, and the cursor is placed
        // at the end.
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share_weibo,
                null);
        final Button btn_weibo_close = (Button) layout.findViewById(R.id.btn_weibo_close);
        final Button btn_send_weibo = (Button) layout.findViewById(R.id.btn_send_weibo);
        final EditText et_share_content = (EditText) layout.findViewById(R.id.et_share_content);
        String message = null;
        if (fromSquare == SHARE_WEIBO) {
            message = ShareUtil.getShareContent(this, ShareUtil.SHARE_CONTENT_SQUARE);
        } else {
            message = ShareUtil.getShareContent(this, ShareUtil.SHARE_CONTENT_GAME_RANK_DRINK);
        }
        if (message != null) {
            et_share_content.setText(message);
            et_share_content.setSelection(et_share_content.getText().toString().length());
        }
        // Close only dismisses; no request has been made on this path yet.
        btn_weibo_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);

                sharePopupWindow.dismiss();
            }
        });
        btn_send_weibo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223588,c3119,i0,m202,h");
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                // The configured square or game URL is appended to the user's text; the result in
                // shareContent is what is later posted to Weibo.
                shareContent = et_share_content.getText().toString();
                showProgressDialog(getString(R.string.data_loading_show));
                GameConfig gameSetting = ShareManager.getInstance(getApplicationContext()).getGameSetting();
                StringBuffer sb = new StringBuffer();
                sb.append(shareContent);
                if (fromSquare == SHARE_WEIBO) {
                    sb.append(gameSetting.getShare_content_square_url());
                } else {
                    sb.append(gameSetting.getShare_content_game_rank_drink_url());
                }
                shareContent = sb.toString();
                // Only reports the share to the server here; the Weibo post itself starts in
                // dataResponseListener when the server answers.
                shareViaWeibo();

                Message message = new Message();
                message.what = DISSMISS_SHARE_DIALOG;
                handler.sendMessage(message);
            }
        });
        // Made focusable below so the edit text can take keyboard input.
        sharePopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        View parentView = getWindow().findViewById(android.R.id.content);
        if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
        } else {
            sharePopupWindow.setFocusable(true);
            sharePopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
        }
    }

    /**
     * 分享到微博
     */
    private void shareViaWeibo() {
        // The third argument "1" marks Weibo; the reply arrives in dataResponseListener, with this
        // activity as listener.
        HttpRequestManager.getInstanse().shareSampleContent(token, shareType, "1", this);
    }

    /**
     * 分享到微信
     */
    private void shareViaWeiXin() {
        // The progress dialog shown here is closed when the handler processes SHOW_DIALOG.
        showProgressDialog(getString(R.string.data_loading_show));
        HttpRequestManager.getInstanse().shareSampleContent(token, shareType, "2", this);
    }

    private void initView() {
        setRewardVisible(View.VISIBLE);
        share_btn_wechat = (Button) findViewById(R.id.share_btn_wechat);
        share_btn_weibo = (Button) findViewById(R.id.share_btn_weibo);
        share_btn_friend = (Button) findViewById(R.id.share_btn_friend);
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        et_share_content = (EditText) findViewById(R.id.et_share_content);
        layout_frame = (ImageView) findViewById(R.id.layout_frame);
        share_btn_wechat.setOnClickListener(onClickListener);
        share_btn_weibo.setOnClickListener(onClickListener);
        share_btn_friend.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves the three buttons. Each first plays the click sound and sends a tracking
     * call chosen by origin: square, balance game, or other game. Outside the square, no tracking
     * call is sent when shareGameType is null.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
            switch (v.getId()) {
            case R.id.share_btn_wechat:
                if (fromSquare == SHARE_WEIBO) {
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223585,c3119,i0,m202,h");
                } else {
                    if (shareGameType != null) {
                        if ("balanceGame".equals(shareGameType)) {
                            CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236189,c3119,i0,m202,h");
                        } else {
                            CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236196,c3119,i0,m202,h");
                        }
                    }
                }
                // Both WeiXin buttons take this path and differ only in isWeiXinFriend, which
                // shareLocalPicToWeixin receives later. Without the app installed, a message is
                // shown and no request is sent.
                if (shareUtil.isHasWeiXin(getApplicationContext())) {
                    isWeiXinFriend = false;
                    shareTypeString = "2";
                    shareViaWeiXin();
                } else {
                    showSampleDialog(getString(R.string.no_weixin_message));
                }
                break;
            case R.id.share_btn_friend:
                if (fromSquare == SHARE_WEIBO) {
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223586,c3119,i0,m202,h");
                } else {
                    if (shareGameType != null) {
                        if ("balanceGame".equals(shareGameType)) {
                            CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236190,c3119,i0,m202,h");
                        } else {
                            CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236197,c3119,i0,m202,h");
                        }
                    }
                }
                if (shareUtil.isHasWeiXin(getApplicationContext())) {
                    isWeiXinFriend = true;
                    shareTypeString = "2";
                    shareViaWeiXin();
                } else {
                    showSampleDialog(getString(R.string.no_weixin_message));
                }
                break;
            case R.id.share_btn_weibo:
                if (fromSquare == SHARE_WEIBO) {
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223587,c3119,i0,m202,h");
                } else {
                    if (shareGameType != null) {
                        if ("balanceGame".equals(shareGameType)) {
                            CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236191,c3119,i0,m202,h");
                        } else {
                            CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236198,c3119,i0,m202,h");
                        }
                    }
                }
                // No server report yet; that happens when the user presses send in the popup.
                shareTypeString = "1";
                showShareWeiboDialog();
                break;
            default:
                break;
            }

        }
    };

    // 分享到新浪微博
    @Override
    public void onAuthSuccess(String shareVia, Bundle values) {
        // Reached when the Weibo authorisation started in dataResponseListener succeeds. Posts
        // shareContent with the screenshot, whose result arrives in onComplete, onError or
        // onIOException, and closes the compose popup.
        shareUtil.shareToSinaWeibo(this, shareContent, picPathString, "", "", ShareActivity.this);
        Message message = new Message();
        message.what = DISSMISS_SHARE_DIALOG;
        handler.sendMessage(message);
    }

    @Override
    public void onAuthFail(String shareVia, Throwable e) {
        // shareVia is the label passed to auth, "share_to_sina_weibo", and is shown as the error
        // text.
        dismissProgressDialog();
        showErrorDialog(shareVia);
    }

    /**
     * Called after a successful Weibo post. Builds the text from the granted reward: coins for
     * normal shares, diamonds for balance results. A zero or unparsable amount gives the plain
     * success text; e.g. addCoin "10" gives "分享成功,获得10金币". If neither case matches, an empty
     * message is posted.
     */
    @Override
    public void onComplete(String value) {
        StringBuffer sb = new StringBuffer();
        if (addCoin != null && !shareBalanceResult) {
            int coin = 0;
            try {
                coin = Integer.parseInt(addCoin);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (coin == 0) {
                sb.append("分享成功!");
            } else {
                sb.append("分享成功,获得" + addCoin + "金币");
            }
        } else {
            if (addDiamond != null && shareBalanceResult) {
                int diamond = 0;
                try {
                    diamond = Integer.parseInt(addDiamond);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (diamond == 0) {
                    sb.append("分享成功!");
                } else {
                    sb.append("分享成功,获得" + addDiamond + "钻石");
                }
            }
        }
        // Cleared so onResume cannot show the same reward again.
        addCoin = null;
        addDiamond = null;

        Message message = new Message();
        message.obj = sb.toString();
        message.what = SHOW_DIALOG;
        // ADD_USER_COIN is queued after SHOW_DIALOG, so the text appears first and the totals are
        // stored next.
        handler.sendMessage(message);
        handler.sendEmptyMessage(ADD_USER_COIN);
    }

    @Override
    public void onError(WeiboException e) {
        // A failed Weibo post closes the progress dialog and shows the exception text; no reward
        // text or total update is posted.
        dismissProgressDialog();
        showErrorDialog(e.getMessage());
    }

    @Override
    public void onIOException(IOException e) {
        dismissProgressDialog();
        showErrorDialog(e.getMessage());
    }

    /**
     * Only a 200 reply with a value map in arg[0] continues; any other reply is ignored here. With
     * a valid Weibo session the post starts at once; otherwise auth runs and the post continues in
     * onAuthSuccess.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void dataResponseListener(int code, String message, Object... arg) {
        if (code == 200 && arg.length > 0) {
            Map<String, String> valueMap = (Map<String, String>) arg[0];
            addCoin = valueMap.get("coin");
            totCoin = valueMap.get("tot_coin");
            totDiamond = valueMap.get("tot_diamond");
            addDiamond = valueMap.get("diamond");
            if (shareTypeString.equals("1")) {
                if (shareUtil.isWeiboAuthValid(this)) {
                    shareUtil.shareToSinaWeibo(this, shareContent, picPathString, "", "", ShareActivity.this);
                    Message mes = new Message();
                    mes.what = DISSMISS_SHARE_DIALOG;
                    handler.sendMessage(mes);
                } else {
                    shareUtil.auth(this, "share_to_sina_weibo", false, this);
                }
            } else if (shareTypeString.equals("2")) {
                // The WeiXin share leaves this activity; the reward text is shown in onResume when
                // the user returns.
                shareUtil.shareLocalPicToWeixin(this, picPathString, isWeiXinFriend);
            }
        }
    }

    @Override
    public void errorResponse(MiException e) {
        // Maps the server error code to a message through the application object.
        String errorString = miApplication.getErrorMessage(e.getErrorCode());
        showErrorDialog(errorString);
    }

    /**
     * Reloads the screenshot on each resume. Then, for a WeiXin share with a pending reward, shows
     * coins for normal shares or diamonds for balance results, clears the fields and updates the
     * totals, just as onComplete does for Weibo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initJieTu();
        if (addCoin != null && !"".equals(addCoin) && shareTypeString == "2"
                && shareBalanceResult == false) {
            StringBuffer sb = new StringBuffer();
            if (addCoin != null) {
                int coin = 0;
                try {
                    coin = Integer.parseInt(addCoin);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (coin == 0) {
                    sb.append("分享成功!");
                } else {
                    sb.append("分享成功,获得" + addCoin + "金币");
                }
            }

            addCoin = null;
            addDiamond = null;

            Message message = new Message();
            message.obj = sb.toString();
            message.what = SHOW_DIALOG;
            handler.sendMessage(message);
            handler.sendEmptyMessage(ADD_USER_COIN);
        } else if (addDiamond != null && !"".equals(addDiamond) && shareTypeString == "2"
                && shareBalanceResult == true) {
            StringBuffer sb = new StringBuffer();
            if (addDiamond != null) {
                int diamond = 0;
                try {
                    diamond = Integer.parseInt(addDiamond);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (diamond == 0) {
                    sb.append("分享成功!");
                } else {
                    // Uses the parsed value; an amount that fails to parse counts as 0 and gives
                    // the plain success text.
                    sb.append("分享成功,获得" + diamond + "钻石");
                }
            }

            addCoin = null;
            addDiamond = null;
            Message message = new Message();
            message.obj = sb.toString();
            message.what = SHOW_DIALOG;
            handler.sendMessage(message);
            handler.sendEmptyMessage(ADD_USER_COIN);
        }

    }

    /**
     * Closes the success popup and drops the DialogUtil, so later checks see none.
     */
    public void dissShowDialog() {
        if (dialogUtil != null && dialogUtil.isShowNormalPopupWindow()) {
            dialogUtil.dismissNormalPopupWindow();
            dialogUtil = null;
        }

    }

    /**
     * Back first closes the success popup, then an error dialog, and only then leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (dialogUtil != null && dialogUtil.isShowNormalPopupWindow()) {
            dissShowDialog();
        } else if (isErrorDialog()) {
            dissErrorDialog();
        } else {
            super.onBackPressed();
        }
    }
}
