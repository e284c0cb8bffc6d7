/*
 * Binds a complaint reply into an item_complaint_replay row: avatar, display name (one fixed name
 * is swapped for another label), time, content and a row of 70dp thumbnails. The thumbnails come
 * from the comma-separated appendImg field. Tapping a thumbnail opens ImagesActivity through
 * GPreviewBuilder with every image, starting at the tapped one.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.previewlibrary.GPreviewBuilder
import com.previewlibrary.enitity.ThumbViewInfo
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintReplyEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.ImagesActivity
import java.util.ArrayList

class ComplainReplyAdapter(val activity: Activity) :
        BaseQuickAdapter<ComplaintReplyEntity, ComplainReplyAdapter.ComplainReplyView>(R.layout.item_complaint_replay) {
    override fun convert(helper: ComplainReplyView, item: ComplaintReplyEntity) {
        GlideUtil.ImageLoad(activity, item.replyImg, helper.ivHead)
        // The reply name "汽车投诉网" is shown as "汽车质量"; a null name leaves the text empty.
        helper.tvType.text = if ((item.replyName
                        ?: "") == "汽车投诉网") "汽车质量" else item.replyName
        helper.tvTime.text = item.created
        helper.tvMessage.text = item.replyContent
        // Rows are recycled, so old thumbnails are removed before new ones are added.
        helper.ratioLayout.removeAllViews()
        // A null or empty appendImg gives no thumbnails; "a,b" gives two entries.
        val images = item.appendImg?.takeIf { it.isNotEmpty() }?.split(",") ?: ArrayList()
        val imgInfo = ArrayList<ThumbViewInfo>()
        // The preview list gets full URLs: paths starting with "http" are kept and others get a
        // fixed host prefix, e.g. "/x.jpg" becomes host plus "/x.jpg". The thumbnails below load
        // the raw path.
        images.forEach {
            imgInfo.add(ThumbViewInfo(if (it.startsWith("http")) it else "https://www.complaints.example$it"))
        }
        // Each entry gets its own ImageView, and since the layout was just cleared, child index i
        // matches images[i].
        for (i in 0..images.lastIndex) {
            helper.ratioLayout.addView(ImageView(activity).apply {
                setPadding(DensityUtil.dip2px(activity, 4f), 0, DensityUtil.dip2px(activity, 8f), DensityUtil.dip2px(activity, 4f))
                scaleType = ImageView.ScaleType.CENTER_CROP
            })

            GlideUtil.ImageLoad(activity, images[i], helper.ratioLayout.getChildAt(i) as ImageView)
            // addView without params gives the child default LinearLayout params, which are then
            // set to a 70dp square.
            val lp = helper.ratioLayout.getChildAt(i).layoutParams
            lp.width = DensityUtil.dip2px(activity, 70f)
            lp.height = DensityUtil.dip2px(activity, 70f)
            helper.ratioLayout.getChildAt(i).layoutParams = lp
            helper.ratioLayout.getChildAt(i).setOnClickListener {

                // Each listener captures its own i, so the preview opens at the tapped image with
                // a numeric indicator.
                GPreviewBuilder.from(activity)
                        .to(ImagesActivity::class.java)
                        .setData(imgInfo)
                        .setCurrentIndex(i)
                        .setSingleFling(true)
                        .setType(GPreviewBuilder.IndicatorType.Number)
                        .start()
            }
        }
    }

    /**
     * Caches the row's view lookups once per inflated item_complaint_replay view.
     */
    class ComplainReplyView internal constructor(itemView: View) : BaseViewHolder(itemView) {
        val ivHead = itemView.findViewById<ImageView>(R.id.ivHead)
        val tvType = itemView.findViewById<TextView>(R.id.tvType)
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        val tvMessage = itemView.findViewById<TextView>(R.id.tvMessage)
        val ratioLayout = itemView.findViewById<LinearLayout>(R.id.ratioLayout)
    }

}
