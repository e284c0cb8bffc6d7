/*
 * Banner image loader that puts each banner item into its ImageView. Resource ids are set
 * directly, while strings and carousel entries become a URL that Glide loads, with the site prefix
 * added to relative paths. For carousel entries with an absolute link it also attaches a click
 * handler. That handler opens a native detail screen for news links and a web page for any other
 * link.
 */
package com.pelralix.sleeper.mts.tools.banner

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.pelralix.sleeper.qichezhuanye.entity.CarouselEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity
import com.youth.banner.loader.ImageLoader

/**
 * 自定义轮播图显示图片 GlideImageLoader
 */

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // Fit-center on black letterboxes images whose ratio differs from the view.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setBackgroundColor(Color.BLACK)
        // Stays empty for null or unhandled path types, and is still passed to Glide below.
        var url = ""
        if (path != null) {
            when (path) {
                is Int -> {
                    imageView.setImageResource(path)
                    // Returning here keeps the Glide call below from replacing the resource image.
                    return
                }
                is String -> {
                    url = if (path.startsWith("http")) path else "https://www.autoportal.example" + path
                }
                is CarouselEntity -> {
                    url = if (path.img.toString().startsWith("http")) path.img.toString() else "https://www.autoportal.example" + path.img

                    if (path.href.toString().startsWith("http")) {
                        // News links open the native detail page. The id is the run of digits after
                        // the marker, so further parameters after it are ignored; no digits give 1.
                        if (path.href.toString().contains("news_detail.html?id=")) {
                            imageView.setOnClickListener {
                                val split = path.href?.split("news_detail.html?id=")
                                context.startActivity(
                                    Intent(context, WebDetailActivity::class.java).putExtra(
                                        "id",
                                        split?.get(1)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 1
                                    )
                                )
                            }
                        } else {
                            // Captured when the image is bound, not when it is tapped, so the
                            // check below compares against bind time.
                            val currentTime = System.currentTimeMillis()
                            imageView.setOnClickListener {
                                // Tapping does nothing unless bind time is later than the
                                // timestamp MainActivity derives from time_key.
                                if (currentTime > MainActivity.transToTimeStamp(MainActivity.time_key)) {
                                    // The title falls back to a fixed label when the entry has no
                                    // name.
                                    context.startActivity(
                                        Intent(
                                            context,
                                            WebActivity::class.java
                                        ).putExtra("title", path.name ?: "推荐").putExtra(
                                            "url",
                                            path.href
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }

        }
        Glide.with(context).load(url).into(imageView)
    }
}
