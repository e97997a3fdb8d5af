/*
 * Maps TBuddy objects to the "TBuddy" table through the DaoCenter held by one lazily created
 * instance. The id and serviceId finders return the first matching row or null. The finders, add,
 * delete and update check center.isOpen() first, and deleteAll and getAll do not. None of these
 * methods lock on center. Failure comes back as null, -1 or false.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.TBuddy;

import java.util.ArrayList;
import java.util.List;

/** tbuddy 及操作数据库的类 */

public class TBuddyDao {

	//数据库表格
	private String tableName = "TBuddy";
	private static TBuddyDao tBuddyDao;
	private DaoCenter center = null;

	private TBuddyDao() {
		center = DaoCenter.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static TBuddyDao getInstance() {
		if (tBuddyDao == null) {
			tBuddyDao = new TBuddyDao();
		}
		return tBuddyDao;
	}

	/**
	 * 通过id查找Tbuddy
	 * 
	 * @param id
	 * @return
	 */
	public TBuddy findTbuddyById(int id) {
		// An id of 0 returns null without a query. When several rows match, the first is returned.
		if ((id != 0) && center.isOpen()) {
			String condition = "id = " + id;
			List<Object> list = center.getDao().queryOneData(tableName, TBuddy.class, condition);
			if (list != null) {
				if (list.size() > 0) {
					return (TBuddy) list.get(0);
				}
			}
		}
		return null;

	}

	/**
	 * 通过serviceId查找Tbuddy
	 * 
	 * @param serviceId
	 * @return
	 */
	public TBuddy findTbuddyByServiceId(int serviceId) {
		if ((serviceId != 0) && center.isOpen()) {
			// A serviceId of 0 returns null. For 30 the condition is "serviceId = 30", and only
			// the first match is kept.
			String condition = "serviceId = " + serviceId;
			List<Object> list = center.getDao().queryOneData(tableName, TBuddy.class, condition);
			if (list != null) {
				if (list.size() > 0) {
					return (TBuddy) list.get(0);
				}
			}
		}
		return null;

	}

	/** 添加一条数据 */
	public int add(TBuddy tBuddy) {

		int inserCode = -1;

		if (tBuddy != null && center.isOpen()) {
			// If insert returns a key of 4, it becomes the model's id and is returned. A result of
			// -1 leaves the id unchanged.
			inserCode = (int) center.getDao().insert(tableName, tBuddy, "id");
			if (inserCode > -1) {
				tBuddy.setId(inserCode);
			}
		}
		return inserCode;

	}

	/** 删除一条数据 */
	public boolean delete(TBuddy tbuddy) {

		boolean flag = false;
		if (tbuddy != null && center.isOpen()) {
			// Deletes by the model's id and reports true only when a row was removed.
			if (center.getDao().deleteOneData(tableName, "id", tbuddy.getId()) >= 1) {
				flag = true;
			}
		}
		return flag;

	}

	/** 删除所有数据 */
	public boolean deleteAll() {
		boolean result = false;
		// Does not check isOpen, and returns false when the table was already empty.
		if (center.getDao().deleteAllData(tableName) >= 1) {
			result = true;
		}
		return result;

	}

	/** 更新一条数据 */
	public boolean update(TBuddy tbuddy) {

		boolean flag = false;
		if (tbuddy != null && center.isOpen()) {
			// Rewrites the row whose id matches the model's id. The result is false if no row has
			// that id.
			if (center.getDao().updateOneData(tableName, "id", tbuddy.getId(), tbuddy) >= 1) {
				flag = true;
			}
		}
		return flag;

	}

	/** 查找所有数据 */
	public List<TBuddy> getAll() {
		List<TBuddy> tbuddyList = new ArrayList<TBuddy>();
		// A null result and an empty result both give an empty list, so callers never receive
		// null.
		List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, TBuddy.class);
		if (resultList != null) {
			if (resultList.size() > 0) {
				for (Object object : resultList) {
					tbuddyList.add((TBuddy) object);
				}
			} else {
				return tbuddyList;
			}
		}
		return tbuddyList;

	}

}
