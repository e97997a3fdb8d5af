/*
 * Maps Game objects to the "Game" table through the DaoCenter held by one lazily created instance.
 * The lookup, insert, delete and update methods check center.isOpen() and make their DAO call
 * inside synchronized(center), so they do not interleave with other code locking the same
 * DaoCenter. deleteAll and getAll skip both the check and the lock. Failure comes back as null, -1
 * or false.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.Game;

import java.util.ArrayList;
import java.util.List;

/** 游戏及操作数据库的类 */
public class GameDao {

	// 数据库表格
	private String tableName = "Game";
	private static GameDao gameDao;
	private DaoCenter center = null;

	private GameDao() {
		center = DaoCenter.getInstance();
	}

	public static GameDao getInstance() {
		if (gameDao == null) {
			gameDao = new GameDao();
		}
		return gameDao;
	}

	/**
	 * 通过id查找游戏记录
	 * 
	 * @param id
	 * @return
	 */
	public Game findGameRecordById(int id) {
		// An id of 0 returns null without a query. When several rows match, the first one is
		// returned.
		if (id != 0 && center.isOpen()) {
			synchronized (center) {
				String condition = "id = " + id;
				List<Object> list = center.getDao().queryOneData(tableName, Game.class, condition);
				if (list != null) {
					if (list.size() > 0) {
						return (Game) list.get(0);
					}
				}
			}
		}
		return null;
	}

	/** 添加一条数据 */
	public int add(Game gameModel) {
		int inserCode = -1;
		if (gameModel != null && center.isOpen()) {
			synchronized (center) {
				// The key from insert is narrowed to int. A value of 12 becomes the model's id and
				// the return value, while -1 leaves the id unchanged.
				inserCode = (int) center.getDao().insert(tableName, gameModel, "id");
				if (inserCode > -1) {
					gameModel.setId(inserCode);
				}
			}
		}
		return inserCode;
	}

	/** 删除一条记录 */
	public boolean delete(Game gameModel) {
		boolean flag = false;
		if (gameModel != null && center.isOpen()) {
			synchronized (center) {
				if (center.getDao().deleteOneData(tableName, "id", gameModel.getId()) >= 1) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/** 删除所有数据 */
	public boolean deleteAll() {
		boolean result = false;
		// Returns true only when one or more rows were deleted, so an empty table gives false.
		if (center.getDao().deleteAllData(tableName) >= 1) {
			result = true;
		}
		return result;

	}

	/** 更新一条数据 */
	public boolean update(Game gameModel) {

		boolean flag = false;
		if (gameModel != null && center.isOpen()) {
			synchronized (center) {
				if (center.getDao().updateOneData(tableName, "id", gameModel.getId(), gameModel) >= 1) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/** 查找所有数据 */
	public List<Game> getAll() {
		List<Game> gameList = new ArrayList<Game>();
		// Gives an empty list rather than null both when the query returns null and when it
		// returns no rows.
		List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, Game.class);
		if (resultList != null) {
			if (resultList.size() > 0) {
				for (Object object : resultList) {
					gameList.add((Game) object);
				}
			} else {
				return gameList;
			}
		}
		return gameList;

	}

}
