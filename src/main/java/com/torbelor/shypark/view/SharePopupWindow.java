/*
 * Shows a full-screen grid of share targets whose labels and icons depend on type: type 0 lists
 * the five entries in names with imgs, and any other value lists the four in codeNames with
 * codeImgs. setType rebuilds the adapter each time, and the adapter reads type and the listener
 * from the window when binding or clicking. Tapping an item reports its position but leaves the
 * window open; only the cancel button dismisses it.
 */
package com.torbelor.shypark.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.shypark.R;
import com.torbelor.shypark.adapter.CommonAdapter;
import com.torbelor.shypark.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow {

    /**
     * names and imgs are parallel arrays, as are codeNames and codeImgs; an entry added to one
     * must be added to its partner at the same index, or the icon lookup in convert shows the
     * wrong icon or indexes past the end.
     */
    private String[] names = new String[]{"新浪微博", "微信好友", "微信朋友圈", "QQ", "QZone"};
    private int[] imgs = new int[]{R.drawable.ic_weibo, R.drawable.ic_wechat, R.drawable.ic_wechatmoments,
            R.drawable.logo_qq, R.drawable.logo_qzone};

    private String[] codeNames = new String[]{"微信好友", "QQ", "短信", "邮件"};
    private int[] codeImgs = new int[]{R.drawable.ic_wechat, R.drawable.logo_qq,
            R.drawable.logo_sms, R.drawable.logo_email};

    private View view;

    private GridView gridView;

    private Context context;

    /**
     * Defaults to 0, so a newly built window shows the names list until setType is called with
     * another value.
     */
    private int type;

    public SharePopupWindow(Context context) {
        super(context);
        init(context);
    }

    public SharePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SharePopupWindow(Context context, AttributeSet attrs, int dStyle) {
        super(context, attrs, dStyle);
        init(context);
    }

    private void init(Context context) {
        // context and gridView must be assigned before setType runs, because setType hands context
        // to a new adapter and installs that adapter on gridView.
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.activity_share_popupwindow, null);
        gridView = view.findViewById(R.id.share_listview);
        setType(type);
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        this.setContentView(view);
        setOutsideTouchable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
    }

    /**
     * Each call replaces the grid's adapter instead of updating the old one, so the grid redraws
     * with the new list.
     */
    public void setType(int type) {
        this.type = type;
        List<String> datas = new ArrayList<>();
        if (type == 0) {
            for (String name : names) {
                datas.add(name);
            }
        } else {
            for (String name : codeNames) {
                datas.add(name);
            }
        }
        ShareAdapter adapter = new ShareAdapter(context, datas);
        gridView.setAdapter(adapter);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 适配器
     */
    private class ShareAdapter extends CommonAdapter<String> {

        public ShareAdapter(Context context, List<String> datas) {
            super(context, datas);
            setContentView(R.layout.activity_photo_listview_item);
        }

        @Override
        public void convert(final ViewHolder viewHolder, String s) {
            viewHolder.setText(R.id.photo_item_text, s);
            TextView tv = (TextView) viewHolder.getView(R.id.photo_item_text);
            int imgRsId = imgs[viewHolder.getPosition()];
            // Icons come from codeImgs whenever codeNames are shown (any type but 0).
            if (type != 0) {
                imgRsId = codeImgs[viewHolder.getPosition()];
            }
            // The icon is drawn above the label and comes from the same index as the text; for
            // example, type 1 at position 2 takes codeImgs[2] for codeNames[2].
            tv.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(imgRsId), null, null);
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

    }
}
