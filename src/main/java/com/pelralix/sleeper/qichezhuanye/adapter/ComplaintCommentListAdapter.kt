/*
 * Fills each item_comment_list row from a ComplaintCommentReplyEntity with the replier's avatar,
 * name and comment text, using views that CommentListView resolves once per holder.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity

class ComplaintCommentListAdapter(val context: Context) :
        BaseQuickAdapter<ComplaintCommentReplyEntity,
                ComplaintCommentListAdapter.CommentListView>(R.layout.item_comment_list) {

    /**
     * item is nullable, so every field read uses a safe call; for a null item both TextViews get
     * null text and show empty instead of throwing.
     */
    override fun convert(helper: CommentListView, item: ComplaintCommentReplyEntity?) {
        GlideUtil.ImageLoad(context, item?.uimg, helper.ivHead)
        helper.tvNickname.text = item?.uname
        helper.tvComment.text = item?.content
    }


    class CommentListView(itemView: View) : BaseViewHolder(itemView) {
        val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
        val tvNickname: TextView = itemView.findViewById(R.id.tvNickname)
        val tvComment: TextView = itemView.findViewById(R.id.tvComment)
    }
}
