/*
 * Sets up Glide's app-level module so that its disk cache lives on external storage, under a
 * folder named after the app label with a "cache" subfolder, and is capped in size.
 */
package uk.co.senab.photoview.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.hikvision.app.Apps;

import java.io.File;

public class CustomCachingGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also reading modules declared in AndroidManifest.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //将缓存到内存卡
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + Apps.appLabel()
                + File.separator + "cache"
                + File.separator;
        //设置 硬盘缓存 最大 100M
        int diskCacheSizeBytes = 1024 * 1024 * 100;
        // 1024 * 1024 * 100 = 104,857,600 bytes; DiskLruCacheFactory evicts least recently used
        // entries once that size is passed.
        builder.setDiskCache(new DiskLruCacheFactory(root,diskCacheSizeBytes));
    }
}
