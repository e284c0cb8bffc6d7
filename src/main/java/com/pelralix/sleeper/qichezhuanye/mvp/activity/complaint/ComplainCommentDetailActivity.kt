/*
 * Shows one complaint comment with its replies and lets the user post new replies. initBundleData
 * reads the comment id, creates the presenter and asks it to load the comment. The presenter then
 * calls initCommentDataSuccess, which fills the header, adds one row per child reply and wires the
 * Enter key to reply to the comment author. Tapping a reply row opens a shared bottom dialog that
 * replies to that row's author. addComplaintReplySuccess clears the inputs and appends the new
 * row, using the comment stored at load time.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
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
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainCommentDetailView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplainCommentDetailPresenter
import com.pelralix.sleeper.qichezhuanye.weight.BottomEditDialog
import com.pelralix.sleeper.qichezhuanye.weight.TitleView

import kotlinx.android.synthetic.main.activity_complain_comment_detail.*
import kotlin.properties.Delegates

/**
 * Function:投诉评论详情
 */
class ComplainCommentDetailActivity : BaseActivity(), IComplainCommentDetailView {

    /**
     * Assigned only in initBundleData after a valid id is read, so reading it earlier, or after
     * the early finish, throws.
     */
    var presenter: ComplainCommentDetailPresenter by Delegates.notNull()
    /**
     * Created on the first tap of a reply row and reused for later taps.
     */
    var bottomFullDialog: BottomEditDialog? = null
    /**
     * Stays null until loading succeeds, and addComplaintReplySuccess appends nothing while it is
     * null.
     */
    var comment: ComplaintCommentEntity? = null
    var commentId = -1

    override fun initView() {
        titleView.initTitle("评论", this)
    }

    override fun initBundleData() {
        commentId = intent.getIntExtra("commentId", -1)
        // -1 is the default of getIntExtra, so a missing extra ends the screen before any
        // presenter is created.
        if (commentId == -1) {
            showToast("评论数据错误")
            finish()
            return
        }
        presenter = ComplainCommentDetailPresenter(this, this)
        presenter.initCommentData(commentId)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_complain_comment_detail
    }

    override fun initCommentDataSuccess(item: ComplaintCommentEntity) {
        comment = item
        GlideUtil.ImageLoad(mContext, item.uimg, ivHead)
        tvNickName.text = item.uname
        // Keeps only the text before the first space, so "a b" shows "a". Null becomes "", which
        // still yields one element, so index 0 exists.
        tvTime.text = (item.created ?: "").split(" ")[0]
        tvComment.text = item.content
        for (relayEntity in item.childComments ?: ArrayList<ComplaintCommentReplyEntity>()) {
            addRelayView(relayEntity, item)
        }
        val manager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        etReply.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN && !etReply.text.isNullOrBlank()) {
                presenter.addComplainReply(item.uid, commentId,etReply.text.trim().toString())
                if (manager.isActive) {
                    manager.hideSoftInputFromWindow(etReply.applicationWindowToken, 0)
                }
            }
            false

        }
    }

    override fun addComplaintReplySuccess(result: ComplaintCommentReplyEntity) {
        etReply.text.clear()
        bottomFullDialog?.setEtBackText("")
        bottomFullDialog?.dismiss()
        // Appends the new row under the stored comment.
        comment?.let { addRelayView(result, it) }
    }

    /**
     * 添加回复视图
     */
    private fun addRelayView(replay: ComplaintCommentReplyEntity, item: ComplaintCommentEntity) {
        // A reply aimed at the comment author has its target name blanked, so the row shows no "
        // 回复 " part.
        if (replay.replyuserId == item.uid) {
            replay.replyuserName = ""
        }
        llReply.visibility = View.VISIBLE
        val builder1Length = replay.uname?.length ?: 0
        val builder2Length = replay.replyuserName?.length ?: 0
        val builder = SpannableStringBuilder(replay.uname + getRelayNameString(replay.replyuserName) + ":" + replay.content)
        // The text is uname + optional " 回复 name" + ":" + content. With uname "Li" and no target,
        // the colour spans 0..3, which is "Li:". With a target, only the name (0..2) is coloured.
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), 0, if (builder2Length > 0) builder1Length else builder1Length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Makes the author's name tappable, passing the positive comment id.
        builder.setSpan(CommentAdapter.TextClick(item.id), 0, builder1Length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        if (builder2Length > 0) {
            // The target name starts after the 4-character " 回复 " prefix. With uname "Li" and
            // target "Wu", the colour spans 6..9, covering "Wu:".
            builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorAccent)), builder1Length + 4, builder1Length + 4 + builder2Length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(CommentAdapter.TextClick((item.id ?: 0) * -1), builder1Length + 4, builder1Length + 4 + builder2Length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//被回复人用评论id的负数，根据正负区别点击事件
        }
        val tv = TextView(mContext)
        tv.textSize = 12F
        // Lets click spans in the text receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setTextColor(mContext.resources.getColor(R.color.textColorDark))
        tv.text = builder
        val padding = DensityUtil.dip2px(App.appInstance, 8F)
        tv.setPadding(padding, padding, padding, padding)
        tv.setOnClickListener {
            if (bottomFullDialog == null) {
                bottomFullDialog = BottomEditDialog(this, R.style.MDialog)
                bottomFullDialog?.setCancelable(true)
                bottomFullDialog?.setCanceledOnTouchOutside(true)
            }
            bottomFullDialog?.setMessage(replay.uname)
            bottomFullDialog?.show()
            // The listener is replaced on every open, so the send goes to the author of the row
            // tapped last, with commentId 0 if it is null.
            bottomFullDialog?.setListener { s ->
                presenter.addComplainReply(replay.uid.toString(), replay.commentId ?: 0, s)
            }
        }
        llReply.addView(tv)
    }

    /**
     * Blank or null names give no prefix, which is how addRelayView decides to skip the target
     * span.
     */
    private fun getRelayNameString(nickName: String?): String {
        if (nickName.isNullOrBlank()) {
            return ""
        } else {
            return " 回复 $nickName"
        }
    }
}
