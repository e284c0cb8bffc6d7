/*
 * Loads an image URL into an ImageView with Glide. It prefixes relative paths with the site
 * address, trims whitespace and shows a default banner image when loading fails.
 */
package com.pelralix.sleeper.mts.tools.glide

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.pelralix.sleeper.qichezhuanye.R

object GlideUtil {

    /**
     * 没有占位图，加载失败显示默认图；skipMemory 为 true 时不使用内存和磁盘缓存
     */
    fun getOptions(skipMemory: Boolean): RequestOptions {
        val option = RequestOptions()
            .error(R.mipmap.banner)
            .skipMemoryCache(skipMemory)
        // Skipping memory alone would still hit the disk cache, so disk caching is turned off too.
        if (skipMemory) {
            option.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        return option
    }

    val optionsWidth: RequestOptions
        get() = RequestOptions()

    fun ImageLoad(context: Context, url: String?, imageView: ImageView, skipCache: Boolean = false) {
        // Null or blank URLs load nothing, leaving whatever the view already shows.
        if (!url.isNullOrBlank()){
            // The options go on this request only, not on the context's shared defaults.
            Glide.with(context)
                .load(if (url.startsWith("http")) url.trim() else ("https://www.autoportal.example" + url).trim())
                .apply(getOptions(skipCache))
                .into(imageView)
        }
    }

}
