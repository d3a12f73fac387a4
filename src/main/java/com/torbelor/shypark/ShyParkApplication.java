/*
 * Initializes the image loader, the shared storage helper, the sound manager and the push service
 * once, in that order, before any activity in the process is created.
 */
package com.torbelor.shypark;

import android.app.Application;

import com.android.zxing.util.SoundManager;
import com.torbelor.shypark.util.SpUtil;
import com.torbelor.shypark.util.imageloader.ImageLoaderConfig;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用启动：在任何界面之前初始化图片加载、存储、声音和推送
 */
public class ShyParkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderConfig.initImageLoader(this);
        SpUtil.init(this);
        SoundManager.init(this);
        JPushInterface.init(this);
    }
}
