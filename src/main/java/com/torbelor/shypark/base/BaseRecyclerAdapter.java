/*
 * Base class for RecyclerView adapters: a subclass gives the row layout id and binds one item into
 * a BaseRecyclerViewHolder, while this class inflates rows and wires one optional item click
 * listener. setDatas replaces the list with a copy and addMoreDatas appends to it; neither
 * notifies the RecyclerView, so the caller must call a notify method afterwards.
 */
package com.torbelor.shypark.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelor.shypark.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 RecyclerView 适配器：子类给出行布局并绑定数据
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    protected Context context;
    protected List<T> datas;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    protected abstract int getItemLayoutId();

    protected abstract void bindData(BaseRecyclerViewHolder holder, int position, T item);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRecyclerViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, int position) {
        bindData(holder, position, datas.get(position));
        // The listener field is read at click time, so a listener set later still applies; the
        // holder's current adapter position is used, not the bound one, and it is NO_POSITION (-1)
        // if the row has been removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<T> datas) {
        // Copying into an ArrayList lets addMoreDatas append even when the given list is
        // fixed-size.
        this.datas = new ArrayList<>(datas);
    }

    public void addMoreDatas(List<T> datas) {
        this.datas.addAll(datas);
    }
}
