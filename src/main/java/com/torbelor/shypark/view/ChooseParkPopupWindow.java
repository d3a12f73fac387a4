/*
 * Shows a list of parks in a dropdown popup and highlights one of them. The popup owns a
 * RecyclerView whose adapter reads mSelected from the outer window, so setSelected only stores the
 * index and forces a rebind. setDatas and addMoreDatas pass lists to the adapter and refresh it.
 * Every constructor funnels into init, so the adapter exists before any setter runs.
 */
package com.torbelor.shypark.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.shypark.R;
import com.torbelor.shypark.base.BaseRecyclerAdapter;
import com.torbelor.shypark.base.BaseRecyclerViewHolder;
import com.torbelor.shypark.callback.OnItemClickListener;
import com.torbelor.shypark.model.ParkModel;

import java.util.ArrayList;
import java.util.List;

public class ChooseParkPopupWindow extends PopupWindow {

    private Context mContext;
    private List<ParkModel> mDatas;
    private RecyclerView mRecyclerView;
    private OrderScreenAdapter mAdapter;
    /**
     * Adapter position to draw in yellow; -1 matches no row, so every name starts white.
     */
    private int mSelected = -1;

    public ChooseParkPopupWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChooseParkPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChooseParkPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public ChooseParkPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_park, null);
        mRecyclerView = view.findViewById(R.id.popupwindow_park_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mDatas = new ArrayList<>();
        // The adapter starts with an empty list; rows appear only after setDatas or addMoreDatas.
        mAdapter = new OrderScreenAdapter(mContext, mDatas);
        mRecyclerView.setAdapter(mAdapter);

        this.setContentView(view);
        // Outside touches dismiss the popup, and focus lets it receive the back key.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // Width is in pixels, not dp, so the popup's physical size varies with screen density.
        this.setWidth(250);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
    }

    /**
     * From API 24 the height is reset on every call to the space between the anchor's visible
     * bottom edge and the bottom of the screen: with heightPixels 1920 and a visible bottom at
     * 400, the popup gets 1520 pixels. On earlier versions the WRAP_CONTENT height from init is
     * kept.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // 从 API 24 起需手动将高度限制在锚点下方的可见区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * The index is a position in the adapter's list and is compared against each bound row's
     * position; the whole list is rebound so the old highlight is cleared too.
     */
    public void setSelected(int selected) {
        mSelected = selected;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setDatas(List<ParkModel> datas) {
        if (mAdapter != null) {
            mAdapter.setDatas(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addMoreDatas(List<ParkModel> datas) {
        if (mAdapter != null) {
            mAdapter.addMoreDatas(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    protected class OrderScreenAdapter extends BaseRecyclerAdapter<ParkModel> {

        public OrderScreenAdapter(Context context, List<ParkModel> datas) {
            super(context, datas);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.popupwindow_park_recycler_item;
        }

        @Override
        protected void bindData(BaseRecyclerViewHolder holder, int position, ParkModel item) {
            holder.setText(R.id.popupwindow_order_screen_recycler_item_textview, item.ParkName);
            TextView textView = holder.getTextView(R.id.popupwindow_order_screen_recycler_item_textview);
            if (mSelected == position) {
                textView.setTextColor(context.getResources().getColor(R.color.yellow));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }
}
