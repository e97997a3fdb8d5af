/*
 * Holds a set of game, reward and sharing settings as plain strings, each starting at a built-in
 * default until its setter replaces it. Every value stays a String, including whole numbers,
 * decimal ratios and bracketed lists, so a caller that needs a number or list must parse it and
 * handle bad text itself. The public constants are key names whose values equal the field names,
 * and toString prints all 31 fields on one line. Nothing here is synchronized or validated, so a
 * shared instance returns whatever the last setter stored.
 */
package com.velrotro.mizone.model;

/**
 * 游戏变量
 */
public class GameConfig {

    /**
     * Each key string equals the name of the field it pairs with, such as "diamond_reg" for
     * diamond_reg, so a field rename needs the matching key changed too. sound_recognize_count is
     * the only field with no key among these constants.
     */
    public static final String GAME_CONFIG_DIAMOND_REG = "diamond_reg";
    public static final String GAME_CONFIG_diamond_scan = "diamond_scan";
    public static final String GAME_CONFIG_music_detect = "music_detect";
    public static final String GAME_CONFIG_coin_game = "coin_game";
    public static final String GAME_CONFIG_coin_share = "coin_share";
    public static final String GAME_CONFIG_coin_invite = "coin_invite";
    public static final String GAME_CONFIG_discount = "discount";
    public static final String GAME_CONFIG_diamond_game = "diamond_game";
    public static final String GAME_CONFIG_diffi_drink = "diffi_drink";
    public static final String GAME_CONFIG_diffi_balance = "diffi_balance";
    public static final String GAME_CONFIG_score_to_coin = "score_to_coin";
    public static final String GAME_CONFIG_game_drink_count = "game_drink_count";
    public static final String GAME_CONFIG_game_drink_time = "game_drink_time";
    public static final String GAME_CONFIG_game_drink_speed = "game_drink_speed";
    public static final String GAME_scan_interval = "scan_interval";
    public static final String GAME_CONFIG_share_content_game_rank_drink = "share_content_game_rank_drink";
    public static final String GAME_share_content_send_tbuddy = "share_content_send_tbuddy";
    public static final String GAME_share_content_share_tbuddy = "share_content_share_tbuddy";
    public static final String GAME_share_content_square = "share_content_square";
    public static final String GAME_SHARE_INVITE_MESSAGE = "share_invite_message";
    public static final String GAME_CONFIG_share_content_game_rank_drink_url = "share_content_game_rank_drink_url";
    public static final String GAME_share_content_send_tbuddy_url = "share_content_send_tbuddy_url";
    public static final String GAME_share_content_share_tbuddy_url = "share_content_share_tbuddy_url";
    public static final String GAME_share_content_square_url = "share_content_square_url";
    public static final String GAME_SHARE_INVITE_MESSAGE_url = "share_invite_message_url";
    /**
     * The constant's name differs from the field's name, but its value "login_day_award" still
     * matches the field login_day_award.
     */
    public static final String LOGIN_DAY_AWARD_CONTENT = "login_day_award";
    public static final String Activity_Title = "activity_title";

    public static final String GAME_CONFIG_activity_url = "activity_url";//最新活动URL
    public static final String GAME_COIN_REVIVE = "coin_revive";
    public static final String GAME_BALANCE_STAGE_COIN = "game_balance_stage_coin";

    /**
     * These defaults are only starting text: no setter checks that a replacement is numeric,
     * non-empty or non-null.
     */
    private   String diamond_reg = "200";
    private   String diamond_scan = "2";
    private   String coin_game = "10";
    private   String coin_share = "500";
    private   String coin_invite = "500";
    /**
     * discount and score_to_coin hold decimals, so Integer.parseInt("0.5") would throw
     * NumberFormatException; Double.parseDouble("0.5") or Float.parseFloat gives 0.5.
     */
    private   String discount = "0.5";
    private   String diamond_game = "10";
    private   String diffi_drink = "1";
    private   String diffi_balance = "1";
    private   String score_to_coin = "0.5";
    private   String coin_revive = "1000";
    /**
     * The list spacing is uneven: dropping the brackets and splitting "0,100, 200, 300" on ","
     * gives "0", "100", " 200", " 300", and Integer.parseInt(" 200") throws, so each piece must be
     * trimmed before parsing.
     */
    private   String game_balance_stage_coin = "[0,100, 200, 300]";

    private   String scan_interval = "6";
    /**
     * game_drink_count and game_drink_time both default to seven entries with no spaces; a setter
     * can store lists of different lengths, and nothing in this class compares them.
     */
    private   String game_drink_count = "[6,7,8,6,7,8,7]";
    private   String game_drink_time = "[30,25,30,30,25,30,30]";
    /**
     * The trailing f follows Java's float literal grammar, which Float.parseFloat and
     * Double.parseDouble accept, so "0.03f" parses to 0.03; Integer.parseInt would throw on it.
     */
    private   String game_drink_speed = "0.03f";
    /**
     * The share texts default to fixed Chinese phrases; share_content_send_tbuddy and
     * share_content_share_tbuddy start as the same string and differ only once one is set.
     */
    private   String share_content_game_rank_drink = "快来比拼你的速度!";
    private   String share_content_send_tbuddy = "给一个脉大萌给你!";
    private   String share_content_share_tbuddy = "给一个脉大萌给你!";
    private   String share_content_square = "大家都在脉萌广场啦!";
    private   String share_invite_message = "分享邀请码";
    /**
     * music_detect has no default, so it is null until set, and toString then prints the text
     * "null" for it.
     */
    private   String music_detect;//音乐检测
    /**
     * The five URL fields start as null, unlike the share texts beside them, so a caller must
     * check for null before building a link from them.
     */
    private String share_content_game_rank_drink_url ;
    private  String share_content_send_tbuddy_url ;
    private  String share_content_share_tbuddy_url  ;
    private  String share_content_square_url  ;
    private  String share_invite_message_url  ;


    /**
     * This count has no key constant, so it can only change through setSound_recognize_count.
     */
    private String sound_recognize_count = "5";
    /**
     * These three start as empty strings rather than null, so a check for null alone treats them
     * as already present.
     */
    private String activity_url = "";

    private String login_day_award = "";
    private String activity_title = "";



    public String getCoin_revive() {
        return coin_revive;
    }

    /**
     * Like every setter here, this stores the argument as given, null included, with no range or
     * format check.
     */
    public void setCoin_revive(String coin_revive) {
        this.coin_revive = coin_revive;
    }

    /**
     * Returns the raw bracketed text, not a parsed list; each caller that needs numbers repeats
     * the parsing shown at the field.
     */
    public String getGame_balance_stage_coin() {
        return game_balance_stage_coin;
    }

    public void setGame_balance_stage_coin(String game_balance_stage_coin) {
        this.game_balance_stage_coin = game_balance_stage_coin;
    }

    public String getShare_invite_message() {
        return share_invite_message;
    }

    /**
     * Replaces only the invite text; its link lives separately in share_invite_message_url, so
     * changing one leaves the other as it was.
     */
    public void setShare_invite_message(String share_invite_message) {
        this.share_invite_message = share_invite_message;
    }

    public String getDiamond_reg() {
        return diamond_reg;
    }

    public void setDiamond_reg(String diamond_reg) {
        this.diamond_reg = diamond_reg;
    }



    /**
     * 识别脉兔所扣除的钻石
     */
    public String getDiamond_scan() {
        return diamond_scan;
    }

    public void setDiamond_scan(String diamond_scan) {
        this.diamond_scan = diamond_scan;
    }

    /**
     * Returns null until setMusic_detect has stored a value, since the field has no default.
     */
    public String getMusic_detect() {
        return music_detect;
    }

    public void setMusic_detect(String music_detect) {
        this.music_detect = music_detect;
    }

    /**
     * 游戏所增加乐币值
     */
    public String getCoin_game() {
        return coin_game;
    }

    public void setCoin_game(String coin_game) {
        this.coin_game = coin_game;
    }

    /**
     * 分享后的增加乐币数
     */
    public String getCoin_share() {
        return coin_share;
    }

    public void setCoin_share(String coin_share) {
        this.coin_share = coin_share;
    }

    /**
     * 邀请好友后增加的乐币数
     */
    public String getCoin_invite() {
        return coin_invite;
    }

    public void setCoin_invite(String coin_invite) {
        this.coin_invite = coin_invite;
    }

    /**
     * 游戏钻石
     */
    public String getDiamond_game() {
        return diamond_game;
    }

    public void setDiamond_game(String diamond_game) {
        this.diamond_game = diamond_game;
    }

    /**
     * 商店折扣
     */
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * 萌酒游戏难度
     */
    public String getDiffi_drink() {
        return diffi_drink;
    }

    public void setDiffi_drink(String diffi_drink) {
        this.diffi_drink = diffi_drink;
    }

    /**
     * 平衡游戏难度
     */
    public String getDiffi_balance() {
        return diffi_balance;
    }

    public void setDiffi_balance(String diffi_balance) {
        this.diffi_balance = diffi_balance;
    }

    /**
     * 分数转换乐币比例
     */
    public String getScore_to_coin() {
        // Returns the ratio as text, by default "0.5"; parsing it as an integer fails, as at the
        // discount field.
        return score_to_coin;
    }

    public void setScore_to_coin(String score_to_coin) {
        this.score_to_coin = score_to_coin;
    }

    /**
     * 自动识别时间间隔
     */
    public String getScan_interval() {
        // Returns "6" by default; the string carries no unit, so the caller decides how to read
        // it.
        return scan_interval;
    }

    public void setScan_interval(String scan_interval) {
        this.scan_interval = scan_interval;
    }

    /**
     *萌酒游戏杯子数
     */
    public String getGame_drink_count() {
        return game_drink_count;
    }

    public void setGame_drink_count(String game_drink_count) {
        this.game_drink_count = game_drink_count;
    }

    /**
     *萌酒游戏时间,秒
     */
    public String getGame_drink_time() {
        return game_drink_time;
    }

    public void setGame_drink_time(String game_drink_time) {
        this.game_drink_time = game_drink_time;
    }

    /**
     *萌酒游戏速度,每次减少波浪距离
     */
    public String getGame_drink_speed() {
        // Returns "0.03f" with its suffix intact, so callers parse it with Float.parseFloat or
        // Double.parseDouble rather than Integer.parseInt.
        return game_drink_speed;
    }

    public void setGame_drink_speed(String game_drink_speed) {
        this.game_drink_speed = game_drink_speed;
    }

    /**
     * 萌酒游戏排行分享内容
     */
    public String getShare_content_game_rank_drink() {
        return share_content_game_rank_drink;
    }

    public void setShare_content_game_rank_drink(String share_content_game_rank_drink) {
        this.share_content_game_rank_drink = share_content_game_rank_drink;
    }

    /**
     * 脉兔赠送分享内容
     */
    public String getShare_content_send_tbuddy() {
        return share_content_send_tbuddy;
    }

    public void setShare_content_send_tbuddy(String share_content_send_tbuddy) {
        this.share_content_send_tbuddy = share_content_send_tbuddy;
    }

    /**
     * 脉兔分享内容
     */
    public String getShare_content_share_tbuddy() {
        return share_content_share_tbuddy;
    }

    public void setShare_content_share_tbuddy(String share_content_share_tbuddy) {
        this.share_content_share_tbuddy = share_content_share_tbuddy;
    }

    /**
     * 脉萌广场分享内容
     */
    public String getShare_content_square() {
        return share_content_square;
    }

    public void setShare_content_square(String share_content_square) {
        this.share_content_square = share_content_square;
    }

    /**
     * Returns "5" by default; unlike most settings it has no key constant to look it up by.
     */
    public String getSound_recognize_count() {
        return sound_recognize_count;
    }

    public void setSound_recognize_count(String sound_recognize_count) {
        this.sound_recognize_count = sound_recognize_count;
    }

    /**
     * Returns an empty string, not null, until a value is set.
     */
    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }




    /**
     * This and the other URL getters return null until their setters run.
     */
    public String getShare_content_game_rank_drink_url() {
        return share_content_game_rank_drink_url;
    }

    public void setShare_content_game_rank_drink_url(String share_content_game_rank_drink_url) {
        this.share_content_game_rank_drink_url = share_content_game_rank_drink_url;
    }

    public String getShare_content_send_tbuddy_url() {
        return share_content_send_tbuddy_url;
    }

    public void setShare_content_send_tbuddy_url(String share_content_send_tbuddy_url) {
        this.share_content_send_tbuddy_url = share_content_send_tbuddy_url;
    }

    public String getShare_content_share_tbuddy_url() {
        return share_content_share_tbuddy_url;
    }

    public void setShare_content_share_tbuddy_url(String share_content_share_tbuddy_url) {
        this.share_content_share_tbuddy_url = share_content_share_tbuddy_url;
    }

    public String getShare_content_square_url() {
        return share_content_square_url;
    }

    public void setShare_content_square_url(String share_content_square_url) {
        this.share_content_square_url = share_content_square_url;
    }

    public String getShare_invite_message_url() {
        return share_invite_message_url;
    }

    public void setShare_invite_message_url(String share_invite_message_url) {
        this.share_invite_message_url = share_invite_message_url;
    }


    /**
     * Returns an empty string by default, which, unlike the null URLs, can be shown directly
     * without a null check.
     */
    public String getLogin_day_award() {
        return login_day_award;
    }

    public void setLogin_day_award(String login_day_award) {
        this.login_day_award = login_day_award;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    /**
     * Concatenates every field in declaration-like order; null fields appear as "null" and empty
     * ones as nothing after "=", which tells an unset URL apart from an empty title.
     */
    @Override
    public String toString() {
        return "GameConfig [diamond_reg=" + diamond_reg + ", diamond_scan="
                + diamond_scan + ", music_detect=" + music_detect +", coin_game="
                + coin_game + ", coin_share=" + coin_share + ", coin_invite=" + coin_invite
                + ", discount=" + discount + ", diamond_game=" + diamond_game + ", diffi_drink="
                + diffi_drink + ", diffi_balance=" + diffi_balance + ", score_to_coin=" + score_to_coin
                + ", coin_revive="+coin_revive+", game_balance_stage_coin="+game_balance_stage_coin
                + ", scan_interval=" + scan_interval + ", game_drink_count=" + game_drink_count
                + ", game_drink_time=" + game_drink_time + ", game_drink_speed=" + game_drink_speed
                + ", share_content_game_rank_drink=" + share_content_game_rank_drink
                + ", share_content_send_tbuddy=" + share_content_send_tbuddy + ", share_content_share_tbuddy="
                + share_content_share_tbuddy
                + ", share_content_square=" + share_content_square + ", share_invite_message="+share_invite_message
                +", share_content_game_rank_drink_url="+share_content_game_rank_drink_url
                +", share_content_send_tbuddy_url="+share_content_send_tbuddy_url
                +", share_content_share_tbuddy_url="+share_content_share_tbuddy_url
                +", share_content_square_url="+share_content_square_url
                +", share_invite_message_url="+share_invite_message_url
                +", sound_recognize_count="+sound_recognize_count
                +", activity_url="+activity_url
                +", login_day_award="+login_day_award
                +", activity_title="+activity_title+"]";
    }



}
