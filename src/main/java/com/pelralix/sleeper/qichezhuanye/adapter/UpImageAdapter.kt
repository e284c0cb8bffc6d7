/*
 * Shows a grid or list of image paths, each with a delete button that removes its path from the
 * data and redraws the whole list.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R

class UpImageAdapter(mContext: Context) : BaseQuickAdapter<String, UpImageAdapter.UpImageView>(R.layout.item_up_image) {
    override fun convert(helper: UpImageView, item: String) {
        helper.ivDelete.setOnClickListener {
            // remove takes the first equal string, so when the same path appears twice the first
            // copy goes, whichever row was tapped.
            data.remove(item)
            // Passing the same list back makes the base adapter redraw every row after the
            // removal.
            setNewData(data)
        }
        // mContext here is the base adapter's field, since the constructor parameter of the same
        // name is not a property.
        GlideUtil.ImageLoad(mContext,item,helper.ivImg)
    }
    class UpImageView(itemView: View) : BaseViewHolder(itemView) {
        val ivImg=itemView.findViewById<ImageView>(R.id.ivImg)
        val ivDelete=itemView.findViewById<ImageView>(R.id.ivDelete)
    }
}
