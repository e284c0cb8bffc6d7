/*
 * View contract that pairs a parameterless error callback with a success callback carrying a
 * read-only QuestionEntity list.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity

interface IComplainQuestionView : IBaseView{
    fun findProblemError()
    fun findProblemSuccess(result: List<QuestionEntity>)
}
