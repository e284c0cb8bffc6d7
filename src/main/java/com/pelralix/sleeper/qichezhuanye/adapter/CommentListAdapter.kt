/*
 * Binds a flat list of ReplyEntity items to rows showing each author's avatar, nickname and reply
 * text. The avatar is loaded through GlideUtil with the adapter's context. The text is set
 * straight from the entity, without the tinted spans that CommentAdapter builds for inline
 * replies.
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
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity

class CommentListAdapter(val context: Context) : BaseQuickAdapter<ReplyEntity, CommentListAdapter.CommentListView>(R.layout.item_comment_list) {

    class CommentListView(itemView: View) : BaseViewHolder(itemView) {
        val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
        val tvNickname: TextView = itemView.findViewById(R.id.tvNickName)
        val tvComment: TextView = itemView.findViewById(R.id.tvComment)
    }

    override fun convert(helper: CommentListView, item: ReplyEntity) {
        GlideUtil.ImageLoad(context, item.uimg, helper.ivHead)
        helper.tvNickname.text = item.uname
        helper.tvComment.text = item.content
    }
}
