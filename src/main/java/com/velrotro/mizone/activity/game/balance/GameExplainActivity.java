package com.velrotro.mizone.activity.game.balance;

import com.velrotro.mizone.activity.MiBaseActivity;

/**
 * Rules of the balance game, opened by StartActivity.
 */
public class GameExplainActivity extends MiBaseActivity {
}
