/*
 * Maps QRCode objects to the "QRCode" table through the DaoCenter of one lazily built instance.
 * The id lookup, add, delete and update check center.isOpen() and make their DAO call while
 * holding center's monitor, so they do not interleave with other code that synchronizes on the
 * same DaoCenter. deleteAll and getAll call the DAO directly, without either step. Failure comes
 * back as null, -1 or false.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.QRCode;

import java.util.ArrayList;
import java.util.List;

/** 商品二维码及操作数据库的类 */

public class QRCodeDao {
	
	//数据库表格
	private String tableName = "QRCode";
	private static QRCodeDao qrCodeDao;
	private DaoCenter center = null;

	private QRCodeDao() {
		center = DaoCenter.getInstance();
	}

	public static QRCodeDao getInstance() {
		if (qrCodeDao == null) {
			qrCodeDao = new QRCodeDao();
		}
		return qrCodeDao;
	}

	/**
	 * 根据id查找二维码
	 * 
	 * @param id
	 * @return
	 */
	public QRCode findQRCodedById(int id) {
		// An id of 0 returns null without a query. When several rows match, the first is returned.
		if ((id != 0) && center.isOpen()) {
			synchronized (center) {
				String condition = "id = " + id;
				List<Object> list = center.getDao().queryOneData(tableName, QRCode.class, condition);
				if (list != null) {
					if (list.size() > 0) {
						return (QRCode) list.get(0);
					}
				}
			}
		}
		return null;

	}

	/** 添加一条数据 */
	public int add(QRCode qrCodeModel) {
		int inserCode = -1;
		if (qrCodeModel != null && center.isOpen()) {
			synchronized (center) {
				// A key of 9 from insert becomes the model's id and the return value. A result of
				// -1 leaves the id unchanged.
				inserCode = (int) center.getDao().insert(tableName, qrCodeModel, "id");
				if (inserCode > -1) {
					qrCodeModel.setId(inserCode);
				}
			}
		}
		return inserCode;

	}

	/** 删除一条数据 */
	public boolean delete(QRCode qrCodeModel) {

		boolean flag = false;
		if (qrCodeModel != null && center.isOpen()) {
			synchronized (center) {
				// Deletes by the model's id and reports true only if at least one row was removed.
				if (center.getDao().deleteOneData(tableName, "id", qrCodeModel.getId()) >= 1) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/** 删除所有数据 */
	public boolean deleteAll() {
		boolean result = false;
		// Does not check isOpen or lock center, and returns false when there was nothing to
		// delete.
		if (center.getDao().deleteAllData(tableName) >= 1) {
			result = true;
		}
		return result;

	}

	/** 更新一条数据 */
	public boolean update(QRCode qrCode) {

		boolean flag = false;
		if (qrCode != null && center.isOpen()) {
			synchronized (center) {
				if (center.getDao().updateOneData(tableName, "id", qrCode.getId(), qrCode) >= 1) {
					flag = true;
				}
			}
		}
		return flag;

	}

	/** 查找所有数据 */
	public List<QRCode> getAll() {
		List<QRCode> qrCodeList = new ArrayList<QRCode>();
		// Returns an empty list, never null, when the query result is null or empty.
		List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, QRCode.class);
		if (resultList != null) {
			if (resultList.size() > 0) {
				for (Object object : resultList) {
					qrCodeList.add((QRCode) object);
				}
			} else {
				return qrCodeList;
			}
		}
		return qrCodeList;

	}

}
