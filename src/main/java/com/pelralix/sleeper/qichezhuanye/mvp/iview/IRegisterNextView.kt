/*
 * View contract with one parameterless callback and one callback that receives a BrandEntity list,
 * which may be null.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity

interface IRegisterNextView : IBaseView {
    fun examineSuccess()
    fun findBrandAllSuccess(result: List<BrandEntity>?)
}
