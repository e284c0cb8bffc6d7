/*
 * Renders a chat-style list in which each IMEntity row uses one of three layouts chosen by
 * itemType: the user's own message, the other side's message, or a header card. The init block
 * registers those layouts before any binding, and convert branches on the same type constants to
 * fill the matching views. Besides the agency, position and message, the header card shows the
 * first common question and a link to the full question list.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.IMEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.CommonProblemDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.CommonProblemListActivity

class IMAdapter(val context: Context) :
        BaseMultiItemQuickAdapter<IMEntity, BaseViewHolder>(ArrayList()) {

    init {
        addItemType(IMEntity.USER_IM, R.layout.item_user_im)
        addItemType(IMEntity.OTHER_IM, R.layout.item_other_im)
        addItemType(IMEntity.HEAD_IM, R.layout.item_head_im)
    }


    override fun convert(helper: BaseViewHolder, item: IMEntity) {
        // An itemType other than the three registered constants binds nothing.
        when (item.itemType) {
            IMEntity.HEAD_IM -> {
                GlideUtil.ImageLoad(mContext, item.headImg, helper.itemView.findViewById(R.id.ivHead))
                helper.itemView.findViewById<TextView>(R.id.tvAgency).text = item.agency
                helper.itemView.findViewById<TextView>(R.id.tvPosition).text = item.position
                helper.itemView.findViewById<TextView>(R.id.tvContent).text = item.message
                // The if expression sets up the first question's title and tap and also returns
                // the visibility: a null or empty list hides llQuestion and leaves tvQTitle
                // untouched, while a list of three shows only element 0's title.
                helper.itemView.findViewById<LinearLayout>(R.id.llQuestion).visibility = if ((item.list?.size
                                ?: 0) > 0) {
                    helper.itemView.findViewById<TextView>(R.id.tvQTitle).text = item.list?.get(0)?.title
                    helper.itemView.findViewById<TextView>(R.id.tvQTitle).setOnClickListener {
                        val intent = Intent(mContext, CommonProblemDetailActivity::class.java)
                        // Passes only the first question.
                        intent.putExtra("CommonEntity", item.list?.get(0))
                        mContext.startActivity(intent)
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // This listener is set whatever the list size; it sends the whole list, or an
                // empty ArrayList when the list is null, so the list screen always receives a
                // "list" extra.
                helper.itemView.findViewById<TextView>(R.id.tvMoreQuestion).run {
                    setOnClickListener {
                        val intent = Intent(mContext, CommonProblemListActivity::class.java)
                        intent.putParcelableArrayListExtra("list", item.list ?: ArrayList())
                        mContext.startActivity(intent)
                    }
                }
            }
            IMEntity.USER_IM -> {
                GlideUtil.ImageLoad(context, item.headImg, helper.itemView.findViewById(R.id.ivUserHead))
                helper.itemView.findViewById<TextView>(R.id.tvUserComment).text = item.message
            }
            IMEntity.OTHER_IM -> {
                GlideUtil.ImageLoad(context, item.headImg, helper.itemView.findViewById(R.id.ivOtherHead))
                helper.itemView.findViewById<TextView>(R.id.tvOtherComment).text = item.message
            }
        }

    }

}
