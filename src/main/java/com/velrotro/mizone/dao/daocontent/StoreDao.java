/*
 * Maps Store objects to the "Store" table through the DaoCenter held by one lazily created
 * instance. Three finders look up a single row by id, serviceId or tbuddyId, and each returns the
 * first match or null. The finders, add, delete and update check center.isOpen() and hold center's
 * lock around the DAO call, so they do not interleave with other code synchronizing on the same
 * DaoCenter. deleteAll and getAll skip both the check and the lock. Failure comes back as null, -1
 * or false.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.Store;

import java.util.ArrayList;
import java.util.List;

/** TBuddyStore操作数据库的类 */

public class StoreDao {

	//数据库表格
	private String tableName = "Store";
	private static StoreDao storeDao;
	private DaoCenter center = null;

	private StoreDao() {

		center = DaoCenter.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards. The
	 * constructor is private.
	 */
	public static StoreDao getInstance() {
		if (storeDao == null) {
			storeDao = new StoreDao();
		}
		return storeDao;
	}

	/**
	 * 通过id查找Store
	 * 
	 * @param id
	 * @return
	 */
	public Store findStoreById(int id) {
		// An id of 0 returns null without a query. Otherwise the first row with that id is
		// returned.
		if ((id != 0) && center.isOpen()) {
			synchronized (center) {
				String condition = "id = " + id;
				List<Object> list = center.getDao().queryOneData(tableName, Store.class, condition);
				if (list != null) {
					if (list.size() > 0) {
						return (Store) list.get(0);
					}
				}
			}
		}
		return null;

	}

	/**
	 * 通过serviceId查找Store
	 * 
	 * @param serviceId
	 * @return
	 */
	public Store findStoreByServiceId(int serviceId) {
		if ((serviceId != 0) && center.isOpen()) {
			synchronized (center) {
				// A serviceId of 0 returns null. Otherwise the condition is, for example,
				// "serviceId = 42", and only the first match is returned.
				String condition = "serviceId = " + serviceId;
				List<Object> list = center.getDao().queryOneData(tableName, Store.class, condition);
				if (list != null) {
					if (list.size() > 0) {
						return (Store) list.get(0);
					}
				}
			}
		}
		return null;

	}

	/**
	 * 通过tbuddyId查找相应Store信息
	 * 
	 * @param tbuddyId
	 * @return
	 */
	public Store findStoreByTbuddyId(int tbuddyId) {
		if ((tbuddyId != 0) && center.isOpen()) {
			synchronized (center) {
				// A tbuddyId of 0 returns null. If several stores share a tbuddyId, only the first
				// row the DAO lists is returned.
				String condition = "tbuddyId = " + tbuddyId;
				List<Object> list = center.getDao().queryOneData(tableName, Store.class, condition);
				if (list != null) {
					if (list.size() > 0) {
						return (Store) list.get(0);
					}
				}
			}
		}
		return null;
	}

	/** 删除所有数据 */
	public boolean deleteAll() {
		boolean result = false;
		// Returns true only when at least one row was removed. isOpen is not checked.
		if (center.getDao().deleteAllData(tableName) >= 1) {
			result = true;
		}
		return result;

	}

	/** 添加一条数据 */
	public int add(Store store) {
		int inserCode = -1;
		if (store != null && center.isOpen()) {
			synchronized (center) {
				// If insert returns a key of 15, it is written into the store's id and returned. A
				// result of -1 leaves the id unchanged.
				inserCode = (int) center.getDao().insert(tableName, store, "id");
				if (inserCode > -1) {
					store.setId(inserCode);
				}
			}
		}
		return inserCode;

	}

	/** 删除一条数据 */
	public boolean delete(Store store) {

		boolean flag = false;
		if (store != null && center.isOpen()) {
			synchronized (center) {
				// Deletes by the store's id. The result is false for a null store, a closed
				// database, or no matching row.
				if (center.getDao().deleteOneData(tableName, "id", store.getId()) >= 1) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/** 更新一条数据 */
	public boolean update(Store store) {

		boolean flag = false;
		if (store != null && center.isOpen()) {
			synchronized (center) {
				// Rewrites the row whose id equals the store's id with the store's values. The
				// result is true only if at least one row changed.
				if (center.getDao().updateOneData(tableName, "id", store.getId(), store) >= 1) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/** 查找所有数据 */
	public List<Store> getAll() {
		List<Store> storeList = new ArrayList<Store>();
		// A null result and an empty result both give an empty list.
		List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, Store.class);
		if (resultList != null) {
			if (resultList.size() > 0) {
				for (Object object : resultList) {
					storeList.add((Store) object);
				}
			} else {
				return storeList;
			}
		}
		return storeList;

	}

}
