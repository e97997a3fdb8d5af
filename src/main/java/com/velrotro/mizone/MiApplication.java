/*
 * Sets up the app-wide singletons when the process starts and keeps state that several screens
 * read and write: the balance stage, the locked TBuddy text and two flags telling whether the
 * badge and TBuddy downloads have finished. Each download method asks HttpRequestManager for a
 * page of items. On a 200 answer it merges them into the local tables through DBManager, updating
 * a row whose service id is already stored and inserting otherwise, and adds picture rows not
 * stored yet. It then stamps the read time in ShareManager, sets its flag and tells the one
 * registered MiDataLoaderListener which loader ended. readGameSetting follows the same callback
 * path for the game config.
 */
package com.velrotro.mizone;

import android.app.Application;
import android.content.Context;

import com.velrotro.mizone.content.MiContent;
import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.listener.BaseDataResponseListener;
import com.velrotro.mizone.manager.DBManager;
import com.velrotro.mizone.manager.HttpRequestManager;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.GameConfig;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.AsyncImageLoader;
import com.velrotro.mizone.util.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the shared services and holds the state that the screens share: the balance stage, the
 * user's locked TBuddies and whether the startup loaders have finished.
 */
public class MiApplication extends Application {

    /**
     * Receives LOADED_BADGES or LOADED_TBUDDIES after a download has been merged into the
     * database; only one listener is kept, and a later setDataLoaderListener replaces it.
     */
    public interface MiDataLoaderListener {
        void dataLoaderFinished(int taskResult);
    }

    /** The taskResult of dataLoaderFinished: which loader has finished. */
    public static final int LOADED_BADGES = 1;
    public static final int LOADED_TBUDDIES = 2;

    /**
     * Held only in this field, so it is back at 1 whenever the process starts again.
     */
    private int balance_stage = 1;

    /** Same [[id,count],...] text as User.tbuddyArray. */
    private String userLockedTB = "[]";

    /**
     * Set by getTBuddyFromServer after a successful merge and never cleared here, so once true it
     * stays true for the life of the process; a failed request leaves it false.
     */
    private boolean finishReadTBuddy;

    /**
     * Unlike the TBuddy flag, this one also has a public setter, so other code can reset it.
     */
    private boolean finishedReadBadges;

    /**
     * Null until setDataLoaderListener is called; the callbacks check for null, so a load that
     * finishes before a screen registers still fills the tables and flags but tells no one.
     */
    private MiDataLoaderListener dataLoaderListener;

    @Override
    public void onCreate() {
        // The singletons below get the application Context rather than an activity, so they hold
        // nothing tied to one screen's lifetime.
        super.onCreate();
        WifiUtil.getInstance().setContext(this);
        getHttpRequestManager().setContext(this);
        DaoCenter.getInstance().open(this);
        AsyncImageLoader.getInstance().initLoader(AsyncImageLoader.MI_ZONE_BASE_IMAGE_LOADER);
        // Stored once from the display metrics; MiContent.getSCREEN_WIDTH returns 0 if it is read
        // before this line runs.
        MiContent.setSCREEN_WIDTH(getResources().getDisplayMetrics().widthPixels);
    }

    public HttpRequestManager getHttpRequestManager() {
        return HttpRequestManager.getInstanse();
    }

    /** The stored user of the current uid, or null for a guest. */
    public User getCurrentUser(Context context) {
        // The uid is read from ShareManager on every call, so a login or logout done elsewhere is
        // seen at once.
        String uid = ShareManager.getInstance(context).getCurrentUid();
        return DBManager.getInstance().findUserByUId(uid);
    }

    /** The text of R.string.err_<code>, or "" for an unknown code. */
    public String getErrorMessage(String errorCode) {
        // getIdentifier looks the name up at run time and gives 0 when no string resource of that
        // name exists, e.g. code 1003 looks for err_1003.
        int id = getResources().getIdentifier("err_" + errorCode, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }

    /**
     * Turns the number into its decimal text and reuses the lookup, so 404 and "404" give the same
     * message.
     */
    public String getErrorMessage(int errorCode) {
        return getErrorMessage(String.valueOf(errorCode));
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

    /** Gets /v1/config/ and stores it as the game setting. */
    public void readGameSetting() {
        getHttpRequestManager().getAppConfig(new BaseDataResponseListener() {
            @Override
            public void dataResponseListener(int status, String message, Object... objects) {
                // Only a 200 answer with at least one result object is used; anything else leaves
                // the stored setting and its last-read time unchanged.
                if (status == 200 && objects.length > 0) {
                    // The first object must be a map whose "game_config" entry is already a
                    // GameConfig, or the cast fails.
                    GameConfig gc = (GameConfig) ((Map<String, Object>) objects[0]).get("game_config");
                    ShareManager.getInstance(MiApplication.this).updateGameSetting(gc);
                    // The read time is stamped only after the setting has been saved.
                    ShareManager.getInstance(MiApplication.this).setLastReadSetting(System.currentTimeMillis());
                }
            }
        });
    }

    /** Gets the badges and their pictures and writes them to the local tables. */
    public void getBadgeFromServer(int offset, int limit) {
        getHttpRequestManager().getBadge(offset, limit, new BaseDataResponseListener() {
            @Override
            public void dataResponseListener(int status, String message, Object... objects) {
                // On failure nothing is written, the flag stays false and the listener is not
                // called.
                if (status != 200 || objects.length == 0) {
                    return;
                }
                Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                DBManager dbManager = DBManager.getInstance();
                ArrayList<Badge> badges = (ArrayList<Badge>) valueMap.get("get_other_badges");
                // A missing badge list is skipped, but the pictures and the finished stamp are
                // still handled.
                if (badges != null) {
                    for (Badge badge : badges) {
                        // Merges by service id: a new badge is inserted; a known one takes the
                        // local row id so updateBadge overwrites that row instead of adding a
                        // duplicate.
                        Badge old = dbManager.findBadgeByServiceId(badge.getServiceId());
                        if (old == null) {
                            dbManager.addBadge(badge);
                        } else {
                            badge.setId(old.getId());
                            dbManager.updateBadge(badge);
                        }
                    }
                }
                ArrayList<PictureType> pics = (ArrayList<PictureType>) valueMap.get("badge_image");
                if (pics != null) {
                    for (PictureType pic : pics) {
                        // Pictures are only added, never updated: one whose detail id already has
                        // a stored url is skipped.
                        if (dbManager.findBadgeUrlByDetailId(pic.getDetailId()) == null) {
                            dbManager.addUrl(pic);
                        }
                    }
                }
                // Stamped for any 200 answer with a result, even when both lists were absent.
                ShareManager.getInstance(MiApplication.this).setLastReadBadge(System.currentTimeMillis());
                setFinishedReadBadges(true);
                if (dataLoaderListener != null) {
                    dataLoaderListener.dataLoaderFinished(LOADED_BADGES);
                }
            }
        });
    }

    /** Gets the TBuddies and their pictures and writes them to the local tables. */
    public void getTBuddyFromServer(int offset, int limit) {
        getHttpRequestManager().getTBuddy(offset, limit, new BaseDataResponseListener() {
            @Override
            public void dataResponseListener(int status, String message, Object... objects) {
                if (status != 200 || objects.length == 0) {
                    return;
                }
                Map<String, Object> valueMap = (Map<String, Object>) objects[0];
                DBManager dbManager = DBManager.getInstance();
                ArrayList<TBuddy> tbuddys = (ArrayList<TBuddy>) valueMap.get("user_tbuddys_list");
                if (tbuddys != null) {
                    for (TBuddy tbuddy : tbuddys) {
                        // Same merge as for badges: a known service id keeps its local row id and
                        // is updated in place.
                        TBuddy old = dbManager.findTbuddyByServiceId(tbuddy.getServiceId());
                        if (old == null) {
                            dbManager.addTbuddy(tbuddy);
                        } else {
                            tbuddy.setId(old.getId());
                            dbManager.updateTbuddy(tbuddy);
                        }
                    }
                }
                // Pictures arrive grouped in a map of lists; only the lists are read, the keys are
                // not used.
                HashMap<Integer, ArrayList<PictureType>> pics = (HashMap<Integer, ArrayList<PictureType>>) valueMap.get("user_tbuddy_images_list");
                if (pics != null) {
                    for (ArrayList<PictureType> list : pics.values()) {
                        for (PictureType pic : list) {
                            // A picture counts as stored only when detail id, download path and
                            // type all match, so one TBuddy can keep several pictures.
                            if (dbManager.findTbuddyByDownloadUrl(pic.getDetailId(), pic.getDownLoadPath(), pic.getType()) == null) {
                                dbManager.addUrl(pic);
                            }
                        }
                    }
                }
                ShareManager.getInstance(MiApplication.this).setLastReadTbuddy(System.currentTimeMillis());
                // Set directly, as this flag has no public setter.
                finishReadTBuddy = true;
                if (dataLoaderListener != null) {
                    dataLoaderListener.dataLoaderFinished(LOADED_TBUDDIES);
                }
            }
        });
    }

    public void setDataLoaderListener(MiDataLoaderListener dataLoaderListener) {
        this.dataLoaderListener = dataLoaderListener;
    }
}
