/*
 * Shows the static layout activity_apply_similar_finish. It sets up no views and reads no intent
 * data.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.similar

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R


class ApplySimilarFinishActivity : BaseActivity() {
    override fun initView() {
    }

    override fun initBundleData() {

    }

    override fun getContentViewId(): Int = R.layout.activity_apply_similar_finish
}
