/*
 * Thin wrapper around the shared ImageLoader. Each display call builds fresh options that cache in
 * memory and on disk and follow EXIF orientation, and clear empties both caches.
 */
package com.talterel.android.cache;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载（内存和磁盘缓存），基于 Universal Image Loader（在 AApplication 中初始化）
 */
public class ImageCache {

    /**
     * 加载图片，加载中、地址为空和失败时显示 defaultRes
     */
    public static void displayImage(String url, ImageView imageView, int defaultRes) {
        // Options are rebuilt on every call. Only the placeholder settings differ from the other
        // overload.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 加载图片，不设默认图
     */
    public static void displayImage(String url, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 清除内存和磁盘中的图片缓存
     */
    public static void clear() {
        // Removes every cached image, so later displays load from the network again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
