/*
 * Reuses the preview library's image viewer screen, supplying this app's own activity_images
 * layout.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.main

import com.previewlibrary.GPreviewActivity
import com.pelralix.sleeper.qichezhuanye.R

class ImagesActivity : GPreviewActivity() {
    override fun setContentLayout(): Int = R.layout.activity_images
}
