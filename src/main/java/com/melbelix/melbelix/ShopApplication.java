/*
 * Initialises the xUtils framework and the global Universal Image Loader once, when the process
 * starts, so the HTTP requests and displayImage calls made by the adapters have a configured
 * instance to use.
 */
package com.melbelix.melbelix;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口：初始化图片加载和网络请求
 */
public class ShopApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
