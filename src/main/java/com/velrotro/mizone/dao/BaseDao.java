/*
 * Gives every DAO one generic way to read and write model objects in the database owned by
 * DaoCenter. createTableSql and the row mappers walk the same non-static declared fields, so table
 * columns, ContentValues keys and object fields share their names; an int field becomes INTEGER, a
 * float REAL and anything else TEXT. Queries build each object with its no-argument constructor
 * and fill the fields from matching columns, and writes leave out the key column so that the
 * database assigns or keeps it.
 */
package com.velrotro.mizone.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps models to rows by reflection: the table is named after the class, a column after each
 * non-static field (int, float or String).
 */
public class BaseDao {

	private DaoCenter center;

	BaseDao(DaoCenter center) {
		this.center = center;
	}

	static String createTableSql(Class<?> cls) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + cls.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		// Each field except id becomes a column, e.g. a class X with int id, String name and float
		// score gives CREATE TABLE X (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, score
		// REAL).
		for (Field field : fields(cls)) {
			if (!field.getName().equals("id")) {
				sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
			}
		}
		return sql.append(')').toString();
	}

	private static String columnType(Class<?> type) {
		if (type == int.class) {
			return "INTEGER";
		} else if (type == float.class) {
			return "REAL";
		}
		// Every type other than int and float is stored as TEXT.
		return "TEXT";
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		// getDeclaredFields covers only this class, not inherited fields; setAccessible lets
		// private fields be read and written.
		for (Field field : cls.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private SQLiteDatabase db() {
		return center.getDatabase();
	}

	/** All rows matching where, which is appended after WHERE as it is. */
	public List<Object> queryOneData(String table, Class<?> cls, String where) {
		return query(table, cls, where);
	}

	public List<Object> queryAllData(String table, Class<?> cls) {
		// Called without an isOpen() check by the DAOs' getAll().
		if (!center.isOpen()) {
			return new ArrayList<Object>();
		}
		return query(table, cls, null);
	}

	private List<Object> query(String table, Class<?> cls, String where) {
		List<Object> list = new ArrayList<Object>();
		// A null where selects every row; the table name is passed separately from cls.
		Cursor cursor = db().query(table, null, where, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Each row needs a no-argument constructor; a missing one ends in a
				// RuntimeException.
				Object model = cls.getDeclaredConstructor().newInstance();
				for (Field field : fields(cls)) {
					// A field with no column of its name is skipped and keeps its default.
					int index = cursor.getColumnIndex(field.getName());
					// A NULL column leaves the field's default.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					if (field.getType() == int.class) {
						field.setInt(model, cursor.getInt(index));
					} else if (field.getType() == float.class) {
						field.setFloat(model, cursor.getFloat(index));
					} else {
						// Every field that is neither int nor float gets the column's text.
						field.set(model, cursor.getString(index));
					}
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			// The cursor is closed even when building an object throws.
			cursor.close();
		}
		return list;
	}

	private ContentValues values(Object model, String pk) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(model.getClass())) {
				// The key column is left out, so an insert gets a new AUTOINCREMENT id and an
				// update never changes the key.
				if (field.getName().equals(pk)) {
					continue;
				}
				Object value = field.get(model);
				// int and float fields come back boxed from get, which picks the put overload; a
				// null field reaches the String branch and is stored as NULL.
				if (value instanceof Integer) {
					values.put(field.getName(), (Integer) value);
				} else if (value instanceof Float) {
					values.put(field.getName(), (Float) value);
				} else {
					values.put(field.getName(), (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** Returns the new row id, or -1 on failure. */
	public long insert(String table, Object model, String pk) {
		return db().insert(table, null, values(model, pk));
	}

	public int deleteOneData(String table, String col, int value) {
		// value is passed as a bound argument, while col goes straight into the SQL text.
		return db().delete(table, col + " = ?", new String[] { String.valueOf(value) });
	}

	public int deleteAllData(String table) {
		if (!center.isOpen()) {
			return 0;
		}
		// "1" makes delete report the number of rows removed.
		return db().delete(table, "1", null);
	}

	public int updateOneData(String table, String col, int value, Object model) {
		// The row is found by col = value and every other field is written, so the model must
		// carry all its values, not only the changed ones.
		return db().update(table, values(model, col), col + " = ?", new String[] { String.valueOf(value) });
	}

	public int deleteData(String table, String where) {
		// where is used as given, with no bound arguments; a null where deletes every row.
		return db().delete(table, where, null);
	}
}
