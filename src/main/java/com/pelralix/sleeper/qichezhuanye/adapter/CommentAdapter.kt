/*
 * Renders top-level comments, each with an avatar, a name, a date and a body, plus a few replies
 * built as TextViews inside llReply. Each reply line is a SpannableStringBuilder of the form
 * "name[ 回复 target]:content". Its name parts are tinted and carry TextClick spans. A tap on a
 * reply line goes to the supplied CommentChildClickListener. A "更多" line opens
 * WebCommentDetailActivity for the whole comment.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentDetailActivity

class CommentAdapter(val context: Context, val listener: CommentChildClickListener) : BaseQuickAdapter<CommentEntity, CommentAdapter.CommentView>(R.layout.item_comment) {

    class CommentView(itemView: View) : BaseViewHolder(itemView) {
        val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
        val tvNickName: TextView = itemView.findViewById(R.id.tvNickName)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvComment: TextView = itemView.findViewById(R.id.tvComment)
        val llReply: LinearLayout = itemView.findViewById(R.id.llReply)
    }

    override fun convert(helper: CommentView, item: CommentEntity) {
        // Rows are recycled, so the reply container is hidden and emptied first. Without this,
        // replies from an earlier comment would remain or pile up.
        helper.llReply.visibility = View.GONE
        helper.llReply.removeAllViews()
        GlideUtil.ImageLoad(context, item.uimg, helper.ivHead)
        helper.tvNickName.text = item.uname
        // Keeps the text before the first space; a null value gives an empty string.
        helper.tvTime.text = (item.created ?: "").split(" ")[0]
        helper.tvComment.text = item.comment
        // At most the first three replies are shown inline
        val len = if ((item.childComments?.lastIndex ?: 0) > 2) 2 else (item.childComments?.lastIndex ?: -1)
        for (index in 0..len) {
            item.childComments!![index].run {
                // A reply aimed at the comment's own author has its target name cleared on the
                // entity, so no " 回复 " part is shown.
                if (this.replyuserId == item.uid) {
                    this.replyuserName = ""
                }
                helper.llReply.visibility = View.VISIBLE
                val userCount = this.uname?.length ?: 0
                val replyCount = this.replyuserName?.length ?: 0
                val sb = SpannableStringBuilder("${this.uname}${getRelayNameString(this.replyuserName)}:${this.content}")
                val colorSpan = ForegroundColorSpan(context.resources.getColor(R.color.colorAccent))
                // Take uname "Tom" and target "Ann", giving "Tom 回复 Ann:hi". With a target, only
                // 0..3 ("Tom") is tinted. Without one, the span runs to 4 and also tints the
                // colon.
                sb.setSpan(colorSpan, 0, if (replyCount > 0) userCount else userCount + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(TextClick(item.id), 0, userCount, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                if (replyCount > 0) {
                    val colorSpanReply = ForegroundColorSpan(context.resources.getColor(R.color.colorAccent))
                    // The prefix " 回复 " is four characters, so the target starts at userCount + 4.
                    // With "Tom" and "Ann" the span is 7..11, which covers "Ann:".
                    sb.setSpan(colorSpanReply, userCount + 4, userCount + replyCount + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The negated comment id sets this span apart from the author-name span, which
                    // carries the positive id.
                    sb.setSpan(TextClick((item.id ?: 0) * (-1)), userCount + 4, userCount + replyCount + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val tvChild = TextView(context)
                tvChild.textSize = 12f
                // Needed so that the ClickableSpans in the text receive touch events.
                tvChild.movementMethod = LinkMovementMethod.getInstance()
                tvChild.setTextColor(context.resources.getColor(R.color.textColorDark))
                tvChild.text = sb
                DensityUtil.dip2px(App.appInstance, 8f).let { tvChild.setPadding(it, it, it, it) }
                tvChild.setOnClickListener {
                    // Passes the reply and the parent comment's position, found with indexOf when
                    // tapped rather than fixed at bind time.
                    listener.onClick(this, data.indexOf(item))
                }
                helper.llReply.addView(tvChild)
            }
        }
        // Uses the same lastIndex test as the loop cap, so the link appears only when there are
        // more than three replies.
        if ((item.childComments?.lastIndex ?: 0) > 2) {
            val tvChild = TextView(context)
            tvChild.textSize = 12f
            tvChild.setTextColor(context.resources.getColor(R.color.colorAccent))
            tvChild.text = "更多"
            DensityUtil.dip2px(App.appInstance, 8f).let { tvChild.setPadding(it, it, it, it) }
            tvChild.setOnClickListener {
                val intent = Intent(context, WebCommentDetailActivity::class.java)
                intent.putExtra("commentId", item.id)
                context.startActivity(intent)
            }
            helper.llReply.addView(tvChild)
        }
    }

    /**
     * Builds the optional middle part of a reply line. The span offsets in convert depend on its
     * four-character prefix.
     */
    private fun getRelayNameString(nickName: String?): String {
        if (nickName.isNullOrBlank())
            return ""
        else
            return " 回复 " + nickName
    }

    /**
     * Turns off the underline that ClickableSpan draws by default, and keeps the id it was created
     * with.
     */
    class TextClick(val id: Int?) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
        }
    }

    interface CommentChildClickListener {
        fun onClick(reply: ReplyEntity, position: Int)
    }
}
