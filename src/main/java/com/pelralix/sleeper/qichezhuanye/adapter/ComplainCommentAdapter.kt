/*
 * Binds each complaint comment into an item_comment row: avatar, nickname, date part of the
 * created time and content, followed by up to three child replies. Each reply becomes a TextView
 * of coloured, clickable spans, and these are added to llReply. When more than three replies
 * exist, a trailing link opens ComplainCommentDetailActivity for the parent comment. Tapping a
 * name span only logs an id through TextClick.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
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
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentDetailActivity

class ComplainCommentAdapter(val context: Context) :
        BaseQuickAdapter<ComplaintCommentEntity, ComplainCommentAdapter.ComplainCommentView>(R.layout.item_comment) {

    override fun convert(helper: ComplainCommentView, item: ComplaintCommentEntity) {

        // Rows are recycled, so the reply container is hidden and emptied first; otherwise replies
        // from the previously bound item would remain.
        helper.llReply.visibility = View.GONE
        helper.llReply.removeAllViews()

        GlideUtil.ImageLoad(context, item.uimg, helper.ivHead)
        helper.tvNickName.text = item.uname
        // Keeps only the text before the first space, e.g. "a b" becomes "a"; a null created value
        // shows an empty string.
        helper.tvTime.text = (item.created ?: "").split(" ")[0]
        helper.tvComment.text = item.content

        // Caps the last index at 2 so at most three replies are shown, e.g. five replies give 4,
        // capped to 2; a null or empty list gives -1 and the loop is skipped.
        val lastIndex = (item.childComments?.lastIndex ?: -1).let {
            if (it > 2) 2 else it
        }

        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                // A reply aimed at the comment's own author has replyuserName blanked on the
                // entity itself, so no reply-to segment is built, now or on later rebinds.
                if (item.childComments!![i].replyuserId == item.uid) {
                    item.childComments!![i].replyuserName = ""
                }
                helper.llReply.visibility = View.VISIBLE
                val unameLen = item.childComments!![i].uname?.length ?: 0
                val reunameLen = item.childComments!![i].replyuserName?.length
                        ?: 0
                // The text is uname, an optional reply-to segment, ":" and the content. The colour
                // span that follows ends at unameLen+1 when there is no target, so the colon is
                // coloured too: "Tom" colours indices 0 to 4, covering "Tom:".
                val ssb = SpannableStringBuilder(item.childComments!![i].uname + getRelayNameString(item.childComments!![i].replyuserName) + ":" + item.childComments!![i].content)
                //回复人的名字(第一个)
                ssb.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)), 0, if (reunameLen > 0) unameLen else unameLen + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The click span covers only the replier's name and carries the parent comment's
                // id, not the reply's.
                ssb.setSpan(TextClick(item.id), 0, unameLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                // The segment prefix is four characters (space, two-character label, space), so
                // the target name starts at unameLen+4. The +1 at the end includes the colon:
                // "Tom" replying to "Ann" spans 7 to 11. The id is negated (12 becomes -12, null
                // becomes 0).
                if (reunameLen > 0) {
                    //被回复人名字
                    ssb.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorAccent)), unameLen + 1 + 3, unameLen + 1 + 3 + reunameLen + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(TextClick((item.id ?: 0) * -1), unameLen + 1 + 3, unameLen + 1 + 3 + reunameLen + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                val tv = TextView(context).apply {
                    textSize = 12f
                    // LinkMovementMethod is required for the ClickableSpans in this TextView to
                    // receive taps.
                    movementMethod = LinkMovementMethod.getInstance()
                    setTextColor(context.resources.getColor(R.color.textColorDark))
                    text = ssb
                    // The pixel value of 8dp is applied as equal padding on all four sides.
                    DensityUtil.dip2px(App.appInstance, 8f).apply {
                        setPadding(this, this, this, this)
                    }
                    setOnClickListener {
                    }
                }
                helper.llReply.addView(tv)
            }
        }

        // Uses the uncapped index, so the link appears only when there are more than three
        // replies; a null list yields 0 and no link.
        if ((item.childComments?.lastIndex ?: 0) > 2) {
            helper.llReply.addView(TextView(context).run {
                textSize = 12f
                setTextColor(context.resources.getColor(R.color.colorAccent))
                text = "更多"
                DensityUtil.dip2px(App.appInstance, 8f).apply {
                    setPadding(this, this, this, this)
                }
                setOnClickListener {
                    context.startActivity(
                            Intent(context, ComplainCommentDetailActivity::class.java).apply {
                                // The parent comment's nullable id is passed under the "commentId"
                                // key.
                                putExtra("commentId", item.id)
                            }
                    )
                }
                this
            })
        }

    }

    /**
     * Blank or null names give an empty string, so convert's reunameLen check skips the target
     * spans; otherwise it returns the four-character prefix plus the name, matching the offsets in
     * convert.
     */
    private fun getRelayNameString(nickName: String?): String {
        return if (nickName.isNullOrBlank())
            ""
        else
            " 回复 $nickName"
    }

    /**
     * Click span holding an id that is positive for the replier and negated for the reply target;
     * a tap only logs it, with null logged as 0.
     */
    class TextClick(val id: Int?) : ClickableSpan() {
        override fun onClick(widget: View) {
            MLogger.e((id ?: 0).toString())
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the default link colouring but drops the underline.
            ds.isUnderlineText = false
        }
    }

    /**
     * Looks up the row's views once per inflated item_comment view, so convert can reuse them.
     */
    class ComplainCommentView internal constructor(itemView: View) :
            BaseViewHolder(itemView) {
        val ivHead = itemView.findViewById<ImageView>(R.id.ivHead)
        val tvNickName = itemView.findViewById<TextView>(R.id.tvNickName)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val tvComment = itemView.findViewById<TextView>(R.id.tvComment)
        val llReply = itemView.findViewById<LinearLayout>(R.id.llReply)
    }
}
