package com.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Handles one kind of item in a list: isForViewType picks the positions it claims, then
 * createViewHolder and bindViewHolder build and fill those rows.
 */
public abstract class AdapterDelegate<T> {

    /**
     * 判断指定的项是否属于此代理人
     * @param items 数据源集合
     * @param position 被检测的数据的索引
     * @return true:是
     */
    public abstract boolean isForViewType(T items, int position);

    /**
     * 创建ViewHolder对象
     */
    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * 绑定数据
     * @param items    数据源集合
     * @param position position
     * @param holder   holder
     * @param payloads payloads position位置的数据改变更新时的payload
     */
    public abstract void bindViewHolder(T items, int position, RecyclerView.ViewHolder holder, List<Object> payloads);
}
