/*
 * Callback that reports a clicked view together with its list position.
 */
package com.torbelor.shypark.callback;

import android.view.View;

public interface OnItemClickListener{
    public void onItemClickListener(View view, int position);
}
