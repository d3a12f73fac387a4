/*
 * Row holder that caches child text views by id in a SparseArray, so findViewById runs once per id
 * for each row; setText goes through the same cache.
 */
package com.torbelor.shypark.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public TextView getTextView(int viewId) {
        TextView view = (TextView) views.get(viewId);
        // An id that is not found caches null, so that search is repeated on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        getTextView(viewId).setText(text);
    }
}
