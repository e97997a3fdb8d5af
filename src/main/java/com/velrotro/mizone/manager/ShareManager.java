/*
 * Stores the app's user session, first-run flags, sound settings, unread timestamps and
 * server-sent game configuration in one private SharedPreferences file named "MiZoneShare". The
 * file is opened once, when getInstance is first called, and every getter and setter after that
 * goes through the static share handle. Each setter commits at once and synchronously, so a value
 * is on disk when the call returns. Each getter supplies its own default for a key that was never
 * written or was cleared, and callers rely on those defaults; for example, the first-time flags
 * read as true until set.
 */
package com.velrotro.mizone.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velrotro.mizone.model.GameConfig;

public class ShareManager {

	private static ShareManager shareManager;
	private Context context;
	private static SharedPreferences share;
	private static int[] values;
	//新浪分享成功的集合
	private static final String SINA_SHOW_LIST = "SINA_SHOW_LIST";
	
	private ShareManager() {

	}

	/**
	 * The context is used only on the first call to pick the preferences file; contexts passed on
	 * later calls are ignored. Any instance method called before getInstance would find share
	 * still null.
	 */
	public static ShareManager getInstance(Context context) {
		if (shareManager == null) {
			shareManager = new ShareManager();
			share = context.getSharedPreferences("MiZoneShare", Context.MODE_PRIVATE);
		}
		return shareManager;
	}
	
	/**
	 * 清除SharedPreference信息 
	 */
	public void clearShare(){
		// Removes every key, including uid and token. After this each getter returns its default
		// again, so the first-time flags read true and the unread timestamps read 0.
		share.edit().clear().commit();
	}

	/**
	 * 用户id保存
	 * */
	public void setCurrentUid(String currentUid) {
		share.edit().putString("uid", currentUid).commit();
	}

	public String getCurrentUid() {
		// An empty string, not null, means no user has been saved.
		return share.getString("uid", "");
	}
	
	/**
	 * 消息中心消息未读数
	 * */
	public int getInviteNum() {
		// -1 means no count has been stored yet, which is distinct from a stored count of 0.
		return share.getInt("invite_num", -1);
	}

	public void setInviteNum(int inviteNum) {
		share.edit().putInt("invite_num", inviteNum).commit();
		Log.i("invite", "保存" + inviteNum);
	}

	/**
	 * 第一次进入应用
	 * @param first
	 */
	public void setFirstInApp(boolean first){
		share.edit().putBoolean("FIRST_IN_APP", first).commit();
	}
	
	public boolean isFirstInApp() {
		// Defaults to true, so the app counts as newly entered until setFirstInApp(false) is
		// called.
		return share.getBoolean("FIRST_IN_APP", true);
	}
	
	/**用户 新注册*/
	public void setFirstLogin(boolean isFirst) {
		share.edit().putBoolean("first_login", isFirst).commit();
	}
	public boolean getFirstLogin() {
		// Read by SoundEffectManager.init, which turns music and sound on while this is still
		// true.
		return share.getBoolean("first_login", true);
	}
	
	/**用户 第一次玩游戏*/
	public void setFirstPlay(boolean isFisrtPlay) {
		share.edit().putBoolean("first_play", isFisrtPlay).commit();
	}
	public boolean getFirstPlay() {
		return share.getBoolean("first_play", true);
	}

	/**
	 * token保存
	 * */
	public void setCurrentToken(String currentToken) {
		share.edit().putString("token", currentToken).commit();
	}

	public String getCurrentToken() {
		return share.getString("token", "");
	}

	/**
	 * 上次点击的TBuddy_id
	 * */
	public void setCurrentTBuddyId(int currentTbuddyId) {
		share.edit().putInt("current_tbuddy_id", currentTbuddyId).commit();
	}

	public int getCurrentTBuddyId() {
		// -1 means no buddy has been selected yet.
		return share.getInt("current_tbuddy_id", -1);
	}
	
	/**
	 * 是否是第一次进入比赛界面
	 */
	public void setFirstGetInGame(boolean first){
		share.edit().putBoolean("first_game", first).commit();
	}
	public boolean isFirstGetInGame(){
		return share.getBoolean("first_game", true);
	}
	
	/**
	 * 是第一次进入Choose game
	 */
	public void setFirstGetInChooseGame(boolean first){
		share.edit().putBoolean("first_choose_game", first).commit();
	}
	/**
	 * balance game 的第一次提示
	 * @return
	 */
	public boolean isFirstGetInBalanceGame(){
		// The key is spelled "FIRST_BANLANCE_GAME" in both the getter and the setter; renaming it
		// in only one would break the pair and lose values already stored.
		return share.getBoolean("FIRST_BANLANCE_GAME", true);
	}
	public void setFirstGetInBalanceGame(boolean first){
		share.edit().putBoolean("FIRST_BANLANCE_GAME", first).commit();
	}
	public boolean isFirstGetInChooseGame(){
		return share.getBoolean("first_choose_game", true);
	}

	/**
	 * music的状态
	 * @param isOpen
	 */
	public void setMusic(boolean isOpen){
		share.edit().putBoolean("MUSIC_STATUS", isOpen).commit();
	}
	/**
	 * sound的状态
	 * @param isOpen
	 */
	public void setSound(boolean isOpen){
		share.edit().putBoolean("SOUND_STATUS", isOpen).commit();
	}
	
	
	private static final String BALANCE_GAME_STAGE = "BALANCE_GAME_STAGE";
	public boolean getMusicStatus(){
		// Both audio settings default to on. SoundEffectManager reads them before each play or
		// resume instead of caching them.
		return share.getBoolean("MUSIC_STATUS", true);
	}
	public boolean getSoundStatus(){
		return share.getBoolean("SOUND_STATUS", true);
	}
	
	/**
	 * 保存游戏设置
	 * @param gc
	 * 
	 */
	public void updateGameSetting(GameConfig gc){
		// A null config leaves every stored setting as it was.
		if(gc != null){
			//金币游戏消耗
			share.edit().putString("coin_game", gc.getCoin_game()).commit();
			//邀请获得的金币
			share.edit().putString("coin_invite", gc.getCoin_invite()).commit();
			//分享获得的金币
			share.edit().putString("coin_share", gc.getCoin_share()).commit();
			//钻石游戏消耗
			share.edit().putString("diamond_game", gc.getDiamond_game()).commit();
			//注册送钻石
			share.edit().putString("diamond_reg", gc.getDiamond_reg()).commit();
			//第一次扫描送钻石
			share.edit().putString("diamond_scan", gc.getDiamond_scan()).commit();
			//平衡木难度
			share.edit().putString("diffi_balance", gc.getDiffi_balance()).commit();
			//喝酒难度
			share.edit().putString("diffi_drink", gc.getDiffi_drink()).commit();
			//充值折扣
			share.edit().putString("discount", gc.getDiscount()).commit();
			//声波长度
			share.edit().putString("music_detect", gc.getMusic_detect()).commit();
			//积分转换
			share.edit().putString("score_to_coin", gc.getScore_to_coin()).commit();
			//扫描间隔
			share.edit().putString("scan_interval", gc.getScan_interval()).commit();
			//一局喝多少瓶
			share.edit().putString("game_drink_count", gc.getGame_drink_count()).commit();
			//一局时长多久
			share.edit().putString("game_drink_time", gc.getGame_drink_time()).commit();
			//开始喝的速度
			share.edit().putString("game_drink_speed", gc.getGame_drink_speed()).commit();
			//声音识别次数
			share.edit().putString("sound_recognize_count", gc.getSound_recognize_count()).commit();
			
			share.edit().putString("activity_url", gc.getActivity_url()).commit();
			
			share.edit().putString("coin_revive", gc.getCoin_revive()).commit();
			share.edit().putString("game_balance_stage_coin", gc.getGame_balance_stage_coin()).commit();
			share.edit().putString("share_content_game_rank_drink", gc.getShare_content_game_rank_drink()).commit();
			share.edit().putString("share_content_send_tbuddy", gc.getShare_content_send_tbuddy()).commit();
			share.edit().putString("share_content_share_tbuddy", gc.getShare_content_share_tbuddy()).commit();
			share.edit().putString("share_content_square", gc.getShare_content_square()).commit();
			share.edit().putString("share_invite_message", gc.getShare_invite_message()).commit();
			
			share.edit().putString("share_content_game_rank_drink_url", gc.getShare_content_game_rank_drink_url()).commit();
			share.edit().putString("share_content_send_tbuddy_url", gc.getShare_content_send_tbuddy_url()).commit();
			share.edit().putString("share_content_share_tbuddy_url", gc.getShare_content_share_tbuddy_url()).commit();
			share.edit().putString("share_content_square_url", gc.getShare_content_square_url()).commit();
			share.edit().putString("share_invite_message_url", gc.getShare_invite_message_url()).commit();
			
			share.edit().putString("login_day_award", gc.getLogin_day_award()).commit();
			share.edit().putString("activity_title", gc.getActivity_title()).commit();
			
		}
	}
	
	/**
	 * 获取游戏设置
	 * 
	 */
	public GameConfig getGameSetting() {
		// Builds a fresh GameConfig on every call, filling any key the server has not yet sent
		// with a built-in default. All values stay strings, including numbers and list-shaped
		// text, so callers parse them. For example, before updateGameSetting has run,
		// game_drink_count comes back as the seven-entry text "[6,7,8,6,7,8,7]".
		GameConfig gs = new GameConfig();
		gs.setCoin_game(share.getString("coin_game", "10"));
		gs.setCoin_invite(share.getString("coin_invite", "500"));
		gs.setCoin_share(share.getString("coin_share", "500"));
		gs.setDiamond_game(share.getString("diamond_game", "5"));
		gs.setDiamond_reg(share.getString("diamond_reg", "200"));
		gs.setDiamond_scan(share.getString("diamond_scan", "2"));
		gs.setDiffi_balance(share.getString("diffi_balance", "1"));
		gs.setDiffi_drink(share.getString("diffi_drink", "1"));
		gs.setDiscount(share.getString("discount", "0.5"));
		// Unlike most keys here, music_detect defaults to null, so callers must handle a missing
		// value.
		gs.setMusic_detect(share.getString("music_detect", null));
		gs.setScore_to_coin(share.getString("score_to_coin", "0.5"));
		gs.setScan_interval(share.getString("scan_interval", "4"));
		gs.setGame_drink_count(share.getString("game_drink_count", "[6,7,8,6,7,8,7]"));
		gs.setGame_drink_time(share.getString("game_drink_time", "[30,25,30,30,25,30,30]"));
		// The default keeps the "f" suffix as part of the text, so a parser has to accept it.
		gs.setGame_drink_speed(share.getString("game_drink_speed", "0.03f"));
		gs.setSound_recognize_count(share.getString("sound_recognize_count", "5"));
		
		gs.setActivity_url(share.getString("activity_url", ""));
		
		gs.setCoin_revive(share.getString("coin_revive", "1000"));
		// Four entries, one per balance stage starting at 0, read together with
		// getBalanceGameStage.
		gs.setGame_balance_stage_coin(share.getString("game_balance_stage_coin", "[0,100, 200, 300]"));
		gs.setShare_content_game_rank_drink(share.getString("share_content_game_rank_drink", ""));
		gs.setShare_content_send_tbuddy(share.getString("share_content_send_tbuddy", ""));
		gs.setShare_content_share_tbuddy(share.getString("share_content_share_tbuddy", ""));
		gs.setShare_content_square(share.getString("share_content_square", ""));
		gs.setShare_invite_message(share.getString("share_invite_message", ""));
		
		gs.setShare_content_game_rank_drink_url(share.getString("share_content_game_rank_drink_url", "排行榜:http://www.baidu.com"));
		gs.setShare_content_send_tbuddy_url(share.getString("share_content_send_tbuddy_url", "赠送:http://www.baidu.com"));
		gs.setShare_content_share_tbuddy_url(share.getString("share_content_share_tbuddy_url", "分享:http://www.baidu.com"));
		gs.setShare_content_square_url(share.getString("share_content_square_url", "广场:http://www.baidu.com"));
		gs.setShare_invite_message_url(share.getString("share_invite_message_url", "邀请:http://www.baidu.com"));
		
		gs.setActivity_title(share.getString("activity_title", ""));
		
		gs.setLogin_day_award(share.getString("login_day_award", ""));
		
		return gs;
	}

	
	public void setLastReadTbuddy(long time) {
		share.edit().putLong("last_read_tbuddy", time).commit();
	}

	public long getLastReadTbuddy() {
		// The last-read timestamps default to 0, so anything with a later time counts as unread
		// until one is saved.
		return share.getLong("last_read_tbuddy", 0);
	}

	public void setLastReadBadge(long time) {
		share.edit().putLong("last_read_badge", time).commit();
	}

	public long getLastReadBadge() {
		return share.getLong("last_read_badge", 0);
	}

	public void setLastReadSetting(long time) {
		share.edit().putLong("last_read_setting", time).commit();
	}

	public long getLastReadSetting() {
		return share.getLong("last_read_setting", 0);
	}
	
	public void setLastReadStore(long time){
		share.edit().putLong("last_read_store", time).commit();
	}
	
	public long getLastReadStore(){
		return share.getLong("last_read_store", 0);
	}
	
	
	/**
	 * 新浪分享成功的用户id
	 * @param uid
	 */
	public void setShowSinaList(String uid){
		// Appends "|" and the uid to the stored list without checking for duplicates. Starting
		// from the empty default, saving "12" and then "34" gives "|12|34", and saving "12" again
		// would add a second "|12".
		StringBuffer sb = new StringBuffer();
		sb.append(getShowSinaList()).append("|").append(uid);
		share.edit().putString(SINA_SHOW_LIST, sb.toString()).commit();
	}
	
	/**
	 * 是否已经分享成功过
	 * @param uid
	 * @return
	 */
	public boolean isHaveShowSinaList(String uid){
		boolean isShow = false;
		String showSinaList = getShowSinaList();
		// Whole entries only: the list "|12" does not hold uid "2".
		if((showSinaList + "|").contains("|" + uid + "|")){
			isShow = true;
		}
		return isShow;
	}
	
	public String getShowSinaList(){
		return share.getString(SINA_SHOW_LIST, "");
	}
	
	public void setBalanceGameStage(int stage){
		share.edit().putInt(BALANCE_GAME_STAGE, stage).commit();
	}
	
	public int getBalanceGameStage(){
		// Stage numbering starts at 1 when nothing has been saved.
		return share.getInt(BALANCE_GAME_STAGE, 1);
	}
	
	/**
	 * 是否是User锁住了Tbuddy，还是Tbuddy是从后台返回锁住UI的
	 * @param status
	 */
	private static final String USER_LOCKED_TB = "User_Locked_TB";
	public void setUserLockedTB(String status){
		share.edit().putString(USER_LOCKED_TB, status).commit();
	}
	public String getUserLockedTB(){
		// Null means no lock status has been recorded.
		return share.getString(USER_LOCKED_TB, null);
	}
	
	/**
	 * tb uuid是否已经读取完
	 * @param isFinish
	 */
	private static final String READ_FINISHED_TB = "Read_Finished_TB";
	public void setReadTbFinished(boolean isFinish){
		share.edit().putBoolean(READ_FINISHED_TB, isFinish).commit();
	}
	public boolean isReadedTBFinished(){
		// Both read-finished flags default to false, so a read counts as unfinished until marked.
		return share.getBoolean(READ_FINISHED_TB, false);
	}
	
	/**
	 * balance game uuid是否已经读取完
	 * @param isFinish
	 */
	private static final String READ_FINISHED_BALANCE_GAME = "Read_Finished_BG";
	public void setReadBgFinished(boolean isFinish){
		share.edit().putBoolean(READ_FINISHED_BALANCE_GAME, isFinish).commit();
	}
	public boolean isReadedBgFinished(){
		return share.getBoolean(READ_FINISHED_BALANCE_GAME, false);
	}
	
	/**
	 * Game界面OnCreate是否已经走过
	 * @param isFinish
	 */
	private static final String GAME_ONCREATE="Game_OnCreate";
	public void setGameOnCreate(boolean isFinish){
		share.edit().putBoolean(GAME_ONCREATE, isFinish).commit();
	}
	public boolean isGameOnCreate(){
		// Persisted across launches, so it stays true after a restart until it is set back to
		// false.
		return share.getBoolean(GAME_ONCREATE, false);
	}
	
	/**
	 *是否第一次进入Game界面
	 *@param isFinish
	 */
	private static final String FIRST_SHOW_GAME_INFO="Game_First_Show_Info";
	public void setFisrtShowGameInfo(boolean isFinish){
		share.edit().putBoolean(FIRST_SHOW_GAME_INFO, isFinish).commit();
	}
	public boolean isFirstShowGameInfo(){
		// Defaults to true, so the game info shows until setFisrtShowGameInfo(false) is stored.
		return share.getBoolean(FIRST_SHOW_GAME_INFO, true);
	}
	
	private static final String LOGIN_DAYS = "Login_Info_LoginDays";
	public void setLoginDay(String loginDays){
		share.edit().putString(LOGIN_DAYS, loginDays).commit();
	}
	public String getLoginDay(){
		// The login-info getters default to null, or -1 for the bonus type, until a value has been
		// stored.
		return share.getString(LOGIN_DAYS, null);
	}
	
	private static final String LOGIN_BONUS_TYPE = "Login_Info_LoginBonus_Type";
	public void setLoginBonusType(int type){
		share.edit().putInt(LOGIN_BONUS_TYPE, type).commit();
	}
	public int getLoginBonusType(){
		return share.getInt(LOGIN_BONUS_TYPE, -1);
	}
	
	private static final String LOGIN_BONUS_VALUE = "Login_Info_LoginBonus_Value";
	public void setLoginBonusValue(String value){
		share.edit().putString(LOGIN_BONUS_VALUE, value).commit();
	}
	public String getLoginBonusValue(){
		return share.getString(LOGIN_BONUS_VALUE, null);
	}
	
}
