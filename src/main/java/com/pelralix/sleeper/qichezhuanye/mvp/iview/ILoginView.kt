/*
 * View contract with one callback that receives a non-null UserEntity.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity

interface ILoginView : IBaseView {

    fun loginSuccess(user: UserEntity)
}
