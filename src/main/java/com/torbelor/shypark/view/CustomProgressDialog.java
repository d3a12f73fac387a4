/*
 * Shows a loading dialog with a custom style and layout that the back key can cancel but a touch
 * outside it cannot.
 */
package com.torbelor.shypark.view;

import android.app.Dialog;
import android.content.Context;

import com.torbelor.shypark.R;

/**
 * 加载框
 *
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.dialog_progress);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_progress);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
