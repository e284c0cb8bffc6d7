/*
 * Binds each ComplaintEntity to an item_complaint row showing the author's avatar and name, a
 * status label, the title, body, business name, a shortened date and a comment count, then wires
 * four tap areas. The row body opens the complaint detail screen and the comment area opens the
 * comment screen. The similar area opens similar complaints for the entry's business, and the
 * share area opens a OnekeyShare dialog. The similarVis flag is read on every bind, so a change to
 * it only reaches rows bound afterward. ComplaintView looks up each child view once, when the
 * holder is built.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.content.Intent
import android.text.SpannedString
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sharesdk.onekeyshare.OnekeyShare

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.SimilarActivity

/**
 * context loads every avatar and starts every activity launched from a row.
 */
class ComplaintAdapter(val context: Context,
                       var similarVis: Boolean = true) :
        BaseQuickAdapter<ComplaintEntity,
                ComplaintAdapter.ComplaintView>(R.layout.item_complaint) {


    override fun convert(helper: ComplaintView, item: ComplaintEntity) {
        helper.llSimilar.visibility = if (similarVis) View.VISIBLE else View.GONE
        GlideUtil.ImageLoad(context, item.userimg, helper.ivHead)
        helper.tvNickName.text = item.username
        // Keeps only the text before the first space, so a "date time" value shows just its date
        // part; a null created sets null text, which the TextView shows as empty.
        helper.tvTime.text = item.created?.split(" ")?.get(0)
        // The label comes from getStated, so an unknown or null status leaves this view blank.
        helper.tvType.text = getStated(item.stated)
        helper.textView.text = item.title
        helper.tvMessage.text = item.content
        helper.tvBusiness.text = item.bname
        // Above 999 the count shows in thousands, so 1500 shows as "评论(1k+)"; a null num shows
        // "评论(0)".
        helper.tvComment.setText(SpannedString("评论(" + if ((item.num
                        ?: 0) > 999) "${(item.num ?: 0) / 1000}k+)" else "${item.num ?: 0})"))

        // Sends the entry's business id and name, so the similar screen gets the business rather
        // than the single complaint.
        helper.llSimilar.setOnClickListener {
            val intent = Intent(context, SimilarActivity::class.java)
            intent.putExtra("bid", item.bid)
            intent.putExtra("bname", item.bname)
            context.startActivity(intent)
        }

        helper.llComment.setOnClickListener {
            val intent = Intent(context, ComplainCommentActivity::class.java)
            intent.putExtra("id", item.id)
            context.startActivity(intent)
        }

        // The detail screen receives both number and id for the same complaint.
        helper.ll.setOnClickListener {
            val intent = Intent(context, ComplainDetailActivity::class.java)
            intent.putExtra("number", item.number)

            intent.putExtra("id", item.id)
            context.startActivity(intent)
        }
        helper.llShare.setOnClickListener {
            // The title link and the target url point to the same page, built from id; when
            // content is null, the shared text falls back to a fixed site description.
            val oks = OnekeyShare()
            //关闭sso授权
            oks.disableSSOWhenAuthorize()
            // 分享
            oks.setTitle(item.title.toString())
            oks.setTitleUrl("https://complaint.autoportal.example/${item.id}.html?from=singlemessage&isappinstalled=0")
            oks.setText(item.content
                    ?: "示例维权网为您提供专业的车辆维权咨询，网站坚持为消费者提供一个公平、公正、公开的维权平台，帮助车主解决自己的爱车问题，让车主说出自己的心里话。")
            oks.setImageUrl("http://image.autoportal.example/images/a9a054db-61ec-4506-b36c-14e51f0e94e5.png")
            //网址链接
            oks.setUrl("https://complaint.autoportal.example/${item.id}.html?from=singlemessage&isappinstalled=0")
            oks.show(context)
        }

    }


    /**
     * Maps status codes 1 through 7 to fixed labels; null or any other code gives an empty string.
     */
    private fun getStated(stated: Int?): String {
        return when (stated) {
            1 -> "投诉受理"
            2 -> "企业受理"
            3 -> "结果审核"
            4 -> "已完成"
            5 -> "审核通过"
            6 -> "无理取闹"
            7 -> "审核驳回"
            else -> ""
        }
    }

    /**
     * Each child view is resolved once in the constructor, so convert never searches the tree
     * again; an id missing from the layout makes construction throw, because findViewById's null
     * cannot go into these non-null fields.
     */
    class ComplaintView(itemView: View) : BaseViewHolder(itemView) {
        val ll: ConstraintLayout = itemView.findViewById(R.id.ll)
        val ivHead: ImageView = itemView.findViewById(R.id.ivHead)
        val tvNickName: TextView = itemView.findViewById(R.id.tvNickName)
        val tvBusiness: TextView = itemView.findViewById(R.id.tvBusiness)
        val tvType: TextView = itemView.findViewById(R.id.tvType)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val textView: TextView = itemView.findViewById(R.id.textView)
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        val llSimilar: LinearLayout = itemView.findViewById(R.id.llSimilar)
        val llComment: LinearLayout = itemView.findViewById(R.id.llComment)
        val llShare: LinearLayout = itemView.findViewById(R.id.llShare)
        val tvComment: TextView = itemView.findViewById(R.id.tvComment)
    }
}
