package com.pelralix.sleeper.mts.tools.glide

import android.content.Context
import com.bumptech.glide.Glide
import java.io.File

/**
 * Size and clearing of Glide's image cache (缓存).
 */
class GlideHuanCun private constructor() {

    fun getCacheSize(context: Context): String {
        val bytes = Glide.getPhotoCacheDir(context)?.let { size(it) } ?: 0L
        return when {
            // For example, 512 gives "512.0Byte", 2048 gives "2.00KB" and 3145728 gives "3.00MB".
            bytes < 1024 -> "${bytes.toDouble()}Byte"
            bytes < 1024 * 1024 -> "%.2fKB".format(bytes / 1024.0)
            else -> "%.2fMB".format(bytes / 1024.0 / 1024.0)
        }
    }

    /** Clears the memory cache here and the disk cache on a background thread. */
    fun clearImageAllCache(context: Context) {
        Glide.get(context).clearMemory()
        // Glide requires disk clearing off the main thread and memory clearing on it.
        Thread { Glide.get(context).clearDiskCache() }.start()
    }

    /**
     * A directory that cannot be listed counts as 0 bytes.
     */
    private fun size(file: File): Long = if (file.isDirectory) file.listFiles()?.sumOf { size(it) } ?: 0L else file.length()

    companion object {
        private val instance = GlideHuanCun()

        fun getInstance() = instance
    }
}
