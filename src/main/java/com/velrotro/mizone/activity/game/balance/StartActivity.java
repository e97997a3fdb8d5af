/*
 * Runs the start screen of the balance game and its stage-choice popup. On creation it shows the
 * explanation screen once and parses per-stage unlock prices from the game config. On resume it
 * starts background music and posts SHOW_STAGE to the handler, which opens the popup. Each popup
 * row is wired by initStageImage: unlocked stages go through selectStage and locked ones through
 * buyStage, and both end in clickStart. clickStart writes a JSON settings string into
 * BalanceGame's static field and launches that activity. The popup reference is shared by
 * showStageWindow, onPause and onBackPressed, which dismiss it and clear it.
 */
package com.velrotro.mizone.activity.game.balance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.NumUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends MiBaseActivity{

    private ImageButton ibt_tip;
    private ImageButton ibt_start;
    private ImageButton ibt_bang;

    /**
     * Message code posted from onResume; the handler opens the stage popup only for this value.
     */
    private static final int SHOW_STAGE = 787;
    /**
     * Unlock price per stage, indexed by stage minus one. It has four slots, and a slot stays 0
     * when the config gives no value for it.
     */
    private int[] stageCoins;
    private GameConfig gameSetting;
    /**
     * The stage-choice popup currently shown, or null. onPause and onBackPressed dismiss it and
     * reset it to null.
     */
    private PopupWindow resultPopupWindow;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_start);
        // The flag is cleared right after the explanation is launched, so it appears only on the
        // first entry.
        if (ShareManager.getInstance(this).isFirstGetInBalanceGame()) {
            Intent intent = new Intent(this, GameExplainActivity.class);
            startActivity(intent);
            ShareManager.getInstance(this).setFirstGetInBalanceGame(false);
        }
        gameSetting = ShareManager.getInstance(this).getGameSetting();
        stageCoins = new int[4];
        String game_balance_stage_coin = gameSetting.getGame_balance_stage_coin();
        if (game_balance_stage_coin != null && !TextUtils.isEmpty(game_balance_stage_coin)) {
            // The config is a bracketed comma list. Brackets are stripped and the rest is split,
            // so "[0,100,200,300]" gives stageCoins[2] = 200.
            String coins = game_balance_stage_coin.replace("[", "").replace("]", "");
            String[] str = coins.split(",");
            // The try wraps the whole loop, so a non-numeric entry stops parsing there. Earlier
            // slots keep their parsed prices and later slots stay 0.
            try {
                for (int i = 0; i < str.length; i++) {
                    stageCoins[i] = Integer.valueOf(str[i].trim());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        initView();
    }

    private void initView() {
        ibt_tip = (ImageButton) findViewById(R.id.ibt_tip);
        ibt_start = (ImageButton) findViewById(R.id.ibt_start);
        ibt_bang = (ImageButton) findViewById(R.id.ibt_bang);
        ibt_tip.setOnClickListener(onClickListener);
        ibt_start.setOnClickListener(onClickListener);
        ibt_bang.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("StartActivity", "isCreate: " + ShareManager.getInstance(this).isGameOnCreate());
        // Music setup and the popup only happen when the shared flag is false. Posting SHOW_STAGE
        // with a 50 ms delay runs showStageWindow after onResume has returned, not inside it.
        if (!ShareManager.getInstance(this).isGameOnCreate()) {
            SoundEffectManager.getInstance().init(this);
            SoundEffectManager.getInstance().initGameBackgroundPlayer(this, 1);
            changeBackgroundMusic(true);
            handler.sendEmptyMessageDelayed(SHOW_STAGE, 50);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a popup that is showing is dismissed and cleared; a hidden one keeps its reference.
        if (resultPopupWindow != null) {
            if (resultPopupWindow.isShowing()) {
                resultPopupWindow.dismiss();
                resultPopupWindow = null;
            }
        }
    }

    /**
     * A buyStageCoin of 0 is a normal start. A positive value is the unlock price: it is sent as
     * the BuyStageCoin extra and subtracted from the coin count in the JSON.
     */
    private void clickStart(int stage, int buyStageCoin) {
        boolean isFirstInGame = ShareManager.getInstance(getApplicationContext()).isFirstShowGameInfo();
        Intent intent = new Intent(this, BalanceGame.class);
        float baseSpeed = 2;
        int useCoin = 0;
        int userCoin = 0;
        String reviveCoin;
        String diamond_game = gameSetting.getDiamond_game();
        // diamond_game must parse as a float. This line sits outside the JSONException try, so a
        // parse failure is not caught here.
        float randDiamond = Float.valueOf(diamond_game);
        reviveCoin = gameSetting.getCoin_revive();
        JSONObject jsonObject = new JSONObject();
        if (buyStageCoin > 0) {
            intent.putExtra("BuyStageCoin", buyStageCoin);
            useCoin = buyStageCoin;
        }
        intent.putExtra("stage", stage);
        try {
            boolean isOpenSound = ShareManager.getInstance(this).getSoundStatus();
            jsonObject.put("musicOn", String.valueOf(isOpenSound ? 1 : 0));
            // The JSON stage is zero-based, so stage 1 is sent as "0".
            jsonObject.put("stage", String.valueOf(stage - 1));
            jsonObject.put("reviveCoin", reviveCoin);
            jsonObject.put("isFirstInGame", String.valueOf(isFirstInGame ? 1 : 0));
            // Stage 1 keeps speed 2 and the base diamond rate. For example, stage 3 with
            // diamond_game "0.1" gives baseSpeed 2.7 and randDiamond 0.5.
            switch (stage) {
                case 2 :
                    baseSpeed += 0.4f;
                    randDiamond = randDiamond * 3;
                    break;
                case 3 :
                    baseSpeed += 0.7f;
                    randDiamond = randDiamond * 5;
                    break;
                case 4 :
                    baseSpeed += 1.0f;
                    randDiamond = randDiamond * 7;
                    break;
            }
            jsonObject.put("baseSpeed", String.valueOf(baseSpeed));
            jsonObject.put("randDiamond", String.valueOf(randDiamond));
            // Without a logged-in user, no difficulty is added and userCoin stays 0, so the sent
            // coin count is minus any purchase price.
            if (currentUser != null) {
                userCoin = currentUser.getGold();
                String friName = "abc";
                String friImg = "";
                jsonObject.put("difficulty", gameSetting.getDiffi_balance());
                if (friName != null && !"".equals(friName)) {
                    jsonObject.put("friName", friName);
                }
                if (friImg != null && !"".equals(friImg)) {
                    jsonObject.put("friImg", friImg);
                }
            }
            // Sends the coins left after the purchase; for example, gold 500 with price 200 gives
            // "300".
            jsonObject.put("userCoin", String.valueOf(userCoin - useCoin));
            // Set before startActivity below. If a JSONException is thrown, this assignment is
            // skipped and the field keeps its previous value.
            BalanceGame.Balance_Game_Setting = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Music is paused before the game activity is started.
        SoundEffectManager.getInstance().pauseAllMusic();
        startActivity(intent);

    }

    /**
     * The leaderboard needs a logged-in user; otherwise the login dialog opens.
     */
    private void clickBang() {
        if (currentUser != null) {
            Intent intent = new Intent(this, BalanceBangActivity.class);
            startActivity(intent);
        } else {
            showLoginDialog(LOGIN_POSITON_Game);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and stays on this screen. Only when no popup is showing
        // does it stop the music, open ChooseGameActivity with is_check false and finish this
        // activity.
        if (resultPopupWindow != null) {
            if (resultPopupWindow.isShowing()) {
                resultPopupWindow.dismiss();
                resultPopupWindow = null;
                return;
            }
        }
        changeBackgroundMusic(false);
        Intent intent = new Intent(this, ChooseGameActivity.class);
        intent.putExtra("is_check", false);
        startActivity(intent);
        finish();
    }

    /**
     * Wires the four stage rows through initStageImage, then shows a full-size popup centred on
     * the content view.
     */
    private void showStageWindow() {
        LayoutInflater flater = LayoutInflater.from(this);
        View view = flater.inflate(R.layout.popwindow_balance_game_statge_choose, null);
        RelativeLayout layout_stage_choose = (RelativeLayout) view.findViewById(R.id.layout_stage_choose);
        layout_stage_choose.setBackgroundResource(R.drawable.gb_stage_bg);
        ImageView game_balance_statge_1 = (ImageView) view.findViewById(R.id.game_balance_statge_1);
        ImageButton game_balance_statge_btn1 = (ImageButton) view.findViewById(R.id.game_balance_statge_btn1);
        ImageView game_balance_statge_2 = (ImageView) view.findViewById(R.id.game_balance_statge_2);
        ImageButton game_balance_statge_btn2 = (ImageButton) view.findViewById(R.id.game_balance_statge_btn2);
        ImageView game_balance_statge_3 = (ImageView) view.findViewById(R.id.game_balance_statge_3);
        ImageButton game_balance_statge_btn3 = (ImageButton) view.findViewById(R.id.game_balance_statge_btn3);
        ImageView game_balance_statge_4 = (ImageView) view.findViewById(R.id.game_balance_statge_4);
        ImageButton game_balance_statge_btn4 = (ImageButton) view.findViewById(R.id.game_balance_statge_btn4);

        LinearLayout game_balance_stage_coin_show_1 = (LinearLayout) view.findViewById(R.id.game_balance_stage_coin_show_1);
        LinearLayout game_balance_stage_coin_show_2 = (LinearLayout) view.findViewById(R.id.game_balance_stage_coin_show_2);
        LinearLayout game_balance_stage_coin_show_3 = (LinearLayout) view.findViewById(R.id.game_balance_stage_coin_show_3);
        LinearLayout game_balance_stage_coin_show_4 = (LinearLayout) view.findViewById(R.id.game_balance_stage_coin_show_4);

        initStageImage(1, game_balance_statge_1,game_balance_statge_btn1, game_balance_stage_coin_show_1);
        initStageImage(2, game_balance_statge_2,game_balance_statge_btn2, game_balance_stage_coin_show_2);
        initStageImage(3, game_balance_statge_3,game_balance_statge_btn3, game_balance_stage_coin_show_3);
        initStageImage(4, game_balance_statge_4,game_balance_statge_btn4, game_balance_stage_coin_show_4);
        try {
            resultPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            View parentView = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            // A non-focusable popup leaves key events, including back, with the activity, so
            // onBackPressed can close it.
            resultPopupWindow.setFocusable(false);
            resultPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initStageImage(final int stage, ImageView game_balance_statge, ImageButton game_balance_statge_btn, LinearLayout game_balance_stage_coin_show) {
        // A stage is locked when it is above the unlocked-stage count. With a count of 2, stages 1
        // and 2 are open and stages 3 and 4 are locked.
        boolean isLocked = (stage <= miApplication.getBalance_stage()) ? false : true;
        int btnRes, imageRes;
        Log.i("gameSetting", "isLocked: " + isLocked + " balance_stage: " + miApplication.getBalance_stage());
        btnRes = switchBtnImage(isLocked, stage);
        imageRes = switchImage(isLocked, stage);
        game_balance_statge_btn.setBackgroundResource(btnRes);
        game_balance_statge.setBackgroundResource(imageRes);
        OnClickListener onClickListener = null;
        if (isLocked) {
            // Locked rows show their price from stageCoins[stage - 1], and a click goes to
            // buyStage instead of selectStage.
            game_balance_stage_coin_show.setVisibility(View.VISIBLE);
            NumUtil numUtil = new NumUtil();
            numUtil.displayGoldView(this, game_balance_stage_coin_show, String.valueOf(stageCoins[stage - 1]));
            onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    buyStage(stage);
                }
            };
        } else {
            game_balance_stage_coin_show.setVisibility(View.GONE);
            onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    selectStage(stage);
                }
            };
        }
        // The image and the button share one listener, so both react the same way.
        game_balance_statge_btn.setOnClickListener(onClickListener);
        game_balance_statge.setOnClickListener(onClickListener);
    }

    private int switchImage(boolean isLocked, int stage) {
        // Stage 1 has a single image whatever the lock state. A stage outside 1 to 4 leaves -1.
        int resImage = -1;
        switch (stage) {
            case 1 :
                resImage = R.drawable.gb_stage_1;
                break;
            case 2 :
                if (isLocked) {
                    resImage = R.drawable.gb_stage_2_locked;
                } else {
                    resImage = R.drawable.gb_stage_2;
                }
                break;
            case 3 :
                if (isLocked) {
                    resImage = R.drawable.gb_stage_3_locked;
                } else {
                    resImage = R.drawable.gb_stage_3;
                }
                break;
            case 4 :
                if (isLocked) {
                    resImage = R.drawable.gb_stage_4_locked;
                } else {
                    resImage = R.drawable.gb_stage_4;
                }
                break;
        }
        return resImage;
    }
    /**
     * 根据关卡返回对应的图片资源id
     * @param isLocked 是否锁定
     * @param stage 关卡数
     * @return 图片资源id，未知关卡返回-1
     */
    private int switchBtnImage(boolean isLocked, int stage) {
        int resImage = -1;
        switch (stage) {
            case 1 :
                // Stage 1 always gets the go selector, even when isLocked is true.
                resImage = R.drawable.selector_btn_stage_btn_go1;
                break;
            case 2 :
                if (isLocked) {
                    resImage = R.drawable.selector_btn_stage_btn_locked_2;
                } else {
                    resImage = R.drawable.selector_btn_stage_btn_go2;
                }
                break;
            case 3 :
                if (isLocked) {
                    resImage = R.drawable.selector_btn_stage_btn_locked_3;
                } else {
                    resImage = R.drawable.selector_btn_stage_btn_go3;
                }
                break;
            case 4 :
                if (isLocked) {
                    resImage = R.drawable.selector_btn_stage_btn_locked_4;
                } else {
                    resImage = R.drawable.selector_btn_stage_btn_go4;
                }
                break;
        }
        return resImage;
    }

    /**
     * Records a tracking click for the chosen stage, then starts the game with no purchase price.
     */
    protected void selectStage(int stage) {
        switch (stage) {
            case 1 :
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236182,c3119,i0,m202,h");//关卡1
                break;
            case 2 :
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236183,c3119,i0,m202,h");//关卡2
                break;
            case 3 :
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236184,c3119,i0,m202,h");//关卡3
                break;
            case 4 :
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236185,c3119,i0,m202,h");//关卡4
                break;
        }
        clickStart(stage, 0);
    }

    protected void buyStage(int stage) {
        Log.i("BalanceStage", "bugStage: " + stage + " balance_stage: " + miApplication.getBalance_stage());
        // Requires a logged-in user; otherwise the login dialog opens and nothing is bought.
        if (currentUser != null) {
            // Gold must be strictly greater than the price, so gold 100 against a price of 100
            // shows the not-enough-gold dialog.
            if (currentUser.getGold() > stageCoins[stage - 1]) {

                // Only the next stage can be bought. With 1 stage unlocked, stage 2 passes
                // (difference 1), while stage 3 (difference 2) shows the no-skipping dialog.
                if (stage - miApplication.getBalance_stage() >= 2)  {
                    showErrorDialog("不能越关");
                } else {
                    // Unlock progress is raised before the game starts. Gold is not changed here;
                    // the price only reduces userCoin in the JSON.
                    miApplication.setBalance_stage(stage);
                    clickStart(stage, stageCoins[stage - 1]);
                }
            } else {
                showErrorDialog("金币不足");
            }
        } else {
            showLoginDialog(LOGIN_POSITON_Game);
        }
    }

    /**
     * Shared by the tip, start and leaderboard buttons. Each click plays the button sound and
     * records a tracking click before its own action.
     */
    private OnClickListener  onClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
            switch (v.getId()) {
                case R.id.ibt_tip :
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236179,c3119,i0,m202,h");//点击规则讲解按钮
                    Intent intent = new Intent(StartActivity.this, GameExplainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ibt_start :
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236180,c3119,i0,m202,h");//进入游戏
                    showStageWindow();
                    break;
                case R.id.ibt_bang :
                    CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200236181,c3119,i0,m202,h");//点击排行榜
                    clickBang();
                    break;
            }
        }
    };

    /**
     * Overrides dispatchMessage itself and acts only on SHOW_STAGE; any other message is ignored.
     */
    private Handler handler = new Handler() {

        public void dispatchMessage(Message msg) {
            if (msg.what == SHOW_STAGE) {
                showStageWindow();
            }
        };
    };
}
