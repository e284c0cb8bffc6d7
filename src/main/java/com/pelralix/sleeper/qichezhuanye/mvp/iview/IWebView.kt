package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity

interface IWebView:IBaseView {
    /**
     * Delivers a list of LawyerEntity items.
     */
    fun findEditSuccess(list: List<LawyerEntity>)
}
