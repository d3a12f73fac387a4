/*
 * Shows a full-screen version prompt with the version text, an update button and a close button.
 * The update button notifies the OnUpdateClickListener, if one is set, and then dismisses; the
 * close button only dismisses. Outside touches are ignored, so one of those buttons or a direct
 * dismiss call closes it.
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
import android.widget.TextView;

import com.torbelor.shypark.R;

public class VersionPopupWindow extends PopupWindow {

    private View view;
    private ScrollListView scrollListView;
    private TextView versionTextView;


    public VersionPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public VersionPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VersionPopupWindow(Context context, AttributeSet attrs, int dStyle) {
        super(context, attrs, dStyle);
        init(context);
    }

    /**
     * Relies on init having bound versionTextView, which every constructor does; the given string
     * appears after the 版本: prefix.
     */
    public void setVersion(String version) {
        versionTextView.setText("版本:" + version);
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.poupwindow_version, null);
        versionTextView = view.findViewById(R.id.popupwindow_version_name);
        view.findViewById(R.id.popupwindow_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it still sees the window as showing; a null
                // listener leaves the button as a plain close.
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onUpdateClick();
                }
                dismiss();
            }
        });
        view.findViewById(R.id.popupwindow_version_dismiss).setOnClickListener(new View.OnClickListener() {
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

    private OnUpdateClickListener onUpdateClickListener;

    public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener) {
        this.onUpdateClickListener = onUpdateClickListener;
    }

    public interface OnUpdateClickListener {
        void onUpdateClick();
    }
}
