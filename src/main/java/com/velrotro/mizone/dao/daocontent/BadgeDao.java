/*
 * Maps Badge objects to the "Badge" table through the shared DaoCenter, reaching the database
 * through its getDao() helper. Insert, update, delete and the serviceId lookup first check
 * center.isOpen(), and failure comes back as false, -1 or null rather than as an exception. add
 * copies the generated key back into the model. Callers normally use getInstance, which keeps one
 * lazily created object.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.Badge;

import java.util.ArrayList;
import java.util.List;

/** 勋章和操作数据库的类 */

public class BadgeDao {

	//数据库表格
	private String tableName = "Badge";
	private static BadgeDao badgeDao;
	private DaoCenter center = null;

	public BadgeDao() {
		center = DaoCenter.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards. The
	 * constructor is public, so new BadgeDao() still builds a separate object that also takes its
	 * center from DaoCenter.getInstance().
	 */
	public static BadgeDao getInstance() {
		if (badgeDao == null) {
			badgeDao = new BadgeDao();
		}
		return badgeDao;
	}

	/** 删除所有数据 */

	public boolean deleteAll() {
		boolean result = false;
		// Returns true only when at least one row was removed, so an already empty table gives
		// false. isOpen is not checked here.
		if (center.getDao().deleteAllData(tableName) >= 1) {
			result = true;
		}
		return result;

	}

	/** 更新一条数据 */
	public boolean update(Badge badgeModel) {

		boolean flag = false;
		if (badgeModel != null) {
			if (center.isOpen() && center.getDao().updateOneData(tableName, "id", badgeModel.getId(), badgeModel) >= 1) {
				flag = true;
			}
		}
		return flag;

	}

	/** 查找所有数据 */
	public List<Badge> getAll() {
		List<Badge> badgeList = new ArrayList<Badge>();
		List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, Badge.class);
		if (resultList != null) {
			if (resultList.size() > 0) {
				for (Object object : resultList) {
					badgeList.add((Badge) object);
				}
			} else {
				return badgeList;
			}
		}
		return badgeList;

	}

	/** 添加一条数据 */
	public int add(Badge badgeModel) {

		// The result stays -1 when the model is null or the database is closed. If insert returns
		// a key of 7, that key becomes the model's id and is returned.
		int inserCode = -1;
		if (badgeModel != null && center.isOpen()) {
			inserCode =
					(int) center.getDao().insert(tableName, badgeModel, "id");
			if (inserCode > -1) {
				badgeModel.setId(inserCode);
			}
		}
		return inserCode;

	}

	public boolean delete(Badge badgeModel) {
		boolean flag = false;
		if (badgeModel != null && center.isOpen()
				&& center.getDao().deleteOneData(tableName, "id", badgeModel.getId()) >= 1) {
			flag = true;
		}
		return flag;

	}

	/**
	 * 通过serviceId查找勋章
	 * 
	 * @param serviceId
	 * @return
	 */
	public Badge findBadgeByServiceId(int serviceId) {
		// A serviceId of 0 returns null without a query. The lock on center keeps this lookup from
		// overlapping other code that synchronizes on the same DaoCenter. Only the first matching
		// row is returned.
		if (serviceId != 0 && center.isOpen()) {
			synchronized (center) {
				String condition = "serviceId = " + serviceId;
				List<Object> list = center.getDao().queryOneData(tableName, Badge.class, condition);
				if (list != null) {
					if (list.size() > 0) {
						return (Badge) list.get(0);
					}
				}
			}
		}
		return null;
	}

}
