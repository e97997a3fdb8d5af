/*
 * Reads and writes rows of the User table through the DAO held by DaoCenter, returning User
 * objects, lists or success flags. One instance is built on the first getInstance call and keeps
 * the DaoCenter it took then. Most methods first check that the center is open and otherwise
 * return null, -1 or false.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库user表接口
 *
 */

public class UserDao {

	private static UserDao userDao;

	/** 数据库表名 */
	private String tableName = "User";

	private DaoCenter center = null;

	private UserDao() {
		center = DaoCenter.getInstance();
	}

	/**
	 * The instance is created only on the first call, and later calls return the same object.
	 */
	public static UserDao getInstance() {
		if (userDao == null) {
			userDao = new UserDao();
		}
		return userDao;
	}

	/**
	 * 根据uid查询user
	 * @param uid  String类型
	 * @return
	 */
	public User findUserByUserId(String uid) {
		User user = null;
		// An empty uid or a closed center skips the query and yields null. For example, uid a'b
		// becomes the condition uid='a''b'.
		if (!uid.equals("") && center.isOpen()) {
			// 转义单引号，防止SQL注入
			String condition = "uid='" + uid.replace("'", "''") + "'";
			List<Object> list = center.getDao().queryOneData(tableName,
					User.class, condition);
			if (list != null && list.size() > 0) {
				user = (User) list.get(0);
			}
		}
		return user;
	}
	
	
	/**
	 * Goes through DaoCenter.getInstance() and does not check isOpen. A null or empty result gives
	 * an empty list, never null.
	 */
	public   List<User> getAll() {
		List<User> userList = new ArrayList<User>();
		List<Object> resultList = DaoCenter.getInstance().getDao()
				.queryAllData(tableName, User.class);
		if (resultList != null && resultList.size() > 0) {
			for (Object object : resultList) {
				userList.add((User) object);
			}
		} else {
			return userList;
		}
		return userList;

	}

	/**
	 * 根据ID，查询用户
	 * 
	 * @param id
	 * @return
	 */
	public User findUserById(int id) {
		User user = null;
		// An id of 0 is treated as no id and returns null.
		if (id != 0 && center.isOpen()) {
			String condition = "id = " + id;
			List<Object> list = center.getDao().queryOneData(tableName, User.class, condition);
			if (list != null && list.size() > 0) {
				user = (User) list.get(0);
			}
		}
		return user;
	}
	
	public int add(User userModel) {
		int inserCode = -1;
		if (userModel != null && center.isOpen()) {
			// A non-negative key from the DAO, cast to int, is written back into the caller's
			// model so it carries its new id.
			inserCode = (int) center.getDao().insert(tableName, userModel, "id");
			if (inserCode > -1) {
				userModel.setId(inserCode);
			} 
		}
		return inserCode;
	}
	
	/** 删除一条数据 */
	public boolean delete(User userModel) {
		boolean flag = false;
		if (userModel != null && center.isOpen()) {
			if (center.getDao().deleteOneData(tableName, "id", userModel.getId()) >= 1L) {
				flag = true;
			}
		}
		return flag;
	}

	/** 删除所有 */
	public boolean deleteAll() {
		boolean result = false;
		// Has no isOpen check, unlike delete and update.
		if (center.getDao().deleteAllData(tableName) >= 1L) {
			result = true;
		}
		return result;
	}
	
	public boolean update(User user) {
		boolean flag = false;
		if (user != null && center.isOpen()) {
			if (center.getDao().updateOneData(tableName, "id", user.getId(), user) >= 1L) {
				flag = true;
			}
		}
		return flag;
	}
}
