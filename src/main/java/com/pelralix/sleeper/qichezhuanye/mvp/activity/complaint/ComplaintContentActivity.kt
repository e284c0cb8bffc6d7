/*
 * Second-to-last form of the complaint flow: it collects a title, content text, one invoice image,
 * one license image and up to five fault images, then passes the entity it received on to
 * ComplaintPhoneActivity. Each image button records its slot in iv and calls choose. The picked
 * file comes back through onImageGet, which hands it to the presenter for upload. upFileSuccess
 * then reads iv to decide where the returned URL goes. iv must therefore keep its value from the
 * click until that upload reports success.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.StringUtils
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.UpImageAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplainUpEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IImageUpView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ImageUpPresenter
import com.pelralix.sleeper.qichezhuanye.util.DataVerification
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complaint_content.*
import java.io.File
import kotlin.properties.Delegates

/**
 * @Description: java类作用描述:投诉内容与图片上传界面
 */
class ComplaintContentActivity : BaseActivity(), TitleView.TitleClickListener, View.OnClickListener, IImageUpView {
    var presenter: ImageUpPresenter by Delegates.notNull()
    var adapter: UpImageAdapter by Delegates.notNull()
    /**
     * Target slot for the next uploaded image: 0 is the invoice, 1 the license, 2 the fault-image
     * grid.
     */
    var iv: Int = 0
    /**
     * Upper limit on fault images held by the adapter.
     */
    var max = 5
    /**
     * Three URL slots indexed like iv; only slot 1 is validated and copied into the entity, and
     * fault URLs are taken from the adapter instead.
     */
    val imgArray = arrayListOf("", "", "")

    override fun initView() {
        adapter = UpImageAdapter(mContext)
        titleView.initTitle("投诉", this)
        titleView.setRightText("下一步", this)
        rcUpImage.layoutManager = GridLayoutManager(mContext, 4)
        adapter.bindToRecyclerView(rcUpImage)
        ivInvoice.setOnClickListener(this)
        ivLicense.setOnClickListener(this)
        ivFault.setOnClickListener(this)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_complaint_content
    }

    override fun initBundleData() {
        presenter = ImageUpPresenter(this, this)
    }

    override  fun onRightClick() {
        if (DataVerification.Builder(this)
                .checkBlank(edTitle.text.toString(), "标题必填")
                .checkBlank(edContent.text.toString(), "内容必填")
                .checkBlank(imgArray[1], "行驶本必传")
                .verification) {
            // The entity built by the previous screen; the !! below throws if it was not passed
            // under "complaintUpData".
            val entity = intent.getParcelableExtra<ComplainUpEntity>("complaintUpData")
            entity!!.title = edTitle.text.toString()
            entity.content = edContent.text.toString()
            // The fault-image URLs held by the adapter are joined with commas, for example
            // ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
            entity.img = StringUtils.join(adapter.data, ",")
            entity.certificatesImg = imgArray[1]
            goActivity(ComplaintPhoneActivity::class.java, mapOf("complaintUpData" to entity))
        }
    }

    override fun onImageGet(file: File) {
        super.onImageGet(file)
        presenter.upFile(file)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivInvoice -> {
                iv = 0
                choose(1, true)
            }
            R.id.ivLicense -> {
                iv = 1
                choose(1, true)
            }

            R.id.ivFault -> {
                // Once five fault images exist, the click is ignored; with three present, choose
                // is asked for at most 2 more.
                if (adapter.itemCount >= max) return
                iv = 2
                choose(max - adapter.itemCount, true)
            }
        }
    }

    override fun upFileSuccess(list: List<String>) {
        // Slot iv always gets the first URL, while a fault upload adds every returned URL to the
        // grid.
        imgArray[iv] = list[0]
        when (iv) {
            0 -> GlideUtil.ImageLoad(mContext, imgArray[0], ivInvoice)
            1 -> GlideUtil.ImageLoad(mContext, imgArray[1], ivLicense)
            2 -> adapter.addData(list)
        }

    }
}
