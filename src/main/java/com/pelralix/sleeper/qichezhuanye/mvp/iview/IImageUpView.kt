/*
 * View contract with one callback that receives a read-only list of String values.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface IImageUpView : IBaseView {
    fun upFileSuccess(list: List<String>)
}
