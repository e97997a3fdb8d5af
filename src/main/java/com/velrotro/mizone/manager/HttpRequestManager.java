/*
 * Sends the app's account, game, badge, store, gift, share and config requests to the server
 * through one shared asynchronous HTTP client. Each public request method builds the URL with
 * MiHttpContent, fills RequestParams, wraps the caller's DataResponseListener in a response
 * handler, and passes it to the private get or post helper. Each one checks WifiUtil first; with
 * no network it reports an error to the listener and sends nothing, and results otherwise arrive
 * later through the handler. Calls that take a token add a bearer Authorization header to the
 * shared client, where it stays for later requests. The context from setContext tags every request
 * for cancleResponseHandler and is also handed to JPush when an id is generated, so it should be
 * set before requests are made.
 */
package com.velrotro.mizone.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.http.AllBadgeResponseHandler;
import com.velrotro.mizone.http.AllTBuddyResponseHandler;
import com.velrotro.mizone.http.ConvertVitationCodeResponse;
import com.velrotro.mizone.http.FollowSinaResponseListener;
import com.velrotro.mizone.http.GameConfigResponseListener;
import com.velrotro.mizone.http.GameRankResponseHandler;
import com.velrotro.mizone.http.GameResponseHandler;
import com.velrotro.mizone.http.GetAwardResponse;
import com.velrotro.mizone.http.GiftTbuddyResponseHandler;
import com.velrotro.mizone.http.MiHttpContent;
import com.velrotro.mizone.http.RegisterLoginResponse;
import com.velrotro.mizone.http.RetsetPswResponse;
import com.velrotro.mizone.http.ScanResponseHandler;
import com.velrotro.mizone.http.ShareResponseHandler;
import com.velrotro.mizone.http.ShareSuccessResponseHandler;
import com.velrotro.mizone.http.StoreActionResponseHandler;
import com.velrotro.mizone.http.StroeTBuddyResponseHandler;
import com.velrotro.mizone.http.UserAllDataResponseHandler;
import com.velrotro.mizone.http.UserInfoResponseHandler;
import com.velrotro.mizone.http.UserVitationCodeResponse;
import com.velrotro.mizone.listener.DataResponseListener;
import com.velrotro.mizone.model.User;
import com.velrotro.mizone.util.WifiUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpRequestManager {

    /**
     * Sent as the "appkey" parameter by register, login, loginByWeiBo and loginByQQ only; the
     * other requests carry no app key.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final int Login_Channel_Default = 0;
    public static final int Login_Channel_WeiBo = 1;
    public static final int Login_Channel_QQ = 2;

    /**
     * getInstanse fills this on first use and returns it after that. Because the field is public
     * and the constructor is public, code elsewhere can replace it or build a second manager.
     */
    public static HttpRequestManager instanse;

    /**
     * Milliseconds, so the client gives up on a connection or read after 30 seconds.
     */
    private final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Static and shared by every instance, but each constructor call replaces it, so all instances
     * then send through the newest client and its headers.
     */
    private static AsyncHttpClient client;

    /**
     * Runs the client's requests. It keeps 4 core threads, allows 5 at most, queues 10 waiting
     * tasks and lets extra threads idle for 300 seconds before they are dropped.
     */
    private ThreadPoolExecutor threadPool;

    /**
     * Tags every request in get and post so that cancleResponseHandler can cancel them, and is
     * passed to JPush by genReqID.
     */
    private Context context;
    /**
     * Only stored and returned by the accessors below; no request method here reads it.
     */
    private DataResponseListener currentDataResponseListener;
    /**
     * Only stored and returned by the accessors below.
     */
    private android.os.Handler baseHandler;

    // register
    private RegisterLoginResponse registLoginResponse;
    // get user all info
    private UserAllDataResponseHandler userAllResponse;
    /**
     * Each handler field is overwritten with a new handler every time its request method runs, so
     * it refers only to the most recent request of that kind. registLoginResponse is shared by
     * register and all three login methods.
     */
    private UserInfoResponseHandler userInfoResponseHandler;
    private RetsetPswResponse retsetPswHandler;
    private ScanResponseHandler scanResponse;
    private GameResponseHandler gameResponse;
    private GetAwardResponse getAwardResponse;
    private AllBadgeResponseHandler allBadgeResponse;
    private AllTBuddyResponseHandler allTBResponse;
    private StroeTBuddyResponseHandler storeTbResponse;
    private GameConfigResponseListener gameSettingResponse;
    private FollowSinaResponseListener followSinaResponse;
    private StoreActionResponseHandler storeActionResponse;
    private ShareResponseHandler shareResponse;
    private ShareSuccessResponseHandler shareSucessResponse;
    private GiftTbuddyResponseHandler giftTbuddyResponse;
    private GameRankResponseHandler gameRankResponse;
    private UserVitationCodeResponse userViattionCodeResponse;
    private ConvertVitationCodeResponse convertCodeResponse;

    /**
     * Requests run on the pool set here rather than on the client's default executor.
     */
    public HttpRequestManager() {

        client = new AsyncHttpClient();
        client.setTimeout(DEFAULT_TIMEOUT);

        // With long-running requests, tasks 1 to 4 start core threads, tasks 5 to 14 wait in the
        // queue, task 15 starts the fifth thread, and task 16 is run by CallerRunsPolicy on the
        // thread that submitted it, which blocks that caller until the request finishes.
        threadPool = new ThreadPoolExecutor(4, 5, 300, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.CallerRunsPolicy());
        client.setThreadPool(threadPool);
    }

    /**
     * Lazy creation: the first call builds the manager, and with it the client and pool; later
     * calls return that same object.
     */
    public static HttpRequestManager getInstanse() {
        if (instanse == null)
            instanse = new HttpRequestManager();

        return instanse;
    }

    /**
     * Returns false only when there is no network, after the listener has been told; true means
     * the request was queued, not that registration worked.
     */
    public boolean register(User user, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/register/");

            RequestParams params = new RequestParams();
            params.put("appkey", APP_KEY);
            params.put("email", user.getAccount());
            params.put("last_name", user.getUserName());
            params.put("password", user.getPassword());

            // imei is sent only when the user object carries one. Unlike the login methods,
            // registration does not generate an id or touch JPush.
            if (user.getImei() != null) {
                params.put("imei", user.getImei());
            }

            registLoginResponse = new RegisterLoginResponse(listener);
            post(url, params, registLoginResponse);
        }
        return result;
    }

    /**
     * The "imei" sent here comes from getPhoneImei, not from the user object, so it is a freshly
     * generated value on every login.
     */
    public boolean login(User user, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/login/");

            RequestParams params = new RequestParams();
            String imei = getPhoneImei();
            params.put("appkey", APP_KEY);
            params.put("imei", imei);
            params.put("email", user.getAccount());
            params.put("password", user.getPassword());

            // The logged value is the same one put into the request, so the log line matches what
            // the server received.
            String content = "content: " + imei;
            Log.i("LoginImei", content);

            // The integer passed to RegisterLoginResponse separates the request kinds that share
            // this handler: 1 here, 3 for Weibo and 2 for QQ, while register uses the constructor
            // without one.
            registLoginResponse = new RegisterLoginResponse(1, listener);
            post(url, params, registLoginResponse);
        }
        return result;
    }

    /**
     * Delegates to genReqID, so each call returns a new random value and also registers that value
     * with JPush.
     */
    public String getPhoneImei() {
        String phoneIMEI = genReqID();
        Log.i("PhoneImei", phoneIMEI);
        return phoneIMEI;
    }

    /**
     * Builds a 32-character upper-case hex string from a random UUID with its dashes removed; for
     * example, 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000. The
     * string is then set as the JPush alias for the stored context with no tags.
     */
    public String genReqID() {
        UUID uuid = UUID.randomUUID();
        String imei = uuid.toString().replace("-", "").toUpperCase();
        JPushInterface.setAliasAndTags(context, imei, null);
        return imei;
    }

    /**
     * The Weibo uid, token and expiry are forwarded exactly as given, next to the app key and a
     * newly generated id.
     */
    public boolean loginByWeiBo(String uid, String access_token, String expires_in,
            DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/login/weibo/");

            RequestParams params = new RequestParams();
            params.put("appkey", APP_KEY);
            params.put("imei", getPhoneImei());
            params.put("uid", uid);
            params.put("access_token", access_token);
            params.put("expires_in", expires_in);

            registLoginResponse = new RegisterLoginResponse(3, listener);
            post(url, params, registLoginResponse);
        }
        return result;
    }

    /**
     * Same shape as loginByWeiBo, but sends openid instead of uid and posts to the QQ login path.
     */
    public boolean loginByQQ(String openid, String access_token, String expires_in,
            DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/login/qq/");

            RequestParams params = new RequestParams();
            params.put("appkey", APP_KEY);
            params.put("imei", getPhoneImei());
            params.put("openid", openid);
            params.put("access_token", access_token);
            params.put("expires_in", expires_in);

            registLoginResponse = new RegisterLoginResponse(2, listener);
            post(url, params, registLoginResponse);
        }

        return result;
    }

    /**
     * Fields are sent only when non-empty. The passwords go as a pair only when both old and new
     * are non-empty, so passing just one sends neither. With every field empty the post carries no
     * parameters at all.
     */
    public boolean updateUserInfo(String token, String last_name, String old_password,
            String new_password, DataResponseListener listener) {
        boolean reuslt = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            reuslt = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/update/");

            RequestParams params = new RequestParams();
            // The header is stored on the shared client, not on this request, so it stays in place
            // for every later request until another call replaces it.
            client.addHeader(AUTHORIZATION, BEARER + token);

            if (last_name != null && !"".equals(last_name)) {
                params.put("last_name", last_name);
            }

            if (old_password != null && !"".equals(old_password) && new_password != null
                    && !"".equals(new_password)) {

                params.put("old_password", old_password);
                params.put("new_password", new_password);
            }

            userInfoResponseHandler = new UserInfoResponseHandler(listener);
            post(url, params, userInfoResponseHandler);
        }
        return reuslt;
    }

    /**
     * Posts to the same invite path as userVitationCode, but with no parameters and a different
     * handler, so the server can tell the two apart only by the missing invite_code.
     */
    public boolean getUserVitationCode(String token, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/invite/");

            RequestParams params = new RequestParams();
            client.addHeader(AUTHORIZATION, BEARER + token);

            userViattionCodeResponse = new UserVitationCodeResponse(listener);
            post(url, params, userViattionCodeResponse);
        }
        return result;
    }

    /**
     * The code goes as "invite_code"; the result is read by ConvertVitationCodeResponse, not by
     * the handler used in getUserVitationCode.
     */
    public boolean userVitationCode(String token, String code, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/invite/");

            RequestParams params = new RequestParams();
            client.addHeader(AUTHORIZATION, BEARER + token);
            params.put("invite_code", code);

            convertCodeResponse = new ConvertVitationCodeResponse(listener);
            post(url, params, convertCodeResponse);
        }
        return result;
    }

    /**
     * Sends only the email, with no token and no app key.
     */
    public boolean forgetPassword(String email, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/resetpwd/");

            RequestParams params = new RequestParams();
            params.put("email", email);

            retsetPswHandler = new RetsetPswResponse(listener);
            post(url, params, retsetPswHandler);
        }
        return result;
    }

    /**
     * A GET to the property path whose response is parsed by UserAllDataResponseHandler;
     * updateUserInfo uses UserInfoResponseHandler instead.
     */
    public boolean getUserInfo(String token, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/property/");

            RequestParams params = new RequestParams();
            client.addHeader(AUTHORIZATION, BEARER + token);

            userAllResponse = new UserAllDataResponseHandler(listener);
            get(url, params, userAllResponse);
        }
        return result;
    }

    /**
     * taste and content are forwarded unchanged, and the token goes in the Authorization header.
     */
    public boolean scanQR(String taste, String content, String token, DataResponseListener listener) {

        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/scan/");

            RequestParams params = new RequestParams();

            params.put("taste", taste);
            params.put("content", content);
            client.addHeader(AUTHORIZATION, BEARER + token);

            scanResponse = new ScanResponseHandler(listener);
            post(url, params, scanResponse);
        }
        return result;
    }

    /*
     * 游戏结束的数据上发
     */
    public boolean gamePlayRecrod(String token, String game, String score, String coin,
            String diamond, String stage, DataResponseListener listener) {
        // All values are strings and go out unchanged; the game value picks which game the score
        // belongs to.
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/game/");

            RequestParams params = new RequestParams();
            params.put("game", game);
            params.put("score", score);
            params.put("diamond", diamond);
            params.put("stage", stage);
            params.put("coin", coin);
            client.addHeader(AUTHORIZATION, BEARER + token);

            gameResponse = new GameResponseHandler(listener);
            post(url, params, gameResponse);
        }
        return result;
    }

    /**
     * Fixes game to "2" and diamond to "0". The boolean from gamePlayRecrod is dropped, so callers
     * learn of a missing network only through the listener.
     */
    public void gamePlayRecrodForDrink(String token, String score, String coin, String stage,
            DataResponseListener listener) {
        gamePlayRecrod(token, "2", score, coin, "0", stage, listener);
    }

    /**
     * Fixes game to "1" and passes the caller's diamond count through; like the drink variant, it
     * returns nothing.
     */
    public void gamePlayRecrodForBalance(String token, String score, String coin, String dimond,
            String stage, DataResponseListener listener) {
        gamePlayRecrod(token, "1", score, coin, dimond, stage, listener);
    }

    /*
     * 游戏排行
     */
    public boolean getGameRank(String token, String gameType, String stage, String limit,
            String rank, String direction, DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/game/rank/");

            RequestParams params = new RequestParams();
            // game and limit are always put. stage, rank and direction are added only when
            // non-empty, so an empty string leaves them out of the query.
            params.put("game", gameType);
            params.put("limit", limit);

            if (stage != null && !"".equals(stage)) {
                params.put("stage", stage);
            }

            if (rank != null && !"".equals(rank)) {
                params.put("rank", rank);
            }

            if (direction != null && !"".equals(direction)) {
                params.put("direction", direction);
            }
            client.addHeader(AUTHORIZATION, BEARER + token);

            gameRankResponse = new GameRankResponseHandler(listener);
            get(url, params, gameRankResponse);
        }
        return result;
    }

    /**
     * offset is always sent, and limit only when positive; for example offset 20 and limit 10
     * become offset=20&limit=10, while limit 0 sends offset=20 alone and leaves the page size to
     * the server.
     */
    public boolean getBadge(int offset, int limit, DataResponseListener listener) {
        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/badge/");
            RequestParams params = new RequestParams();
            params.put("offset", String.valueOf(offset));
            if (limit > 0) {
                params.put("limit", String.valueOf(limit));
            }
            allBadgeResponse = new AllBadgeResponseHandler(listener);
            get(url, params, allBadgeResponse);
        }
        return result;
    }

    /**
     * Same paging rule as getBadge (limit only when above zero), against the tbuddy path and with
     * its own handler.
     */
    public boolean getTBuddy(int offset, int limit, DataResponseListener listener) {
        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/tbuddy/");
            RequestParams params = new RequestParams();
            params.put("offset", String.valueOf(offset));
            if (limit > 0) {
                params.put("limit", String.valueOf(limit));
            }
            allTBResponse = new AllTBuddyResponseHandler(listener);
            get(url, params, allTBResponse);
        }
        return result;
    }

    /**
     * Always asks for the first 40 entries with all=true and sends no token; the caller cannot
     * change these values.
     */
    public boolean getStoreTBuddy(DataResponseListener listener) {

        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/store_tbuddy/");
            RequestParams params = new RequestParams();
            params.put("offset", "0");
            params.put("limit", "40");
            params.put("all", "true");
            storeTbResponse = new StroeTBuddyResponseHandler(listener);
            get(url, params, storeTbResponse);
        }
        return result;
    }

    /**
     * The buy, sell and exchange methods all post to the same path and share
     * StoreActionResponseHandler; only the action value sets them apart, 1 here, 2 for sell and 3
     * for exchange.
     */
    public boolean buyTBuddyAtStore(String token, String storeTBID, DataResponseListener listener) {

        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/store/tbuddy/");
            RequestParams params = new RequestParams();
            params.put("action", "1");
            params.put("tid", storeTBID);

            client.addHeader(AUTHORIZATION, BEARER + token);

            storeActionResponse = new StoreActionResponseHandler(listener);
            post(url, params, storeActionResponse);
        }
        return result;
    }

    /**
     * The parameter names differ from the request keys: phone goes as mobile, mail as email and
     * area as district. tid, coupon and district are sent only when non-empty, while name, mobile,
     * address, email, province and city are always put.
     */
    public boolean exChangeRealTBuddyAtStore(String token, String storeTBID, String province,
            String city, String area, String name, String address, String phone, String mail,
            String coupon, DataResponseListener listener) {
        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/store/tbuddy/");
            RequestParams params = new RequestParams();
            params.put("action", "3");

            if (!TextUtils.isEmpty(storeTBID)) {
                params.put("tid", storeTBID);
            }

            if (coupon != null && !TextUtils.isEmpty(coupon)) {
                params.put("coupon", coupon);
            }

            params.put("name", name);
            params.put("mobile", phone);
            params.put("address", address);
            params.put("email", mail);

            params.put("province", province);
            params.put("city", city);

            if (!TextUtils.isEmpty(area)) {
                params.put("district", area);
            }

            client.addHeader(AUTHORIZATION, BEARER + token);

            storeActionResponse = new StoreActionResponseHandler(listener);
            post(url, params, storeActionResponse);
        }
        return result;
    }

    /**
     * Same request as buyTBuddyAtStore except for action 2.
     */
    public boolean sellTBuddyAtStore(String token, String storeTBID, DataResponseListener listener) {
        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/store/tbuddy/");
            RequestParams params = new RequestParams();
            params.put("action", "2");
            params.put("tid", storeTBID);

            client.addHeader(AUTHORIZATION, BEARER + token);

            storeActionResponse = new StoreActionResponseHandler(listener);
            post(url, params, storeActionResponse);
        }
        return result;
    }

    /**
     * Shares the gift path with receiveTbuddy: action 1 carries the tbuddy being sent, action 2
     * carries the gift_code being claimed.
     */
    public boolean sendTbuddy(String token, String tbuddy, DataResponseListener listener) {
        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/tbuddy/gift/");
            RequestParams params = new RequestParams();
            params.put("action", "1");
            params.put("tbuddy", tbuddy);
            client.addHeader(AUTHORIZATION, BEARER + token);

            giftTbuddyResponse = new GiftTbuddyResponseHandler(listener);
            post(url, params, giftTbuddyResponse);
        }
        return result;

    }

    /**
     * The gift code goes as "gift_code" with action 2, and the reply is read by the same handler
     * type as sendTbuddy.
     */
    public boolean receiveTbuddy(String token, String gift_code, DataResponseListener listener) {
        boolean result = true;

        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/tbuddy/gift/");
            RequestParams params = new RequestParams();
            params.put("action", "2");
            params.put("gift_code", gift_code);
            client.addHeader(AUTHORIZATION, BEARER + token);

            giftTbuddyResponse = new GiftTbuddyResponseHandler(listener);
            post(url, params, giftTbuddyResponse);
        }
        return result;

    }

    /**
     * Fixes the share type to "2" and passes the tbuddy and voice file on to share.
     */
    public boolean shareTbuddy(String token, String channel, String tBuddy, File voiceFile,
            DataResponseListener listener) {
        return share(token, "2", channel, tBuddy, voiceFile, listener);
    }

    /**
     * result stays false in both branches, so the return value never shows whether the request
     * went out; a missing network shows only through the listener's errorResponse.
     */
    public boolean followSina(String token, String type, DataResponseListener listener) {
        boolean result = false;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
        } else {
            String url = MiHttpContent.getUrlString("/v1/account/follow/");

            RequestParams params = new RequestParams();

            params.put("type", type);
            client.addHeader(AUTHORIZATION, BEARER + token);
            followSinaResponse = new FollowSinaResponseListener(listener);
            post(url, params, followSinaResponse);
        }
        return result;
    }

    /**
     * Passes null for tbuddy and voice, so share sends only type and channel.
     */
    public boolean shareSampleContent(String token, String type, String channel,
            DataResponseListener listener) {
        return share(token, type, channel, null, null, listener);
    }

    /**
     * Builds the request for both public share methods: type and channel always, tbuddy when
     * non-empty, and the voice file when given.
     */
    private boolean share(String token, String type, String channel, String tBuddy, File voiceFile,
            DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/share/");
            RequestParams params = new RequestParams();
            params.put("type", type);
            params.put("channel", channel);

            if (tBuddy != null && !"".equals(tBuddy)) {
                params.put("tbuddy", tBuddy);
            }

            // Putting a File makes the post a multipart upload. If the file cannot be opened, the
            // exception is printed and the request still goes out without the voice part.
            if (voiceFile != null) {
                try {
                    params.put("voice", voiceFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            client.addHeader(AUTHORIZATION, BEARER + token);
            shareResponse = new ShareResponseHandler(listener);
            post(url, params, shareResponse);
        }
        return result;
    }

    /**
     * The id sent here is the share id from an earlier share reply, which the caller must keep and
     * pass in.
     */
    public boolean shareSuccess(String token, String shareId, DataResponseListener listener) {

        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/share/success/");
            RequestParams params = new RequestParams();
            params.put("id", shareId);

            client.addHeader(AUTHORIZATION, BEARER + token);
            shareSucessResponse = new ShareSuccessResponseHandler(listener);
            post(url, params, shareSucessResponse);

        }
        return result;
    }

    /**
     * A GET with no parameters and no token of its own, parsed by GameConfigResponseListener.
     */
    public boolean getAppConfig(DataResponseListener listener) {
        boolean result = true;
        if (!WifiUtil.getInstance().isNetWorkAvailable()) {
            networkUnabailable(listener);
            result = false;
        } else {
            String url = MiHttpContent.getUrlString("/v1/config/");
            RequestParams params = new RequestParams();
            gameSettingResponse = new GameConfigResponseListener(listener);
            get(url, params, gameSettingResponse);
        }
        return result;
    }

    /**
     * Reports the missing network through the same errorResponse path the handlers use, so callers
     * can handle it like a server error. With a null listener the failure is not reported
     * anywhere.
     */
    private void networkUnabailable(DataResponseListener listener) {
        if (listener != null) {
            listener.errorResponse(new MiException(400, "5998", ""));
        }
    }

    /**
     * The client cancels by Context alone, so each number from 1 to 15 cancels every request in
     * flight under the context from setContext; numbers outside 1 to 15 do nothing.
     */
    public void cancleResponseHandler(int requestType) {
        if (client != null) {
            switch (requestType) {
                case 1:
                    // The true flag lets requests that are already running be interrupted, not
                    // just those still waiting in the pool.
                    client.cancelRequests(context, true);
                    break;
                case 2:
                    client.cancelRequests(context, true);
                    break;
                case 3:
                    client.cancelRequests(context, true);
                    break;
                case 4:
                    client.cancelRequests(context, true);
                    break;
                case 5:
                    client.cancelRequests(context, true);
                    break;
                case 6:
                    client.cancelRequests(context, true);
                    break;
                case 7:
                    client.cancelRequests(context, true);
                    break;
                case 8:
                    client.cancelRequests(context, true);
                    break;
                case 9:
                    client.cancelRequests(context, true);
                    break;
                case 10:
                    client.cancelRequests(context, true);
                    break;
                case 11:
                    client.cancelRequests(context, true);
                    break;
                case 12:
                    client.cancelRequests(context, true);
                    break;
                case 13:
                    client.cancelRequests(context, true);
                    break;
                case 14:
                    client.cancelRequests(context, true);
                    break;
                case 15:
                    client.cancelRequests(context, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both helpers go through the static client, so they use whichever client the latest
     * constructor created, along with any headers added to it. They send under the context from
     * setContext, so that cancleResponseHandler can cancel the request.
     */
    private void get(String url, RequestParams params,
            JsonHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    /**
     * Posts params as a form body, or as multipart when share has put a file in them, under the
     * same context tagging as get.
     */
    private void post(String url, RequestParams params,
            JsonHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Requests made before this is called are sent under a null context, so cancleResponseHandler
     * cannot reach them through the context set later.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public DataResponseListener getCurrentDataResponseListener() {
        return currentDataResponseListener;
    }

    public void setCurrentDataResponseListener(DataResponseListener currentDataResponseListener) {
        this.currentDataResponseListener = currentDataResponseListener;
    }

    public android.os.Handler getBaseHandler() {
        return baseHandler;
    }

    public void setBaseHandler(android.os.Handler baseHandler) {
        this.baseHandler = baseHandler;
    }

    /**
     * The header value is "Bearer " followed by the raw token, so token abc is sent as "Bearer
     * abc". These are static constants, so placing them at the end does not affect their use in
     * the methods above.
     */
    private static final String AUTHORIZATION = "AUTHORIZATION";
    private static final String BEARER = "Bearer ";
}
