/*
 * Configures the app's Glide instance. The memory cache is sized to two screens of pixels and the
 * bitmap pool to three, the disk cache lives under the app storage directory, and network images
 * load through OkHttp. The @GlideModule annotation lets Glide's annotation processor find this
 * class.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.com.teldadex.dz.config.AppEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public final class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 内存缓存
        MemorySizeCalculator memoryCalculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2.0F).build();

        builder.setMemoryCache(new LruResourceCache(memoryCalculator.getMemoryCacheSize()));

        // 图片池
        final MemorySizeCalculator poolCalculator = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3.0F).build();

        builder.setBitmapPool(new LruBitmapPool(poolCalculator.getBitmapPoolSize()));

        // 磁盘缓存，最多 2000M
        DiskLruCacheFactory externalCacheFactory = new DiskLruCacheFactory(AppEnvironment.getStorageDir(), "/.bookandz/image", 2097152000L);

        builder.setDiskCache(externalCacheFactory);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // 使用 OkHttp 加载网络图片
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false keeps Glide from also scanning the manifest for older-style modules.
        return false;
    }
}
