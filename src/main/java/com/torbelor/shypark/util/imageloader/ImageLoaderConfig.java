/*
 * Builds display options and a global configuration for Universal Image Loader. initImageLoader
 * must run once before ImageLoader.getInstance() is used to display images, and it installs the
 * options from getDisplayImageOptions(true) as the configuration's defaults. The overload that
 * takes a width adds SimpleBitmapDispalyer, so a caller can ask for images scaled to a fixed width
 * on a given display call.
 */
package com.torbelor.shypark.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

/**
 * 图片下载器初始化相关类
 *
 */
public class ImageLoaderConfig {

    /**
     * Returns options that decode to RGB_565, which uses two bytes per pixel instead of four for
     * ARGB_8888 and drops alpha, and that keep decoded bitmaps in the memory cache.
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean isShowDefault){
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

        options.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型//

        options.cacheInMemory(true);


        return options.build();
    }

    /**
     * Same options plus a displayer that rescales each loaded bitmap to the given width before it
     * is set on the view; for example, width 200 turns a 400x300 bitmap into 200x150.
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean isShowDefault,int width){
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

        options.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型//

        options.cacheInMemory(true);
        options.displayer(new SimpleBitmapDispalyer(width));

        return options.build();
    }

    /**
     * Builds and installs the singleton configuration. Thread priority works out to NORM_PRIORITY
     * - 2 = 3, and the downloader waits 5000 ms to connect and 30000 ms to read.
     */
    public static void initImageLoader(Context context) {
        // 获取默认参数
        DisplayImageOptions options = getDisplayImageOptions(true);

        // The memory cache is capped at 4 * 1024 * 1024 = 4194304 bytes. Disk files are named by
        // an MD5 of the URI under ShYdPark/cache/image on external storage. LIFO makes the most
        // recently queued load run first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(480, 600)
                .discCacheExtraOptions(480, 600,
                        Bitmap.CompressFormat.PNG, 75, null).threadPoolSize(10)
                        // 设置线程的优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                        // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .denyCacheImageMultipleSizesInMemory()
                        // You can pass your own memory cache
                        // implementation/你可以通过自己的内存缓存实现
                .memoryCache(
                        new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
                .memoryCacheSize(4 * 1024 * 1024)
                        // 磁盘缓存大小
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCache(
                        new UnlimitedDiscCache(
                                new File(Environment
                                        .getExternalStorageDirectory().getAbsolutePath()+File.separator+ "ShYdPark"
                                        +File.separator+"cache"+File.separator+"image"+File.separator)))
                  .tasksProcessingOrder(
                        QueueProcessingType.LIFO)
                .discCacheFileCount(100) // 缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout
                        // (5
                        // s),
                        // readTimeout
                        // (30
                        // s)超时时间
                .writeDebugLogs() // Remove for release app
                .defaultDisplayImageOptions(options).build();// 开始构建

        // 初始化ImageLoader
        ImageLoader.getInstance().init(config);
    }
}
