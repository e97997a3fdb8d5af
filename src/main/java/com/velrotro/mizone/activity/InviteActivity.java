/*
 * Runs the invite-friends screen. On creation it fetches the user's own invite code using the
 * current share token, then shows that code. The server's invited flag decides whether the input
 * for entering someone else's code is revealed or stays hidden. The listeners post what-codes to
 * the shared handler, which switches layouts, adds the code text, dismisses the share popup and
 * opens the gold reward popup. The three share buttons build a message from shareContent plus the
 * configured invite URL. They send it to WeChat, WeChat Moments or Weibo, and Weibo first goes
 * through authorization when no valid session exists, finishing in onAuthSuccess.
 */
package com.velrotro.mizone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.velrotro.mizone.R;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.share.listener.AuthListener;
import com.velrotro.mizone.share.util.ShareUtil;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

import java.io.IOException;
import java.util.Map;

/**
 * 邀请好友页面
 */
public class InviteActivity extends MiBaseActivity implements AuthListener, RequestListener {

    private ShareUtil shareUtil;

    private Button btn_invite_weixin;
    private Button btn_invite_friend;
    private Button btn_invite_weibo;
    private EditText et_input_code;
    private Button btn_confirm;

    /**
     * Share token read once in onCreate and sent with both the code fetch and the code submission.
     */
    private String token;

    /**
     * The user's own code as returned by the server; it is appended to shareContent and displayed
     * in layout_invite_code.
     */
    private String inviteCode;

    /**
     * 当前是否已经点击了“确定”（输入过邀请码或者账号已经被别人邀请了）
     */
    private boolean invited;
    private LinearLayout layout_invite_code;
    private LinearLayout layout_getgold;
    // 获取邀请码后分享等需要的内容
    private String shareContent;
    // 分享到sina微博等分享类型

    private String shareTypeString;
    /**
     * Message codes switched on by the handler below; each listener or button posts one of these
     * instead of changing the layout inline.
     */
    protected static final int SHOW_LOADING_DIALOG = 444;
    protected static final int AFTER_GET_INVITE_CODE = 555;
    protected static final int INVITE_SUCCESS = 666;
    /**
     * Weibo editing popup, replaced by a new window on every showShareWeiboDialog call and closed
     * by the DISSMISS_SHARE_DIALOG branch or its close button.
     */
    private PopupWindow sharePopupWindow;
    public static final int DISSMISS_SHARE_DIALOG = 111;
    private LinearLayout inviteInputLayout;
    private ImageView showInviteFontImg;
    private LinearLayout layout_top;
    private LinearLayout layout_bottom;

    /**
     * Gold reward popup created in showInputSuccessDialog; it is closed by its own button or by
     * onPause.
     */
    private PopupWindow inviteSuccessPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        // Must follow setContentView, since initView looks up views in the inflated layout and
        // immediately hides the code input.
        initView();
        shareUtil = new ShareUtil();
        token = ShareManager.getInstance(this).getCurrentToken();

        // 获取邀请码，显示邀请码，填充分享内容
        httpRequestManager.getUserVitationCode(token, new GetInviteCodeListener());
        // Holds the message template; GetInviteCodeListener appends the fetched code to this
        // value, so it has to be set before that callback runs.
        shareContent = ShareUtil.getShareContent(this, ShareUtil.SHARE_INVITE_MESSAGE);
        // The loading dialog is shown through the handler and stays up until AFTER_GET_INVITE_CODE
        // or a fetch error dismisses it.
        Message message = new Message();
        message.what = SHOW_LOADING_DIALOG;
        handler.sendMessage(message);

    }

    /**
     * Handles the reply to submitting a friend's code from the confirm button.
     */
    public class InputInviteCodeListener extends BaseDataResponseListener {

        @SuppressWarnings("unchecked")
        @Override
        public void dataResponseListener(int code, String message, Object... datas) {
            super.dataResponseListener(code, message, datas);
            dismissProgressDialog();
            // Only a 200 with a payload counts as success; any other reply just closes the
            // progress dialog and leaves invited as it was.
            if (code == 200 && datas.length > 0) {
                Map<String, String> result = (Map<String, String>) datas[0];
                String sumCoin = result.get("tot_coin");
                String giveCoin = result.get("coin");
                refreashUserInfo();

                Message successMessage = new Message();
                successMessage.what = INVITE_SUCCESS;
                // For example a coin value of "50" gives arg1 = 50 and a popup showing 50; an
                // empty string leaves arg1 at its default 0.
                if (!"".equals(giveCoin))
                    successMessage.arg1 = Integer.parseInt(giveCoin);
                handler.sendMessage(successMessage);
                // The handler reads invited when the message is dispatched, not when it is posted,
                // so this assignment can affect which layout INVITE_SUCCESS picks.
                invited = true;
            }
        }

        @Override
        public void errorResponse(MiException e) {
            super.errorResponse(e);
            dismissProgressDialog();
            // The server error code arrives as a string and is parsed to an int to look up a
            // readable message for the dialog.
            int errorCode = Integer.parseInt(e.getErrorCode());
            String errorMessage = miApplication.getErrorMessage(errorCode);
            showErrorDialog(errorMessage);
            invited = false;
        }

    }

    /**
     * 获取邀请码的监听器
     *
     */
    public class GetInviteCodeListener extends BaseDataResponseListener {

        @SuppressWarnings("unchecked")
        @Override
        public void dataResponseListener(int code, String message, Object... datas) {
            super.dataResponseListener(code, message, datas);
            // On success stores the code and the invited flag, then lets the handler update the
            // screen.
            if (code == 200 && datas.length > 0) {
                Map<String, Object> result = (Map<String, Object>) datas[0];
                inviteCode = (String) result.get("invite_code");
                // If the template is "Join me " and the code is "AB12", shareContent becomes "Join
                // me AB12"; the invite URL is added only when a share is sent.
                shareContent = shareContent + inviteCode;
                // The server's flag is unboxed here; true means the input for entering a code
                // stays hidden.
                invited = (Boolean) result.get("invited");
                Message handlerMsg = new Message();
                handlerMsg.what = AFTER_GET_INVITE_CODE;
                handler.sendMessage(handlerMsg);
            }
        }

        @Override
        public void errorResponse(MiException e) {
            super.errorResponse(e);
            dismissProgressDialog();
            int errorCode = Integer.parseInt(e.getErrorCode());
            String errorMessage = miApplication.getErrorMessage(errorCode);
            showErrorDialog(errorMessage);
        }

    }

    /**
     * All screen updates posted by the listeners and the Weibo dialog pass through here. Each
     * message is routed by its what value after the default dispatch.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case INVITE_SUCCESS:
                    // After a successful submit invited is normally true, so this usually hides
                    // the input and switches to the invited-success image.
                    if (!invited) {
                        inviteCodeDisplay();
                    } else {
                        inviteCodeHide();
                    }
                    showInputSuccessDialog(msg.arg1);
                    break;
                case AFTER_GET_INVITE_CODE:
                    // The input starts hidden from initView, so it is only revealed for users the
                    // server reports as not yet invited.
                    if (!invited) {
                        inviteCodeDisplay();
                    }
                    dismissProgressDialog();
                    MiTextView codeView = new MiTextView(InviteActivity.this);
                    // String concatenation turns a missing code into the text "null" rather than
                    // throwing.
                    codeView.setText(inviteCode + "");
                    codeView.setTextColor(getResources().getColor(R.color.light_blue), Color.BLACK);
                    // addView appends, so every AFTER_GET_INVITE_CODE message adds another code
                    // view rather than replacing one.
                    layout_invite_code.addView(codeView);

                    break;
                case SHOW_LOADING_DIALOG:
                    showProgressDialog("");
                    break;
                case DISSMISS_SHARE_DIALOG:
                    if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                        sharePopupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every button plays the click sound before its action.
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
            switch (view.getId()) {
                case R.id.btn_confirm:
                    /* 确认输入的邀请码按钮 */
                    showProgressDialog("");
                    // Reports a tracking click for the confirm action before the request is sent.
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200234510,c3119,i0,m202,h");
                    String inviteCode = et_input_code.getText().toString();
                    // Sends whatever was typed, including an empty string; the result arrives in
                    // InputInviteCodeListener.
                    httpRequestManager.userVitationCode(token, inviteCode, new InputInviteCodeListener());
                    break;
                case R.id.btn_invite_weixin:
                    /* 点击分享到微信 */
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200234508,c3119,i0,m202,h");
                    // Without WeChat installed, a notice dialog is shown and nothing is shared.
                    if (shareUtil.isHasWeiXin(getApplicationContext())) {
                        GameConfig gameConfig = ShareManager.getInstance(getApplicationContext()).getGameSetting();
                        StringBuffer content = new StringBuffer();
                        content.append(shareContent).append(gameConfig.getShare_invite_message_url());
                        // The last argument is false here and true for the Moments button below;
                        // the two branches are otherwise identical.
                        shareUtil.shareTextToWeixin(InviteActivity.this, content.toString(), false);
                    } else {
                        showSampleDialog(getString(R.string.no_weixin_message));
                    }
                    break;
                case R.id.btn_invite_friend:
                    /* 点击分享到微信朋友圈 */
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200234507,c3119,i0,m202,h");
                    if (shareUtil.isHasWeiXin(getApplicationContext())) {
                        GameConfig gameConfig = ShareManager.getInstance(getApplicationContext()).getGameSetting();
                        StringBuffer content = new StringBuffer();
                        content.append(shareContent).append(gameConfig.getShare_invite_message_url());
                        shareUtil.shareTextToWeixin(InviteActivity.this, content.toString(), true);
                    } else {
                        showSampleDialog(getString(R.string.no_weixin_message));
                    }
                    break;
                case R.id.btn_invite_weibo:
                    /* 点击分享到微博 */
                    /* 手机端分享到微博 */
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200234509,c3119,i0,m202,h");
                    /* 微信分享到微博 */
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200234508,c3119,i0,m202,h");
                    // Two tracking clicks are reported above; the popup is prefilled with
                    // shareContent without the URL, which is appended when the post is sent.
                    showShareWeiboDialog(shareContent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param text
     *            分享到微博的内容
     */
    private void showShareWeiboDialog(final String text) {
        // Builds and shows a full-screen popup where the Weibo text can be edited before sending.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_share_weibo, null);
        Button btn_weibo_close = (Button) layout.findViewById(R.id.btn_weibo_close);
        Button btn_send_weibo = (Button) layout.findViewById(R.id.btn_send_weibo);
        final EditText et_share_content = (EditText) layout.findViewById(R.id.et_share_content);

        et_share_content.setText(text);
        btn_weibo_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                sharePopupWindow.dismiss();
            }
        });
        btn_send_weibo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                // The edited text is written back to the field so that onAuthSuccess, which runs
                // after authorization, posts the edited version.
                shareContent = et_share_content.getText().toString();
                if (shareUtil.isWeiboAuthValid(InviteActivity.this)) {
                    GameConfig gameConfig = ShareManager.getInstance(getApplicationContext()).getGameSetting();
                    StringBuffer content = new StringBuffer();
                    content.append(shareContent).append(gameConfig.getShare_invite_message_url());
                    shareUtil.shareToSinaWeibo(InviteActivity.this, content.toString(), "", "", "", InviteActivity.this);
                } else
                shareUtil.auth(InviteActivity.this, "share_to_sina_weibo", false, InviteActivity.this);

                // The popup is closed by posting DISSMISS_SHARE_DIALOG, which checks that the
                // window is still showing before dismissing it.
                Message msg = new Message();
                msg.what = DISSMISS_SHARE_DIALOG;
                // 通过异步事件来隐藏分享对话框
                handler.sendMessage(msg);

            }
        });
        sharePopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View page = this.getWindow().findViewById(android.R.id.content);
        if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
        } else {
            sharePopupWindow.setFocusable(true);
            // Anchored to the activity's content view and centred so the popup covers the page;
            // focusable lets the text field take input.
            sharePopupWindow.showAtLocation(page, Gravity.CENTER, 0, 0);
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
        }
    }

    /**
     * Looks up views, attaches the shared click listener to the four buttons and starts in the
     * hidden-input state until the server reply arrives.
     */
    private void initView() {
        layout_invite_code = (LinearLayout) findViewById(R.id.layout_invite_code);
        layout_getgold = (LinearLayout) findViewById(R.id.layout_getgold);
        btn_invite_weixin = (Button) findViewById(R.id.btn_invite_weixin);
        btn_invite_friend = (Button) findViewById(R.id.btn_invite_friend);
        btn_invite_weibo = (Button) findViewById(R.id.btn_invite_weibo);
        et_input_code = (EditText) findViewById(R.id.et_input_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        layout_top = (LinearLayout) findViewById(R.id.layout_top);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        inviteInputLayout = (LinearLayout) findViewById(R.id.invite_input_layout);
        showInviteFontImg = (ImageView) findViewById(R.id.show_invite_image);

        btn_confirm.setOnClickListener(onClickListener);
        btn_invite_weixin.setOnClickListener(onClickListener);
        btn_invite_friend.setOnClickListener(onClickListener);
        btn_invite_weibo.setOnClickListener(onClickListener);
        inviteCodeHide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Whenever the activity pauses, the gold reward popup is closed if it is showing.
        if (inviteSuccessPopupWindow != null && inviteSuccessPopupWindow.isShowing()) {
            inviteSuccessPopupWindow.dismiss();
        }

    }

    /**
     * Hides the code input and shows the invited-success image; the top background is the same
     * drawable in both states.
     */
    private void inviteCodeHide() {
        layout_top.setBackgroundResource(R.drawable.invite_friends_bg_01);
        inviteInputLayout.setVisibility(View.GONE);
        showInviteFontImg.setImageResource(R.drawable.invited_succ_font);
    }

    private void inviteCodeDisplay() {
        layout_top.setBackgroundResource(R.drawable.invite_friends_bg_01);
        inviteInputLayout.setVisibility(View.VISIBLE);
        showInviteFontImg.setImageResource(R.drawable.invite_font_friends);
    }

    /**
     * Shows the reward popup with the gold gained; for example goldAdd 50 is passed to NumUtil as
     * "50" to build the number view.
     */
    private void showInputSuccessDialog(int goldAdd) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_invite, null);
        Button invite_close = (Button) layout.findViewById(R.id.invite_close);
        LinearLayout invite_layout = (LinearLayout) layout.findViewById(R.id.invite_layout);
        NumUtil numUtil = new NumUtil();
        numUtil.getGoldAddView(this, invite_layout, goldAdd + "");
        invite_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                inviteSuccessPopupWindow.dismiss();
            }
        });

        // A new popup is created only when none is showing, so a repeated success message will not
        // stack windows.
        if (inviteSuccessPopupWindow != null && inviteSuccessPopupWindow.isShowing()) {
        } else {
            inviteSuccessPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            View page = this.getWindow().findViewById(android.R.id.content);

            inviteSuccessPopupWindow.setFocusable(true);
            inviteSuccessPopupWindow.showAtLocation(page, Gravity.CENTER, 0, 0);
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Dialog_Show);
        }
    }

    @Override
    public void onComplete(String response) {

    }

    @Override
    public void onIOException(IOException e) {

    }

    @Override
    public void onError(WeiboException e) {

    }

    @Override
    public void onAuthSuccess(String shareVia, Bundle bundle) {
        // Posts shareContent, which holds any text edited in the Weibo dialog, followed by the
        // configured invite URL, once authorization succeeds.
        shareUtil.shareToSinaWeibo(this, shareContent + ShareManager.getInstance(getApplicationContext()).getGameSetting().getShare_invite_message_url(), "", "", "", this);
    }

    @Override
    public void onAuthFail(String shareVia, Throwable e) {

    }

}
