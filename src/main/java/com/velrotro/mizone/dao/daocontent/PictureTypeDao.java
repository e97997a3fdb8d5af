/*
 * Reads and writes PictureType rows in the "PictureType" table through the DaoCenter held by one
 * lazily created instance. Most lookups combine a detailId with a fixed type code, and some add a
 * picName pattern or a number, then pass the resulting text condition to queryOneData.
 * Single-object finders return the first row or null, and list finders return a list that may be
 * empty but is never null. The id-based writes follow the same pattern as the other table classes,
 * and delectTbuddyPicture deletes by type and detailId together. No method here locks on center,
 * and only getAll and deleteAll skip the center.isOpen() check.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.PictureType;

import java.util.ArrayList;
import java.util.List;

public class PictureTypeDao
{
    
    //数据库表格
    private String tableName = "PictureType";
    
    private static PictureTypeDao pictureTypeDao;
    
    private DaoCenter center = null;
    
    private PictureTypeDao()
    {
        center = DaoCenter.getInstance();
    }
    
    /**
     * Builds the instance on the first call and returns that same object afterwards. Because the
     * constructor is private, this is the only way to get one.
     */
    public static PictureTypeDao getInstance()
    {
        if (pictureTypeDao == null)
        {
            pictureTypeDao = new PictureTypeDao();
        }
        return pictureTypeDao;
    }
    
    /**
     * 通过id查找pictureType url
     * 
     * @param id
     * @return
     */
    public PictureType findUrlById(int id)
    {
        // An id of 0 returns null without a query. Otherwise the first row with that id is
        // returned.
        if ((id != 0) && center.isOpen())
        {
            String condition = "id = " + id;
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    return (PictureType)list.get(0);
                }
            }
        }
        return null;
        
    }
    
    //找出单个tbuddy 的icon url
    public PictureType findTbuddyUrl(int serviceid)
    {
        if (serviceid != 0 && center.isOpen())
        {
            // Only detailId and type 11 are matched, so whichever matching row the DAO lists first
            // is returned. The overload that takes an index picks a specific row by number.
            String condition = "detailId = " + serviceid + " and type=11";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    return (PictureType)list.get(0);
                }
            }
        }
        return null;
        
    }
    
    /**
     * 找出tbuddy 适合的icon 【 按照id 和 顺序】
     * @param serviceid
     * @param index 顺序
     * @return
     */
    public PictureType findTbuddyUrl(int serviceid, int index)
    {
        // Rejects a serviceid of 0 and an index of -1. For serviceid 5 and index 2, the condition
        // is "detailId = 5 and number=2 and type=11".
        if ((serviceid != 0) && center.isOpen() && (index != -1))
        {
            String condition =
                "detailId = " + serviceid + " and number=" + index + " and type=11";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    return (PictureType)list.get(0);
                }
            }
        }
        return null;
        
    }
    
    public List<PictureType> findOneTbuddyUrL(int detailId)
    {
        List<PictureType> tBuddyList = new ArrayList<PictureType>();
        tBuddyList.clear();
        // Here the rejected detailId is -1, not 0, so a detailId of 0 is still queried. Every row
        // in the list from queryOneData is copied, not just the first.
        if ((detailId != -1) && center.isOpen())
        {
            String condition = " detailId=" + detailId + " and type=11";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    for (Object object : list)
                    {
                        tBuddyList.add((PictureType)object);
                    }
                }
                else
                {
                    return tBuddyList;
                }
            }
        }
        return tBuddyList;
        
    }
    
    public List<PictureType> findOneTbuddyAnimationUrL(int detailId)
    {
        List<PictureType> tBuddyList = new ArrayList<PictureType>();
        tBuddyList.clear();
        if ((detailId != -1) && center.isOpen())
        {
            // The condition ends with an order by clause, so rows come back sorted by number, and
            // only picNames containing png are kept. For detailId 8 the condition reads "
            // detailId=8 and type=11 and picName like '%png%' order by number ".
            String condition =
                " detailId=" + detailId + " and type=11"
                    + " and picName like '%png%' order by number ";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    for (Object object : list)
                    {
                        tBuddyList.add((PictureType)object);
                    }
                }
                else
                {
                    return tBuddyList;
                }
            }
        }
        return tBuddyList;
        
    }
    
    public List<PictureType> findOneTbuddyGIFUrL(int detailId)
    {
        List<PictureType> tBuddyList = new ArrayList<PictureType>();
        tBuddyList.clear();
        if ((detailId != -1) && center.isOpen())
        {
            // Follows the same pattern as the png lookup, but uses type 13 and picNames containing
            // gif, with no ordering.
            String condition =
                " detailId=" + detailId + " and type=13" + " and picName like '%gif%'";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    for (Object object : list)
                    {
                        tBuddyList.add((PictureType)object);
                    }
                }
                else
                {
                    return tBuddyList;
                }
            }
        }
        return tBuddyList;
        
    }
    
    public List<PictureType> findOneTbuddyFontUrL(int detailId)
    {
        List<PictureType> tBuddyList = new ArrayList<PictureType>();
        tBuddyList.clear();
        if ((detailId != -1) && center.isOpen())
        {
            // Keeps type 12 rows whose picName contains font, in whatever order the DAO returns
            // them.
            String condition =
                " detailId=" + detailId + " and type=12" + " and picName like '%font%'";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    for (Object object : list)
                    {
                        tBuddyList.add((PictureType)object);
                    }
                }
                else
                {
                    return tBuddyList;
                }
            }
        }
        return tBuddyList;
        
    }
    
    public List<PictureType> findOneTbuddyThumUrL(int detailId)
    {
        List<PictureType> tBuddyList = new ArrayList<PictureType>();
        tBuddyList.clear();
        if ((detailId != -1) && center.isOpen())
        {
            // Keeps type 14 rows whose picName contains thum. A detailId of -1 or a closed
            // database gives an empty list.
            String condition =
                " detailId=" + detailId + " and type=14" + " and picName like '%thum%'";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    for (Object object : list)
                    {
                        tBuddyList.add((PictureType)object);
                    }
                }
                else
                {
                    return tBuddyList;
                }
            }
        }
        return tBuddyList;
        
    }
    
    public List<PictureType> findOneTbuddyStoreImgUrL(int detailId)
    {
        List<PictureType> tBuddyList = new ArrayList<PictureType>();
        tBuddyList.clear();
        if ((detailId != -1) && center.isOpen())
        {
            // Keeps type 15 rows whose picName contains store_tb, and copies all of them into the
            // returned list.
            String condition =
                " detailId=" + detailId + " and type=15"
                    + " and picName like '%store_tb%'";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    for (Object object : list)
                    {
                        tBuddyList.add((PictureType)object);
                    }
                }
                else
                {
                    return tBuddyList;
                }
            }
        }
        return tBuddyList;
        
    }
    /**
     * 找勋章图片
     * @param detailId
     * @return
     */
    public PictureType findBadgeUrlByDetailId(int detailId)
    {
        // A detailId of 0 returns null. Otherwise the first type 1 row for that detailId is
        // returned.
        if ((detailId != 0) && center.isOpen())
        {
            String condition =
                "detailId = " + detailId + " and type=1";
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    return (PictureType)list.get(0);
                }
            }
        }
        return null;
    }
    
    /** 添加一条数据 */
    public int add(PictureType pictureTypeModel)
    {
        
        int inserCode = -1;
        
        if (pictureTypeModel != null && center.isOpen())
        {
            // If insert returns a key of 20, it becomes the model's id. A result of -1 leaves the
            // id unchanged and is returned as it is.
            inserCode = (int)center.getDao().insert(tableName, pictureTypeModel, "id");
            if (inserCode > -1)
            {
                pictureTypeModel.setId(inserCode);
            }
        }
        return inserCode;
        
    }
    
    /** 删除一条数据 */
    public boolean delete(PictureType pictureTypeModel)
    {
        boolean flag = false;
        if (pictureTypeModel != null && center.isOpen())
        {
            // Deletes by the model's id and reports true only when at least one row was removed.
            if (center.getDao().deleteOneData(tableName, "id", pictureTypeModel.getId()) >= 1)
            {
                flag = true;
            }
        }
        return flag;
        
    }
    
    /** 删除所有数据 */
    public boolean deleteAll()
    {
        boolean result = false;
        // Does not check isOpen, and returns false when the table was already empty.
        if (center.getDao().deleteAllData(tableName) >= 1)
        {
            result = true;
        }
        return result;
        
    }
    
    /** 更新一条数据 */
    public boolean update(PictureType pictureTypeModel)
    {
        boolean flag = false;
        if (pictureTypeModel != null && center.isOpen())
        {
            // Rewrites the row whose id equals the model's id. The result is false when no row has
            // that id.
            if (center.getDao().updateOneData(tableName, "id", pictureTypeModel.getId(), pictureTypeModel) >= 1)
            {
                flag = true;
            }
        }
        return flag;
        
    }
    
    /** 查找所有数据 */
    public List<PictureType> getAll()
    {
        List<PictureType> pictureTypeList = new ArrayList<PictureType>();
        // A null result and an empty result both give an empty list.
        List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, PictureType.class);
        if (resultList != null)
        {
            if (resultList.size() > 0)
            {
                for (Object object : resultList)
                {
                    pictureTypeList.add((PictureType)object);
                }
            }
            else
            {
                return pictureTypeList;
            }
        }
        return pictureTypeList;
        
    }
    
    /**
     * 通过id、下载地址和类型查找TBuddyPicture
     * 
     * @param serviceid
     * @param url
     * @param type
     * @return
     */
    public PictureType findTbuddyByUrl(int serviceid, String url, int type)
    {
        if (serviceid != 0 && center.isOpen())
        {
            // 转义单引号，防止拼接进查询条件时被注入
            String safeUrl = url == null ? null : url.replace("'", "''");
            // detailId, downLoadPath and type must all match. Only a serviceid of 0 returns null
            // early; type and url are not checked beforehand.
            String condition = "detailId = " + serviceid + " and downLoadPath = '" + safeUrl + "' and  type= "
                + type;
            List<Object> list = center.getDao().queryOneData(tableName, PictureType.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    return (PictureType)list.get(0);
                }
            }
        }
        return null;
        
    }
    
    public boolean delectTbuddyPicture(int typeId, int tbId)
    {
        boolean flag = false;
        if (center.isOpen())
        {
            // Removes every row that has both this type and this detailId, using deleteData's
            // free-form condition. Neither value is checked, so 0 is passed through. The result is
            // true when at least one row is deleted.
            String condition = "type = " + typeId + " and detailId = " + tbId;
            if (center.getDao().deleteData(tableName, condition) >= 1)
            {
                flag = true;
            }
        }
        return flag;
    }
}
