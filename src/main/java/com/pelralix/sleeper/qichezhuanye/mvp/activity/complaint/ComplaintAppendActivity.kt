/*
 * Screen for appending text and images to an existing complaint. Each picked image is uploaded
 * through ImageUpPresenter, and the strings it returns are appended to the grid adapter. The
 * title's right-hand action sends the complaint id, the typed text and the adapter's list to
 * ComplaintAppendPresenter. On success the screen shows a toast and closes.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.StringUtils
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.UpImageAdapter
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintAppendView
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IImageUpView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplaintAppendPresenter
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ImageUpPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complaint_append.*

import java.io.File
import kotlin.properties.Delegates

class ComplaintAppendActivity : BaseActivity(),TitleView.TitleClickListener,View.OnClickListener,IImageUpView,IComplaintAppendView{

    override fun initView() {
        adapter= UpImageAdapter(mContext)
        titleView.initTitle("追加投诉",this)
        titleView.setRightText("提交",this)
        ivAdd.setOnClickListener(this)
        rcUpImage.layoutManager= GridLayoutManager(mContext,4)
        adapter.bindToRecyclerView(rcUpImage)
    }

    override fun initBundleData() {
        presenter=ImageUpPresenter(this,this)
        addAppendComplainPresenter=ComplaintAppendPresenter(this,this)
    }

    /**
     * These notNull delegates throw IllegalStateException if read before initView or
     * initBundleData assigns them.
     */
    var adapter:UpImageAdapter by Delegates.notNull()
    var presenter:ImageUpPresenter by Delegates.notNull()
    var addAppendComplainPresenter:ComplaintAppendPresenter by Delegates.notNull()

    override fun onRightClick() {
        // A missing "id" extra is sent as -1. The image part is the adapter's uploaded entries
        // joined with a "," separator.
        addAppendComplainPresenter.addAppendComplain(intent.getIntExtra("id",-1),edContent.text.toString(),StringUtils.join(adapter.data,","))
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivAdd->{
                // The limit counts only uploads that have already succeeded and been added to the
                // adapter. choose(1, true) asks the base class for a single image.
                if (adapter.data.size<4){
                    choose(1,true)
                }else{
                    showToast("最多4张")
                }
            }
        }
    }

    override fun onImageGet(file: File) {
        super.onImageGet(file)
        // Each picked file is uploaded at once, and upFileSuccess receives the result.
        presenter.upFile(file)
    }

    override fun upFileSuccess(list: List<String>) {
        adapter.addData(list)
    }

    override fun getContentViewId()= R.layout.activity_complaint_append

    override fun addAppendComplainSuccess() {
        showToast("追加成功")
        finish()
    }
}
