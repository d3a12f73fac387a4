/*
 * Reuses inflated list rows: get either inflates a new row and stores the holder in its tag, or
 * takes the holder back from a recycled row. The holder then caches child views by id.
 */
package com.torbelor.shypark.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行视图缓存
 */
public class ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A recycled convertView must have been inflated here, since its tag is cast straight to
        // ViewHolder.
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
        // Set on every call, because a recycled row may now show another item.
        holder.position = position;
        return holder;
    }

    public View getView() {
        return convertView;
    }

    public View getView(int viewId) {
        // findViewById runs once per id; later lookups come from the SparseArray.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * Returns this so setters can be chained; viewId must name a TextView.
     */
    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public int getPosition() {
        return position;
    }
}
