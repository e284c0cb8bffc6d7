/*
 * View contract with one callback that receives a WebEntity result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.WebEntity

interface IWebDetailView:IBaseView {
    fun newsDetailsSuccess(result: WebEntity)
}
