package com.velrotro.mizone.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotro.mizone.model.Badge;
import com.velrotro.mizone.model.Game;
import com.velrotro.mizone.model.LoginInfo;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.model.QRCode;
import com.velrotro.mizone.model.Store;
import com.velrotro.mizone.model.TBuddy;
import com.velrotro.mizone.model.User;

/**
 * Owns the app database. The application opens it once with a Context; the DAOs reach it
 * through getInstance() and getDao().
 */
public class DaoCenter {

	private static final String DB_NAME = "mizone.db";

	private static final int DB_VERSION = 1;

	/** One table per model, named after the class. */
	private static final Class<?>[] TABLES = { User.class, TBuddy.class, Badge.class, Store.class,
			Game.class, LoginInfo.class, PictureType.class, QRCode.class };

	private static DaoCenter instance;

	private SQLiteDatabase db;

	private BaseDao dao = new BaseDao(this);

	private DaoCenter() {
	}

	public static synchronized DaoCenter getInstance() {
		if (instance == null) {
			instance = new DaoCenter();
		}
		return instance;
	}

	/** Opens (or reopens) the database, creating the tables on first use. */
	public synchronized void open(Context context) {
		db = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

			@Override
			public void onCreate(SQLiteDatabase database) {
				for (Class<?> cls : TABLES) {
					database.execSQL(BaseDao.createTableSql(cls));
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	SQLiteDatabase getDatabase() {
		return db;
	}

	public BaseDao getDao() {
		return dao;
	}
}
