/*
 * Marker view contract that adds no members beyond those inherited from IBaseView.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface ICommonProblemView:IBaseView {
}
