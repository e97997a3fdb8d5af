/*
 * Lets the player pick a drinking-game mode and a coin stake before starting GameActivity, or
 * start a practice round with no stake. Each mode button stores an index into Content.modeArray
 * and opens a popup showing that mode's seconds, bottle count and reward. Holding the popup's prev
 * or next button runs a worker thread that steps the shared coin field every 100 ms and posts to
 * the handler, which redraws the digits and reward on the main thread. The chosen stake and mode
 * reach GameActivity only through Content's static fields, so both are set before the activity is
 * started. One popupWindow field holds whichever popup was opened last, and back closes it before
 * leaving for ChooseGameActivity.
 */
package com.velrotro.mizone.activity.game.drinking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;
import com.velrotro.mizone.activity.game.ChooseGameActivity;
import com.velrotro.mizone.game.drinking.content.Content;
import com.velrotro.mizone.game.drinking.model.Mode;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.manager.SoundEffectManager;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.util.CodeTrackUtil;
import com.velrotro.mizone.util.ImageUtil;
import com.velrotro.mizone.util.NumUtil;
import com.velrotro.mizone.view.MiTextView;

public class ChooseActivity2 extends MiBaseActivity {

    /**
     * Stake offered when the popup opens, unless maxCoin is lower, in which case the stake starts
     * at maxCoin.
     */
    private static final int DEFAULT_COIN = 50;
    public static final int MSG_WHAT_COIN_CHANGE = 0;
    private Game game;
    private ImageButton ibt_tip, ibt_mode1, ibt_mode2, ibt_mode3, ibt_practise;
    private PopupWindow popupWindow;
    /**
     * Page of the tip popup on show, 1 or 2; the page text is always out of 2.
     */
    private int page;
    private LinearLayout layout_coin_in;
    /**
     * Stake being chosen; written by the CoinThread workers and read by the handler and the start
     * button.
     */
    private int coin = DEFAULT_COIN;
    private Mode mode;
    /**
     * Index into Content.modeArray of the mode button last pressed; -1 until one is pressed.
     */
    private int modeIndex = -1;
    private MiTextView mtxt_reward;
    /**
     * Upper bound for the stake; initData lowers it to the user's gold when that is below 100.
     */
    private int maxCoin = 100;
    /**
     * Floor for the prev button; a stake of 0 can be reached here but the start button refuses it.
     */
    private int minCoin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drinking_choose2);

        initView();
        initData();
    }

    /**
     * Built as the activity is constructed, so it posts to the main thread; worker threads send
     * messages here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case MSG_WHAT_COIN_CHANGE:
                // Old digit views are cleared first because getGoldView is handed the container to
                // fill for the new value.
                layout_coin_in.removeAllViews();
                NumUtil numUtil = new NumUtil();
                numUtil.getGoldView(ChooseActivity2.this, layout_coin_in, String.valueOf(coin));
                // Odds of "n+" have no fixed multiplier, so the reward is left alone; otherwise
                // reward is stake times odds, e.g. stake 50 with odds "4" shows 200.
                if(!Content.modeArray[modeIndex].getOdds().equals("n+")){
                mtxt_reward.setText(String.valueOf(coin*Integer.valueOf(Content.modeArray[modeIndex].getOdds())));                
                }
                break;
            }
        };
    };

    /**
     * Needs a logged-in user with gold above zero; any popup still showing is closed first because
     * popupWindow only tracks one popup.
     */
    public void clickMode() {
        if (currentUser != null) {
            if (currentUser.getGold() > 0) {
                dissmissDialog();
                showOodsDialog();
            } else {
                showSampleDialog(getString(R.string.game_no_coin));
            }
        } else {
            showLoginDialog(LOGIN_POSITON_Game);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The tip opens only on the first focus gain ever; the flag is saved as false right away
        // so later visits skip it.
        if (hasFocus && ShareManager.getInstance(this).isFirstGetInChooseGame()) {
            showTipDialog();
            ShareManager.getInstance(this).setFirstGetInChooseGame(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void initView() {
        setRewardVisible(View.VISIBLE);
        ibt_tip = (ImageButton) findViewById(R.id.ibt_tip);
        ibt_mode1 = (ImageButton) findViewById(R.id.ibt_mode1);
        ibt_mode2 = (ImageButton) findViewById(R.id.ibt_mode2);
        ibt_mode3 = (ImageButton) findViewById(R.id.ibt_mode3);
        ibt_practise = (ImageButton) findViewById(R.id.ibt_practise);

        // All five buttons share one listener, which branches on the view id.
        ibt_tip.setOnClickListener(buttonListener);
        ibt_mode1.setOnClickListener(buttonListener);
        ibt_mode2.setOnClickListener(buttonListener);
        ibt_mode3.setOnClickListener(buttonListener);
        ibt_practise.setOnClickListener(buttonListener);
    }

    private void initData() {
        // With no logged-in user, maxCoin stays at 100.
        if (currentUser != null) {
            int userCoin = currentUser.getGold();
            if (userCoin < maxCoin) {
                maxCoin = userCoin;
            }
        }
        // Example: a user with 30 gold gets maxCoin 30 and stake 30; a user with 500 gold gets
        // maxCoin 100 and stake 50.
        if(maxCoin<DEFAULT_COIN){
            coin = maxCoin;
        }else{
            coin = DEFAULT_COIN;
        }
    }

    private OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button plays the click sound, then reports the click through CodeTrackUtil
            // before acting.
            SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
            switch (v.getId()) {
            case R.id.ibt_tip:{
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223609,c3119,i0,m202,h");
                showTipDialog();
                break;
            }
            case R.id.ibt_mode1:{
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223610,c3119,i0,m202,h");
                // modeIndex must be set before clickMode, since showOodsDialog reads
                // Content.modeArray[modeIndex].
                modeIndex = Content.MODE_4;
                clickMode();
                break;
            }
            case R.id.ibt_mode2:{
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223611,c3119,i0,m202,h");
                modeIndex = Content.MODE_6;
                clickMode();
                break;
            }
            case R.id.ibt_mode3:{
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223612,c3119,i0,m202,h");
                modeIndex = Content.MODE_NN;
                clickMode();
                break;
            }
            case R.id.ibt_practise: {
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223597,c3119,i0,m202,h");
                // Practice skips the login check and stake popup; a coin value of 0 marks nothing
                // staked.
                Content.currentMode = Content.modeArray[Content.MODE_P];
                Content.coin = 0;
                Intent intent = new Intent(ChooseActivity2.this, GameActivity.class);
                startActivity(intent);
                // Finishing means back from the game cannot return to this screen.
                finish();
                break;
            }
            }
        }

    };

    /**
     * Inflates a fresh popup on each call and re-points the layout_coin_in and mtxt_reward fields
     * at it, so the handler updates the popup now on screen.
     */
    private void showOodsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_oods, null);
        ImageButton ibt_close = (ImageButton) view.findViewById(R.id.ibt_close);
        ImageButton ibt_prev = (ImageButton) view.findViewById(R.id.ibt_prev);
        ImageButton ibt_next = (ImageButton) view.findViewById(R.id.ibt_next);
        layout_coin_in = (LinearLayout) view.findViewById(R.id.layout_coin_in);
        NumUtil numUtil = new NumUtil();
        numUtil.getGoldView(this, layout_coin_in, String.valueOf(coin));
        MiTextView mtxt_sec = (MiTextView) view.findViewById(R.id.mtxt_sec);
        MiTextView mtxt_bottle = (MiTextView) view.findViewById(R.id.mtxt_bottle);
        mtxt_reward = (MiTextView) view.findViewById(R.id.mtxt_reward);
        View layout_reward = view.findViewById(R.id.layout_reward);
        ImageButton ibt_start = (ImageButton) view.findViewById(R.id.ibt_start);
        // For "n+" odds the whole reward row is hidden rather than showing a product.
        if(Content.modeArray[modeIndex].getOdds().equals("n+")){
            layout_reward.setVisibility(View.GONE);
        }else{
            mtxt_reward.setText(String.valueOf(coin*Integer.valueOf(Content.modeArray[modeIndex].getOdds())));            
        }
        mtxt_sec.setText(String.valueOf(Content.modeArray[modeIndex].getSec()));
        mtxt_bottle.setText(String.valueOf(Content.modeArray[modeIndex].getNum()));
        ibt_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                dissmissDialog();
                // Closing resets the stake to the same default initData picks, so the next mode
                // opens with it again; maxCoin is kept.
                if (maxCoin < DEFAULT_COIN) {
                    coin = maxCoin;
                } else {
                    coin = DEFAULT_COIN;
                }
            }
        });
        
        // Holding the button keeps raising the stake until released
        ibt_next.setOnTouchListener(new OnTouchListener() {
            private CoinThread thread;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    // A new thread is made per press because a Thread cannot be started again once
                    // run has ended.
                    thread = new CoinThread();
                    thread.start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Interrupting wakes the sleep with InterruptedException, which ends the loop.
                    thread.interrupt();
                    break;
                }
                // Returning false leaves the event to the view's other handling.
                return false;
            }

            class CoinThread extends Thread {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // The stake stops at maxCoin, but a message is still sent each tick;
                            // holding from 50 with maxCoin 100 reaches 100 after 50 steps, about
                            // five seconds.
                            if (coin < maxCoin) {
                                coin++;
                            }
                            handler.sendEmptyMessage(MSG_WHAT_COIN_CHANGE);
                            sleep(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Holding the button keeps lowering the stake until released
        ibt_prev.setOnTouchListener(new OnTouchListener() {
            private CoinThread thread;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                    thread = new CoinThread();
                    thread.start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    thread.interrupt();
                    break;
                }
                return false;
            }

            class CoinThread extends Thread {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // Mirrors the raising thread: steps down by one each 100 ms and stops
                            // at minCoin, 0.
                            if (coin > minCoin) {
                                coin--;
                            }
                            handler.sendEmptyMessage(MSG_WHAT_COIN_CHANGE);
                            sleep(100);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                }
            }

        });
        
        ibt_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeTrackUtil.onClick("http://v.admaster.com.cn/i/a14486,b200223598,c3119,i0,m202,h");
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                // Content is written before the zero check, so the mode and stake are stored even
                // when the start is refused.
                Content.coin = coin;
                Content.currentMode = Content.modeArray[modeIndex];
                mode = Content.currentMode;
                // A zero stake shows a toast and keeps the popup open instead of starting the
                // game.
                if (coin != 0) {
                    Intent intent = new Intent(ChooseActivity2.this, GameActivity.class);
                    startActivity(intent);
                    finish(); 
                } else {
                    Toast.makeText(ChooseActivity2.this, getString(R.string.oods_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Full-screen popup centred on the activity's content view; it replaces the popupWindow
        // reference, which dissmissDialog and onBackPressed use.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View parentView = getWindow().findViewById(android.R.id.content);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    private void dissmissDialog() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showTipDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_game_tip, null);
        // The counter resets to 1 each time the tip opens, so the text starts at "1/2".
        page = 1;
        final ImageView img_tip = (ImageView) view.findViewById(R.id.img_tip);
        ImageButton ibt_prev = (ImageButton) view.findViewById(R.id.ibt_prev);
        ImageButton ibt_next = (ImageButton) view.findViewById(R.id.ibt_next);
        final MiTextView mtxt_page = (MiTextView) view.findViewById(R.id.mtxt_page);
        mtxt_page.setText(String.valueOf(page) + "/" + "2");
        ibt_prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                // With two pages, prev acts only on page 2 and next only on page 1, so page never
                // leaves 1..2.
                if (page == 2) {
                    img_tip.setImageResource(R.drawable.game_font_rule1);
                    page--;
                    mtxt_page.setText(String.valueOf(page) + "/" + "2");
                }
            }
        });
        ibt_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Button);
                if (page == 1) {
                    img_tip.setImageResource(R.drawable.game_font_rule2);
                    page++;
                    mtxt_page.setText(String.valueOf(page) + "/" + "2");
                }
            }
        });

        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View parentView = getWindow().findViewById(android.R.id.content);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        SoundEffectManager.getInstance().play(SoundEffectManager.Sound_Back);
        // Back first closes any popup still showing; only with none open does it leave for
        // ChooseGameActivity.
        if (popupWindow != null && popupWindow.isShowing()) {
            dissmissDialog();
        } else {
            changeBackgroundMusic(false);
            ImageUtil.getInstance(this).cleanCache();
            Intent intent = new Intent(this, ChooseGameActivity.class);
            intent.putExtra("is_check", false);
            startActivity(intent);
            // Finished after starting ChooseGameActivity, so this screen is not left under it.
            finish();
        }
    }

}
