package com.velrotro.mizone.activity.square;

import com.velrotro.mizone.activity.MiBaseActivity;

/**
 * Shares the current TBuddy with a recorded voice note, opened from SquareTbuddyActivity.
 */
public class ShareWithRecordActivity extends MiBaseActivity {
}
