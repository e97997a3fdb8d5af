package com.velrotro.mizone.activity.game.balance;

import android.os.Bundle;

import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.MiBaseActivity;

/**
 * Rules of the balance game, opened by StartActivity on the first entry and by its rules button.
 * Back closes it.
 */
public class GameExplainActivity extends MiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_explain);
	}
}
