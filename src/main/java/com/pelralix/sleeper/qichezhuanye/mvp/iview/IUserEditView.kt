/*
 * View contract with two callbacks, each of which receives a String that may be null.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface IUserEditView : IBaseView {
    fun upHeadSuccess(img: String?)
    fun upNickNameSuccess(name: String?)
}
