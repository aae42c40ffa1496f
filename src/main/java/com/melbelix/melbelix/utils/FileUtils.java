/*
 * Reads a local image file into a Bitmap and finds or creates an "images" cache folder, preferring
 * external cache storage over internal.
 */
package com.melbelix.melbelix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 本地图片文件
 */
public class FileUtils {

    /**
     * 读取本地图片,文件不存在时返回null
     */
    public static Bitmap getDiskBitmap(String path) {
        File file = new File(path);
        // The exists check avoids decoding a missing file; decodeFile itself returns null for a
        // file that is not a readable image.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 图片缓存目录(外部缓存优先,不存在时创建)
     */
    public static File getCacheImageFiles(Context context) {
        File root = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so internal cache
        // is used instead.
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, "images");
        if (!dir.exists()) {
            // The directory is returned whether or not mkdirs succeeds.
            dir.mkdirs();
        }
        return dir;
    }
}
