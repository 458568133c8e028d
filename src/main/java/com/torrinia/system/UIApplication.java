/*
 * Sets up app-wide state when the platform creates the application. onCreate stores this object in
 * a static field, hands it to ImagePaths, and configures the shared ImageLoader, which has to be
 * initialised before it can load any image.
 */
package com.torrinia.system;

import android.app.Application;
import android.content.Context;

import com.torrinia.system.util.ImagePaths;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

public class UIApplication extends Application {
    /**
     * Assigned in onCreate.
     */
    private static UIApplication instance;

    public static UIApplication getInstance () {
        if (instance == null) {
            instance = new UIApplication();
        }
        return instance;
    }

    /**
     * The loader uses five worker threads at priority NORM_PRIORITY - 2 (3). It caps decoded
     * images at 480x800 in memory, keeps one cached size per image and uses a weakly referenced
     * memory cache. Disc files are named by MD5, and the newest requests are served first (LIFO).
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(5)
                .memoryCacheExtraOptions(480, 800)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        L.disableLogging();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ImagePaths receives the application before the loader is configured.
        ImagePaths.getInstance(this);
        initImageLoader(getApplicationContext());
    }
}
