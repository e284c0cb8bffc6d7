/*
 * Shows one comment with its replies and lets the user reply to it. The comment id arrives in the
 * intent, and the presenter loads the comment, which comes back through initCommentDataSuccess.
 * That callback fills the header, builds one clickable TextView per reply and wires the Enter key
 * of etReply. Replies go out through presenter.addNewsReply from either etReply or the shared
 * BottomEditDialog. Each success returns to addNewsReplySuccess, which appends the new reply under
 * the comment held in the comment field.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.web

import android.app.Service
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.CommentAdapter
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebCommentDetailView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.WebCommentDetailPresenter
import com.pelralix.sleeper.qichezhuanye.weight.BottomEditDialog
import kotlinx.android.synthetic.main.activity_web_comment_detail.*
import kotlin.properties.Delegates

class WebCommentDetailActivity : BaseActivity(), IWebCommentDetailView {
    var presenter: WebCommentDetailPresenter by Delegates.notNull()
    var bottomFullDialog: BottomEditDialog? = null
    /**
     * Set only once loading succeeds, and read by addNewsReplySuccess. Until then, a reply result
     * is not shown.
     */
    var comment: CommentEntity? = null
    /**
     * -1 is the "missing" value, so the screen closes before any request is made.
     */
    var commentId = -1

    override fun initView() {
        titleView.initTitle("评论", this)
    }

    override fun initBundleData() {
        commentId = intent.getIntExtra("commentId", -1)
        if (commentId == -1) {
            showToast("评论数据错误")
            finish()
            return
        }
        presenter = WebCommentDetailPresenter(this, this)
        presenter.initCommentData(commentId)
    }

    override fun initCommentDataSuccess(item: CommentEntity) {
        comment = item
        GlideUtil.ImageLoad(mContext, item.uimg, ivHead)
        tvNickName.text = item.uname
        // Keeps only the text before the first space, so a value like "2020-01-02 10:00" shows
        // "2020-01-02". A null value shows an empty string.
        tvTime.text = (item.created ?: "").split(" ")[0]
        tvComment.text = item.comment
        item.childComments?.forEach { it ->
            addRelayView(it, item)
        }

        val manager = getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
        // The listener fires for both key down and key up, so only ACTION_DOWN submits, which
        // avoids sending twice. Blank text sends nothing. Returning false leaves the event to the
        // default handling.
        etReply.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    if (etReply.text.isNullOrBlank()) {

                    } else {
                        // A reply typed here is addressed to the comment's author, item.uid.
                        presenter.addNewsReply(item.uid, commentId, etReply.text.trim().toString())
                        if (manager.isActive) {
                            manager.hideSoftInputFromWindow(etReply.applicationWindowToken, 0)
                        }
                    }
                }
            }
            return@setOnKeyListener false
        }
    }

    override fun addNewsReplySuccess(result: ReplyEntity) {
        // Clears both input paths, since a reply may have come from etReply or from the dialog.
        etReply.text.clear()
        bottomFullDialog?.setEtBackText("")
        bottomFullDialog?.dismiss()
        comment?.let { addRelayView(result, it) }
    }

    private fun addRelayView(replay: ReplyEntity, item: CommentEntity) {
        // A reply aimed at the comment's own author is shown as just "name:content". This changes
        // the entity itself.
        if (replay.replyuserId == item.uid) {
            replay.replyuserName = ""
        }
        llReply.visibility = View.VISIBLE
        val l1 = replay.uname?.length ?: 0
        val l2 = replay.replyuserName?.length ?: 0
        val ssb = SpannableStringBuilder(replay.uname + getRelayNameString(replay.replyuserName) + ":" + replay.content)
        // With no second name the colour also covers the colon. Example: "Tom:hi" gives l1=3,
        // coloured 0..4.
        ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 0, if (l2 > 0) l1 else l1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(CommentAdapter.TextClick(item.id), 0, l1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        if (l2 > 0) {
            // " 回复 " takes four characters between the two names
            ssb.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), l1 + 4, l1 + 4 + l2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Uses the negated comment id, so the same click handler gets a different value for
            // the replied-to name than for the author's name. Example: "Tom 回复 Ann:hi" spans
            // 7..11, which covers "Ann:".
            ssb.setSpan(CommentAdapter.TextClick((item.id ?: 0) * -1), l1 + 4, l1 + 4 + l2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val relayText = TextView(mContext)
        relayText.textSize = 12f
        relayText.movementMethod = LinkMovementMethod.getInstance()
        relayText.setTextColor(mContext.resources.getColor(R.color.textColorDark))
        relayText.text = ssb
        val pp = DensityUtil.dip2px(App.appInstance, 8f)
        relayText.setPadding(pp, pp, pp, pp)
        // The dialog is created once and shared by all reply rows. The listener is replaced on
        // every click, so a submission always answers the reply last tapped, using that reply's
        // uid and commentId.
        relayText.setOnClickListener {
            if (bottomFullDialog == null) {
                bottomFullDialog = BottomEditDialog(this, R.style.MDialog)
                bottomFullDialog?.setCancelable(true)
                bottomFullDialog?.setCanceledOnTouchOutside(true)
            }
            bottomFullDialog?.setMessage(replay.uname)
            bottomFullDialog?.show()
            bottomFullDialog?.setListener { text ->
                presenter.addNewsReply(replay.uid.toString(), replay.commentId, text)
            }
        }
        llReply.addView(relayText)
    }

    private fun getRelayNameString(nickName: String?): String {
        // A null or blank name adds nothing, which keeps the l2 = 0 case in step with the span
        // offsets above.
        return if (nickName == null || nickName.isBlank()) "" else " 回复 $nickName"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_web_comment_detail
    }
}
