/*
 * Offers a full-screen sheet with two choices, taken from names in order, plus a cancel button.
 * Item taps report their position to the OnItemClickListener without closing the window, so the
 * listener must dismiss it. Cancel calls onDismiss on the listener and then dismisses. The
 * listener is read at click time, so it may be set after construction.
 */
package com.torbelor.shypark.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbelor.shypark.R;
import com.torbelor.shypark.adapter.CommonAdapter;
import com.torbelor.shypark.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoPopupWindow extends PopupWindow {

    /**
     * Row order here fixes the positions passed to onItemClick: 0 for the first entry, 1 for the
     * second.
     */
    private static final String[] names = new String[]{"相册", "拍照"};
    private View view;
    private ScrollListView scrollListView;

    public PhotoPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public PhotoPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoPopupWindow(Context context, AttributeSet attrs, int dStyle) {
        super(context, attrs, dStyle);
        init(context);
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.activity_photo_popupwindow, null);
        scrollListView = view.findViewById(R.id.photo_listview);
        List<String> datas = new ArrayList<>();
        for (String name : names) {
            datas.add(name);
        }
        PhotoAdapter adapter = new PhotoAdapter(context, datas);
        scrollListView.setAdapter(adapter);
        view.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDismiss fires only from this button; other ways of dismissing, such as calling
                // dismiss directly, do not reach the listener.
                if (onItemClickListener != null) {
                    onItemClickListener.onDismiss();
                }
                dismiss();
            }
        });

        this.setContentView(view);
        // Outside touches do not close the window; with MATCH_PARENT size and a translucent black
        // background, the popup covers the screen as a dimmed overlay.
        setOutsideTouchable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 适配器
     */
    private class PhotoAdapter extends CommonAdapter<String> {

        public PhotoAdapter(Context context, List<String> datas) {
            super(context, datas);
            setContentView(R.layout.activity_photo_listview_item);
        }

        @Override
        public void convert(final ViewHolder viewHolder, String s) {
            viewHolder.setText(R.id.photo_item_text, s);
            viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(viewHolder.getPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDismiss();
    }


}
