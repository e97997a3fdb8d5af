package com.velrotro.mizone.manager;

import android.util.Log;

import com.velrotro.mizone.dao.daocontent.BadgeDao;
import com.velrotro.mizone.dao.daocontent.GameDao;
import com.velrotro.mizone.dao.daocontent.PictureTypeDao;
import com.velrotro.mizone.dao.daocontent.QRCodeDao;
import com.velrotro.mizone.dao.daocontent.StoreDao;
import com.velrotro.mizone.dao.daocontent.TBuddyDao;
import com.velrotro.mizone.dao.daocontent.UserDao;
import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.QRCode;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.model.User;

import java.util.List;

/**
 * @Title: DBManager.java 
 * @Package com.velrotro.mizone.manager 
 * @Description: DBManager is the interactive interface with local database,  
 *               which encapsulated the operation method of various table 
 */
public class DBManager {

	/**
	 * Once created, this is held for the whole process. DBManager keeps no other state, so every
	 * method forwards to a DAO singleton.
	 */
	private static DBManager dbManager = null;
	
	/**
	 * @Title: getInstance 
	 * @return
	 * @Description: Singleton, access to resources
	 */
	public static DBManager getInstance() {
		// Created on the first call and returned unchanged on every later call.
		if (dbManager == null) {
		    dbManager = new DBManager();	
		}
		return dbManager;
	}
	
	/**
	 * @Title: findBadgeByServiceId 
	 * @param id
	 * @return
	 * @Description: query one Badge with service id 
	 */
	public Badge findBadgeByServiceId(int id) {
		// Like the other wrappers here, this adds no caching or null handling; the result is
		// whatever the DAO returns.
		return BadgeDao.getInstance().findBadgeByServiceId(id);
	}
	
	/**
	 * @Title: deleteOneBadge 
	 * @param badge
	 * @return
	 * @Description: delete one Badge 
	 */
	public boolean deleteOneBadge(Badge badge) {
		return BadgeDao.getInstance().delete(badge);
	}
	
	/**
	 * @Title: addBadge 
	 * @param b
	 * @return
	 * @Description: add one Badge 
	 */
	public int addBadge(Badge b) {
		return BadgeDao.getInstance().add(b);
	}
	
	/**
	 * @Title: getAllBadge 
	 * @return
	 * @Description: query all Badge
	 */
	public List<Badge> getAllBadge() {
		return BadgeDao.getInstance().getAll();
	}
	
	/**
	 * @Title: updateBadge 
	 * @param b
	 * @return
	 * @Description: update one Badge info 
	 */
	public boolean updateBadge(Badge b) {
		return BadgeDao.getInstance().update(b);
	}
	
	/**
	 * @Title: deleteAllBadge 
	 * @return
	 * @Description: delete all Badge 
	 */
	public boolean deleteAllBadge() {
		return BadgeDao.getInstance().deleteAll();
	}
	
	public Game findGameRecordById(int id) {
		return GameDao.getInstance().findGameRecordById(id);
	}
	
	/**
	 * @Title: addGameRecord 
	 * @param game
	 * @return
	 * @Description: add one Game record 
	 */
	public int addGameRecord(Game game) {
		return GameDao.getInstance().add(game);
	}
	
	/**
	 * @Title: deleteGameRecord 
	 * @param game
	 * @return
	 * @Description: delete one Game record 
	 */
	public boolean deleteGameRecord(Game game) {
		return GameDao.getInstance().delete(game);
	}
	/**
	 * @Title: deleteAllGameRecord 
	 * @return
	 * @Description: delete all Game Record 
	 */
	public boolean deleteAllGameRecord() {
		return GameDao.getInstance().deleteAll();
	}
	/**
	 * @Title: updateGameRecord 
	 * @param game
	 * @return
	 * @Description: update one Game Record 
	 */
	public boolean updateGameRecord(Game game) {
		return GameDao.getInstance().update(game);
	}
	/**
	 * @Title: getAllGameRecord 
	 * @return
	 * @Description: get all Game Record 
	 */
	public List<Game> getAllGameRecord() {
		return GameDao.getInstance().getAll();
	}
	
	/**
	 * @Title: findUrlById 
	 * @param product_id
	 * @return
	 * @Description: query the url information with the content id 
	 */
	public PictureType findUrlById(int product_id) {
		return PictureTypeDao.getInstance().findUrlById(product_id);
	}
	
	/**
	 * @Title: findTbuddyUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the TBuddy url information with the TBuddy detail id 
	 */
	public List<PictureType> findTbuddyUrlByDetailId(int detail_id) {
		// Unlike the single-result lookups below, this hands back the DAO's list as is, with no
		// null or empty handling.
		return PictureTypeDao.getInstance().findOneTbuddyUrL(detail_id);
	}
	
	/**
	 * @Title: findTbuddyAniamlUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the TBuddy animation url with the detail id 
	 */
	public List<PictureType> findTbuddyAniamlUrlByDetailId(int detail_id) {
		// This is the same DAO query that checkAnimationUrlComplete uses, so both see the same set
		// of urls.
		return PictureTypeDao.getInstance().findOneTbuddyAnimationUrL(detail_id);
	}
	
	// true only if every animation url of the detail id has a local path
	public boolean checkAnimationUrlComplete(int detail_id) {
		List<PictureType> url = PictureTypeDao.getInstance().findOneTbuddyAnimationUrL(detail_id);
		boolean isDownloadComplete = true;
		// An empty list leaves the result true, so a detail id with no animation urls counts as
		// complete.
		for (int i = 0; i < url.size(); i++) {
			String path = url.get(i).getLocalPath();
			// Both null and an empty string mean the file is not local yet. "".equals(null) is
			// false, so this test never throws on a null path.
			if ("".equals(path) || null == path) {
				isDownloadComplete = false;
				// Stops at the first missing path; the remaining entries need no check.
				break;
			}
		}
		Log.i("CheckDownloadFinish", "detailId: " + detail_id + " result: " + isDownloadComplete);
		return isDownloadComplete;
		
	}
	
	/**
	 * @Title: findTbuddyGIFUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the TBuddy GIF url with the detail id 
	 */
	public PictureType findTbuddyGIFUrlByDetailId(int detail_id) {
		PictureType pt = null;
		List<PictureType> url = PictureTypeDao.getInstance().findOneTbuddyGIFUrL(detail_id);
		// Only the first match is returned. The result is null when the DAO gives null or an empty
		// list, so callers must check for null.
		if (url != null && url.size() > 0) {
			pt =  url.get(0);
		}
		return pt;
	}
	
	/**
	 * @Title: findTbuddyThumUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the TBuddy Thumbnail url with the detail id 
	 */
	public PictureType findTbuddyThumUrlByDetailId(int detail_id) {
		PictureType pt = null;
		List<PictureType> url = PictureTypeDao.getInstance().findOneTbuddyThumUrL(detail_id);
		// Same rule as the GIF lookup: the first match, or null when nothing matches.
		if (url != null && url.size() > 0) {
			pt =  url.get(0);
		}
		return pt;
	}
	
	/**
	 * @Title: findTbuddyStoreUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the TBuddy Store Image url with the detail id 
	 */
	public PictureType findTbuddyStoreUrlByDetailId(int detail_id) {
		PictureType pt = null;
		List<PictureType> url = PictureTypeDao.getInstance().findOneTbuddyStoreImgUrL(detail_id);
		// Same rule as the GIF lookup: the first match, or null when nothing matches.
		if (url != null && url.size() > 0) {
			pt =  url.get(0);
		}
		return pt;
	}
	
	/**
	 * @Title: findTbuddyFontUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the TBuddy Font url with the detail id 
	 */
	public PictureType findTbuddyFontUrlByDetailId(int detail_id) {
		PictureType pt = null;
		List<PictureType> url = PictureTypeDao.getInstance().findOneTbuddyFontUrL(detail_id);
		// Same rule as the GIF lookup: the first match, or null when nothing matches.
		if (url != null && url.size() > 0) {
			pt =  url.get(0);
		}
		return pt;
	}
	
	/**
	 * @Title: findTbuddyUrl 
	 * @param product_id
	 * @return
	 * @Description: query the Media url with the id 
	 */
	public PictureType findTbuddyUrl(int product_id) {
		// Looks up by a single id; the overload below narrows the lookup by detail id and picture
		// type.
		return PictureTypeDao.getInstance().findTbuddyUrl(product_id);
	}
	
	public PictureType findTbuddyUrl(int detail_id,int picture_type) {
		return PictureTypeDao.getInstance().findTbuddyUrl(detail_id,picture_type);
	}
	
	public PictureType findTbuddyByDownloadUrl(int detail_id,String downloadUrl,int picture_type) {
		// Narrows the lookup further by the download url, alongside detail id and picture type.
		return PictureTypeDao.getInstance().findTbuddyByUrl(detail_id,downloadUrl,picture_type);
	}
	
	/**
	 * @Title: findBadgeUrlByDetailId 
	 * @param detail_id
	 * @return
	 * @Description: query the Badge Image url with the id 
	 */
	public PictureType findBadgeUrlByDetailId(int detail_id) {
		return PictureTypeDao.getInstance().findBadgeUrlByDetailId(detail_id);
	}
	
	/**
	 * @Title: addUrl 
	 * @param url
	 * @return
	 * @Description: add TBuddy or game related Media url 
	 */
	public int addUrl(PictureType url) {
		return PictureTypeDao.getInstance().add(url);
	}

	/**
	 * @Title: deleteOneUrl 
	 * @param url
	 * @return
	 * @Description: delete one TBuddy or game related Media url 
	 */
	public boolean deleteOneUrl(PictureType url) {
		return PictureTypeDao.getInstance().delete(url);
	}
	
	/**
	 * @Title: deleteAllUrl 
	 * @return
	 * @Description: delete all TBuddy or game related Media url 
	 */
	public boolean deleteAllUrl() {
		return PictureTypeDao.getInstance().deleteAll();
	}
	
	/**
	 * @Title: updateUrl 
	 * @param url
	 * @return
	 * @Description: update TBuddy or game related Media url 
	 */
	public boolean updateUrl(PictureType url) {
		return PictureTypeDao.getInstance().update(url);
	}
	
	/**
	 * @Title: getAllUrl 
	 * @return
	 * @Description: get all TBuddy or game related Media url 
	 */
	public List<PictureType> getAllUrl() {
		return PictureTypeDao.getInstance().getAll();
	}
	
	/**
	 * @Title: findQRCodedById 
	 * @param id
	 * @return
	 * @Description: query one QRCode record 
	 */
	public QRCode findQRCodedById(int id) {
		return QRCodeDao.getInstance().findQRCodedById(id);
	}
	
	/**
	 * @Title: addQRCode 
	 * @param qrcode
	 * @return
	 * @Description: add one QRCode record 
	 */
	public int addQRCode(QRCode qrcode) {
		return QRCodeDao.getInstance().add(qrcode);
	}
	
	/**
	 * @Title: deleteQRCode 
	 * @param qrcode
	 * @return
	 * @Description: delete one QRCode record 
	 */
	public boolean deleteQRCode(QRCode qrcode) {
		return QRCodeDao.getInstance().delete(qrcode);
	}
	/**
	 * @Title: deleteAllQRCode 
	 * @return
	 * @Description: delete all QRCode record 
	 */
	public boolean deleteAllQRCode() {
		return QRCodeDao.getInstance().deleteAll();
	}
	/**
	 * @Title: updateQRCode 
	 * @param qrcode
	 * @return
	 * @Description: update one QRcode 
	 */
	public boolean updateQRCode(QRCode qrcode) {
		return QRCodeDao.getInstance().update(qrcode);
	}
	/**
	 * @Title: getAllQRCode 
	 * @return
	 * @Description: get all QRCode 
	 */
	public List<QRCode> getAllQRCode() {
		return QRCodeDao.getInstance().getAll();
	}
	
	/**
	 * @Title: findTbuddyById 
	 * @param id
	 * @return
	 * @Description: query one TBuddy with id 
	 */
	public TBuddy findTbuddyById(int id) {
		return TBuddyDao.getInstance().findTbuddyById(id);
	}
	
	/**
	 * @Title: findTbuddyByServiceId 
	 * @param service_id
	 * @return
	 * @Description: query one TBuddy with service id
	 */
	public TBuddy findTbuddyByServiceId(int service_id) {
		return TBuddyDao.getInstance().findTbuddyByServiceId(service_id);
	}

	/**
	 * @Title: addTbuddy 
	 * @param tbuddy
	 * @return
	 * @Description: add one TBuddy record 
	 */
	public int addTbuddy(TBuddy tbuddy) {
		return TBuddyDao.getInstance().add(tbuddy);
	}

	/**
	 * @Title: deleteTbuddy 
	 * @param t
	 * @return
	 * @Description: delete one TBuddy record 
	 */
	public boolean deleteTbuddy(TBuddy t) {
		return TBuddyDao.getInstance().delete(t);
	}
	
	public boolean deleteTbuddyByServiceId(int id)
	{
		// The record is looked up by service id first because deleteTbuddy takes the record
		// itself, not an id. The result is whatever that delete returns.
		TBuddy tbuddy = findTbuddyByServiceId(id);
		return deleteTbuddy(tbuddy);
	}

	/**
	 * @Title: deleteAllTbuddy 
	 * @return
	 * @Description: delete all TBuddy record 
	 */
	public boolean deleteAllTbuddy() {
		return TBuddyDao.getInstance().deleteAll();
	}

	/**
	 * @Title: updateTbuddy 
	 * @param tbuddy
	 * @return
	 * @Description: update one TBuddy record
	 */
	public boolean updateTbuddy(TBuddy tbuddy) {
		return TBuddyDao.getInstance().update(tbuddy);
	}

	/**
	 * @Title: getAllTbuddy 
	 * @return
	 * @Description: get all TBuddy record
	 */
	public List<TBuddy> getAllTbuddy() {
		return TBuddyDao.getInstance().getAll();
	}
	
	/**
	 * @Title: findUserByUId 
	 * @param u_id
	 * @return
	 * @Description: query the user information with the user id
	 */
	public User findUserByUId(String u_id) {
		// Matches on the string user id, unlike findUserById, which takes an int id.
		return UserDao.getInstance().findUserByUserId(u_id);
	}
	
	/**
	 * @Title: findUserById 
	 * @param id
	 * @return
	 * @Description: query one user information 
	 */
	public User findUserById(int id) {
		return UserDao.getInstance().findUserById(id);
	}
	
	/**
	 * @Title: addUser 
	 * @param u
	 * @return
	 * @Description: add one user 
	 */
	public int addUser(User u) {
		return UserDao.getInstance().add(u);
	}

	/**
	 * @Title: deleteUser 
	 * @param u
	 * @return
	 * @Description: delete one user
	 */
	public boolean deleteUser(User u) {
		return UserDao.getInstance().delete(u);
	}

	/**
	 * @Title: deleteAllUser 
	 * @return
	 * @Description: delete all User record 
	 */
	public boolean deleteAllUser() {
		return UserDao.getInstance().deleteAll();
	}

	/**
	 * @Title: updateUser 
	 * @param user
	 * @return
	 * @Description: update one User Record
	 */
	public boolean updateUser(User user) {
		return UserDao.getInstance().update(user);
	}

	/**
	 * @Title: getAllUser 
	 * @return
	 * @Description: get all User Record
	 */
	public List<User> getAllUser() {
		return UserDao.getInstance().getAll();
	}
	
	/**
	 * @Title: findStoreById 
	 * @param id
	 * @return
	 * @Description: query one store information with the id 
	 */
	public Store findStoreById(int id){
		return StoreDao.getInstance().findStoreById(id);
	}
	
	/**
	 * @Title: findStoreByServiceId 
	 * @param store_id
	 * @return
	 * @Description: query one store information with the service id
	 */
	public Store findStoreByServiceId(int store_id){
		return StoreDao.getInstance().findStoreByServiceId(store_id);
	}
	
	/**
	 * @Title: findStoreByTbuddyId 
	 * @param tbuddy_id
	 * @return
	 * @Description: query store information with TBuddy id
	 */
	public Store findStoreByTbuddyId(int tbuddy_id){
		return StoreDao.getInstance().findStoreByTbuddyId(tbuddy_id);
	}
	
	/**
	 * @Title: deleteAllStore 
	 * @return
	 * @Description: delete all Store
	 */
	public boolean deleteAllStore() {
		return StoreDao.getInstance().deleteAll();
	}

	/**
	 * @Title: addStore 
	 * @param store
	 * @return
	 * @Description: add one store information
	 */
	public int addStore(Store store) {
		// -1 is only a starting value; the DAO result always replaces it.
		int id = -1;
		// store must not be null, since toString is called here before the insert.
		Log.i("STORE",store.toString());
		id = StoreDao.getInstance().add(store);
		return id;
	}

	/**
	 * @Title: deleteStore 
	 * @param store
	 * @return
	 * @Description: delete one store information
	 */
	public boolean deleteStore(Store store) {
		return StoreDao.getInstance().delete(store);
	}

	/**
	 * @Title: updateStore 
	 * @param store
	 * @return
	 * @Description: update one store information
	 */
	public boolean updateStore(Store store) {
		return StoreDao.getInstance().update(store);
	}

	/**
	 * @Title: getAllStore 
	 * @return
	 * @Description: get all store information
	 */
	public List<Store> getAllStore() {
		return StoreDao.getInstance().getAll();
	}

	public void delectTBuddyPicture(int content_type, int detail_id){
		// Unlike the other deletes here, this gives no result back, so callers cannot tell whether
		// anything was removed.
		PictureTypeDao.getInstance().delectTbuddyPicture(content_type, detail_id);
	}
}
