/*
 * Application class that also supplies Coil's image loader and WorkManager's configuration. Coil
 * calls newImageLoader when it first needs its shared loader.
 */
package com.talrabex.tv

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import androidx.work.Configuration

class LunaApplication : Application(), ImageLoaderFactory, Configuration.Provider {

    /** WorkManager starts on its first use with the default configuration. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache {
            // Without strong references, the memory cache keeps images only through weak
            // references, so the garbage collector can reclaim them.
            MemoryCache.Builder(this)
                .maxSizePercent(0.15)  // 15% of available memory
                .strongReferencesEnabled(false)
                .build()
        }
        .diskCache {
            // Cached images are reused whatever the server's cache headers say, because
            // respectCacheHeaders is false below.
            DiskCache.Builder()
                .directory(cacheDir.resolve("image_cache"))
                .maxSizeBytes(512L * 1024 * 1024)    // 512 MB disk cache
                .build()
        }
        .crossfade(true)
        .respectCacheHeaders(false)
        .diskCachePolicy(CachePolicy.ENABLED)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .allowHardware(true)
        .build()
}
