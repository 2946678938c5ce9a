/*
 * A Glide app module that turns off manifest module parsing and places Glide's disk cache under
 * Config.CACHE_PATH with a size limit.
 */
package com.hikvision.automobileblack;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.hikvision.automobile.constant.Config;

@com.bumptech.glide.annotation.GlideModule
public class CustomCachingGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 100 * 1024 * 1024 = 104,857,600 bytes, which is 100 MB.
        int cacheSize = 100 * 1024 * 1024;
        builder.setDiskCache( new DiskLruCacheFactory(Config.CACHE_PATH,cacheSize));
    }
}
