package com.velrotro.mizone.game.drinking.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * appName : Mizone
 * describe : 游戏中的轮子数据源类
 */
public interface WheelViewAdapter {

    /**
     * 获取Item
     * @param index 当前item的index
     * @param cachedView 缓存的View
     * @param parent 父节点
     * @return  view
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 获取空Item
     * @param cachedView 缓存的View
     * @param parent 父节点
     * @return  view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 获取Item个数
     * @return  Item个数
     */
    public int getItemsCount();
    
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
