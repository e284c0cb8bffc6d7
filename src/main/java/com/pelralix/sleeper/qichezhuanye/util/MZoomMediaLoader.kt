/*
 * Implements the preview library's loader with Glide: each path loads into the given view, and
 * clearing memory empties only Glide's memory cache, not its disk cache.
 */
package com.pelralix.sleeper.qichezhuanye.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.previewlibrary.loader.IZoomMediaLoader

/**
 * Loads the full-size images of the preview screen with Glide.
 */
class MZoomMediaLoader : IZoomMediaLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }

    override fun clearMemory(context: Context) {
        Glide.get(context).clearMemory()
    }
}
