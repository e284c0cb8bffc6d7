package com.pelralix.sleeper.mts.tools.glide

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhihu.matisse.engine.ImageEngine

/**
 * Loads the image picker's thumbnails with Glide, square and centre-cropped to the requested size.
 */
class GlideEngine : ImageEngine {
    /**
     * resize is used for both sides, so thumbnails are square whatever the source's aspect ratio.
     */
    override fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context)
            .load(uri)
            .override(resize, resize)
            .centerCrop()
            .into(imageView)
    }
}
