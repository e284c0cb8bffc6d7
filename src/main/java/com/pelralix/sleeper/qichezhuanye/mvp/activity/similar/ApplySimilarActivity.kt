/*
 * Form screen for applying to be a convener, submitted from the title bar's right-hand "submit"
 * text. An image chosen through the ivAdd button is kept in file and previewed. Submitting needs
 * that file, and it is uploaded first through ImageUpPresenter. When the upload succeeds, the form
 * fields and each returned string go to ApplySimilarPresenter.addCollect. The screen closes once
 * addCollectSuccess is called. Both presenters are created in initBundleData, which must run
 * before any click reaches them.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.similar

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IApplySimilarView
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IImageUpView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ApplySimilarPresenter
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ImageUpPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import java.io.File


class ApplySimilarActivity : BaseActivity(), TitleView.TitleClickListener, View.OnClickListener,
        IApplySimilarView, IImageUpView {

    lateinit var imgPresenter: ImageUpPresenter
    lateinit var presenter: ApplySimilarPresenter
    /**
     * Stays null until onImageGet runs, and onRightClick refuses to submit while it is null.
     */
    var file: File? = null

    override fun initView() {
        findViewById<TitleView>(R.id.titleView)
                .initTitle("申请成为召集人", this)
        findViewById<TitleView>(R.id.titleView)
                .setRightText("提交", this)
        findViewById<ImageView>(R.id.ivAdd)
                .setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivAdd -> choose(1, true)
        }
    }

    override fun initBundleData() {
        imgPresenter = ImageUpPresenter(this, this)
        presenter = ApplySimilarPresenter(this, this)

    }

    override fun onImageGet(file: File) {
        this.file = file
        // Decodes the image at full size for the preview. decodeFile returns null for a file it
        // can't decode, which leaves the view without a bitmap.
        findViewById<ImageView>(R.id.ivAdd).setImageBitmap(
                BitmapFactory.decodeFile(file.absolutePath))
    }

    override fun onRightClick() {
        if (file == null) {
            showToast("发票必传！")
        } else {
            imgPresenter.upFile(file!!)
        }
    }

    override fun upFileSuccess(list: List<String>) {
        // One addCollect call is made per returned string, so two uploaded URLs produce two
        // submissions with the same form values. The EditTexts are read now, at upload success,
        // not when submit was tapped.
        for (i in list) {
            // If the intent has no "bid" extra, -1 is sent.
            presenter.addCollect(intent.getIntExtra("bid", -1),
                    findViewById<EditText>(R.id.edWx).text.toString(),
                    findViewById<EditText>(R.id.etPhone).text.toString(),
                    findViewById<EditText>(R.id.etIdentity).text.toString(),
                    i)
        }
    }

    override fun addCollectSuccess() {
        showToast("申请成功请等待审核")
        finish()
    }

    override fun getContentViewId(): Int = R.layout.activity_apply_similar


}
