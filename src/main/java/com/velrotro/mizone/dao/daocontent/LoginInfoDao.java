/*
 * Stores and looks up LoginInfo records in the "LoginInfo" table through the DaoCenter owned by a
 * single lazily built instance. The uid lookup builds a text condition in which single quotes are
 * doubled, while delete and update pass the model's id straight to the DAO. Every method except
 * deleteAll and getAll first checks center.isOpen(), and none of them lock on center. Failure
 * comes back as null, -1 or false rather than as an exception.
 */
package com.velrotro.mizone.dao.daocontent;

import com.velrotro.mizone.dao.DaoCenter;
import com.velrotro.mizone.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/** 存放用户认证信息及操作认证数据库的类 */

public class LoginInfoDao
{
    //表格名称
    private String tableName = "LoginInfo";
    
    private static LoginInfoDao instance;
    
    private DaoCenter center = null;
    
    private LoginInfoDao()
    {
        center = DaoCenter.getInstance();
    }
    
    public static LoginInfoDao getInstance()
    {
        if (instance == null)
        {
            instance = new LoginInfoDao();
        }
        return instance;
    }
    
    /**
     * 根据uid查找认证信息
     * 
     * @param uid
     * @return
     */
    public LoginInfo findLoginInfoByUserId(String uid)
    {
        // An empty uid returns null without a query. uid must not be null, because equals is
        // called on it.
        if (!uid.equals("") && center.isOpen())
        {
            // 转义单引号，防止拼接进查询条件时被注入
            String condition = "uid='" + uid.replace("'", "''") + "'";
            List<Object> list = center.getDao().queryOneData(tableName, LoginInfo.class, condition);
            if (list != null)
            {
                if (list.size() > 0)
                {
                    // If the uid is not unique, only the first matching row is returned.
                    return (LoginInfo)list.get(0);
                }
            }
        }
        return null;
        
    }
    
    /** 查找所有数据 */
    public List<LoginInfo> getAll()
    {
        List<LoginInfo> userList = new ArrayList<LoginInfo>();
        // A null result and an empty result both give an empty list, so callers never receive
        // null.
        List<Object> resultList = DaoCenter.getInstance().getDao().queryAllData(tableName, LoginInfo.class);
        if (resultList != null)
        {
            if (resultList.size() > 0)
            {
                for (Object object : resultList)
                {
                    userList.add((LoginInfo)object);
                }
            }
            else
            {
                return userList;
            }
        }
        return userList;
        
    }
    
    /** 添加一条数据 */
    public int add(LoginInfo userModel)
    {
        
        int inserCode = -1;
        
        if (userModel != null && center.isOpen())
        {
            // If insert returns a key of 3, that key is copied into the model's id and returned. A
            // result of -1 leaves the model as it was.
            inserCode = (int)center.getDao().insert(tableName, userModel, "id");
            if (inserCode > -1)
            {
                userModel.setId(inserCode);
            }
        }
        return inserCode;
        
    }
    
    /** 删除一条数据 */
    public boolean delete(LoginInfo userModel)
    {
        boolean flag = false;
        if (userModel != null && center.isOpen())
        {
            // Deletes by the model's id and reports true when the DAO says at least one row was
            // removed.
            if (center.getDao().deleteOneData(tableName, "id", userModel.getId()) >= 1)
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
        // Unlike the other writes, this does not check isOpen. It returns false when no row was
        // removed.
        if (center.getDao().deleteAllData(tableName) >= 1)
        {
            result = true;
        }
        return result;
        
    }
    
    /** 更新一条数据 */
    public boolean update(LoginInfo loginInfo)
    {
        boolean flag = false;
        if (loginInfo != null && center.isOpen())
        {
            // The row is chosen by the model's id, and the whole model is handed to updateOneData.
            // The result is true only if at least one row was changed.
            if (center.getDao().updateOneData(tableName, "id", loginInfo.getId(), loginInfo) >= 1)
            {
                flag = true;
            }
        }
        return flag;
        
    }
    
}
