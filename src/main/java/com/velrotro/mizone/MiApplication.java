package com.velrotro.mizone;

import android.app.Application;
import android.content.Context;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.WifiUtil;

/**
 * Starts the shared services and holds the state that the screens share: the balance stage, the
 * user's locked TBuddies and whether the startup loaders have finished.
 */
public class MiApplication extends Application {

    public interface MiDataLoaderListener {
        void dataLoaderFinished(int taskResult);
    }

    private int balance_stage = 1;

    /** Same [[id,count],...] text as User.tbuddyArray. */
    private String userLockedTB = "[]";

    private boolean finishReadTBuddy;

    private boolean finishedReadBadges;

    private MiDataLoaderListener dataLoaderListener;

    @Override
    public void onCreate() {
        super.onCreate();
        WifiUtil.getInstance().setContext(this);
        getHttpRequestManager().setContext(this);
        DaoCenter.getInstance().open(this);
    }

    public HttpRequestManager getHttpRequestManager() {
        return HttpRequestManager.getInstanse();
    }

    /** The stored user of the current uid, or null for a guest. */
    public User getCurrentUser(Context context) {
        String uid = ShareManager.getInstance(context).getCurrentUid();
        return DBManager.getInstance().findUserByUId(uid);
    }

    /** The text of R.string.err_<code>, or "" for an unknown code. */
    public String getErrorCode(String errorCode) {
        int id = getResources().getIdentifier("err_" + errorCode, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }

    public String getErrorCode(int errorCode) {
        return getErrorCode(String.valueOf(errorCode));
    }

    public int getBalance_stage() {
        return balance_stage;
    }

    public void setBalance_stage(int balance_stage) {
        this.balance_stage = balance_stage;
    }

    public String getUserLockedTB() {
        return userLockedTB;
    }

    public void setUserLockedTB(String userLockedTB) {
        this.userLockedTB = userLockedTB;
    }

    public boolean isFinishReadTBuddy() {
        return finishReadTBuddy;
    }

    public boolean isFinishedReadBadges() {
        return finishedReadBadges;
    }

    public void setFinishedReadBadges(boolean finishedReadBadges) {
        this.finishedReadBadges = finishedReadBadges;
    }

    public void readGameSetting() {
    }

    public void getBadgeFromServer(int offset, int limit) {
    }

    public void getTBuddyFromServer(int offset, int limit) {
    }

    public void setDataLoaderListener(MiDataLoaderListener dataLoaderListener) {
        this.dataLoaderListener = dataLoaderListener;
    }
}
