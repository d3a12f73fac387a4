/*
 * ViewPager subclass that supplies the code and XML constructors and otherwise keeps ViewPager's
 * behaviour unchanged.
 */
package com.torbelor.shypark.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 启动界面轮播
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
