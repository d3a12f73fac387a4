/*
 * Base class for ListView adapters over a list of items: a subclass picks a row layout through
 * setContentView and fills each row in convert. getView gets a row holder from ViewHolder.get and
 * passes it, with the item at that position, to convert.
 */
package com.torbelor.shypark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbelor.shypark.util.ViewHolder;

import java.util.List;

/**
 * 通用列表适配器：子类设置行布局并在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;
    private int layoutId;

    public CommonAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Must be called before the list first asks for a view; until then layoutId is 0.
     */
    public void setContentView(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids change whenever items before a row are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getView();
    }

    public abstract void convert(ViewHolder viewHolder, T t);
}
