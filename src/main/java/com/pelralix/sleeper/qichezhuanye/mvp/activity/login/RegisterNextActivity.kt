/*
 * Second step of merchant registration: it collects a name, a card number, a business name, an
 * uploaded image and a brand picked from a list, then submits them with the phone and password
 * extras from the previous screen. Each picked image goes to imgPresenter, and upFileSuccess keeps
 * the returned URL in img and shows it. Tapping the merchant row fetches brands when the list is
 * empty. findBrandAllSuccess then fills brandList and the matching strList, which the picker reads
 * by the same index to set bid and the label. The picker is built on first use and reused after
 * that.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.login

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IImageUpView
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IRegisterNextView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ImageUpPresenter
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.RegisterNextPresenter
import kotlinx.android.synthetic.main.activity_register_next.*
import java.io.File
import kotlin.properties.Delegates

open class RegisterNextActivity: BaseActivity(), IImageUpView,View.OnClickListener,IRegisterNextView {
    var presenter: RegisterNextPresenter by Delegates.notNull()
    var imgPresenter: ImageUpPresenter by Delegates.notNull()
    // 联级选择器
    var mMerchantPickerView : OptionsPickerView<String>?  = null
    var img = ""
    /**
     * Starts as an empty list, not null, so the first tap fetches. It becomes null if the fetch
     * returns null.
     */
    var brandList : List<BrandEntity>? = ArrayList()
    var strList : List<String>? = ArrayList()
    /**
     * Stays -1 until a brand is picked and is submitted as it stands.
     */
    var bid : Int = -1
    override fun initView() {
        ivAdd.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        llMerchant.setOnClickListener(this)
    }
    override fun getContentViewId(): Int = R.layout.activity_register_next

    override fun initBundleData() {
        presenter = RegisterNextPresenter(this,this)
        imgPresenter = ImageUpPresenter(this,this)

    }

    override fun onImageGet(file: File) {
        super.onImageGet(file)
        imgPresenter.upFile(file)
    }

    override fun upFileSuccess(list: List<String>) {
        // With several URLs, img ends as the last one, and the image view shows that one.
        list.forEach { img = it; GlideUtil.ImageLoad(mContext,it,ivAdd) }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivAdd -> choose(1,true,false)
            R.id.llMerchant -> {
                hideInput()
                when {
                    // The empty check comes first; a null list gives null here, not true, and
                    // falls to the toast, so after a null result taps never refetch.
                    brandList?.isEmpty() == true -> presenter.findBrandAll()
                    brandList == null -> showToast("没有数据")
                    else -> initMerchantOptionPicker()
                }
            }
            R.id.tvSubmit -> {
                // Null is passed if either extra is absent from the intent.
                presenter.examine(etName.text.toString(),etCardNum.text.toString(),bid,etBusinessName.text.toString(),img,intent.getStringExtra("phone"),intent.getStringExtra("password"))
            }
        }
    }

    /**
     * 分类选择
     */
    private fun initMerchantOptionPicker() {
        //条件选择器初始化
        if (mMerchantPickerView == null) {
            mMerchantPickerView = OptionsPickerBuilder(this, { options1, _ , _, _ ->
                bid = brandList?.get(options1)?.id ?: -1
                tvMerchant.text = strList?.get(options1)
            })
                    .setTitleText("商户名称") // 设置标题
                    .setTitleSize(20) // 设置标题字体大小
                    .setCancelText("取消") // 设置取消按钮显示文字
                    .setSubmitText("确定") // 设置确定按钮显示文字
                    .setContentTextSize(18) // 设置联级每行显示文字的大小
                    // 行间距
                    .setLineSpacingMultiplier(1.8f)
                    .setSelectOptions(0) // 设置默认选中项
                    .build<String>()
            // Data is bound only when the picker is first built, so a later reload of strList does
            // not reach an existing picker.
            mMerchantPickerView?.setPicker(strList)
        }
        mMerchantPickerView?.show()
    }


    /**
     * 隐藏软键盘
     */
    private fun hideInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null if the window's decor has not been created, hence the check.
        val v = window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    override fun examineSuccess() {
        showToast("申请成功，请耐心等待审核！")
        finish()
    }

    override fun findBrandAllSuccess(result: List<BrandEntity>?) {
        brandList = result
        // Null names become "" so that strList keeps one entry per brand and the indices stay
        // aligned.
        strList = (result ?: ArrayList()).map { it.name ?: "" }
        // Opens the picker on its own only when brands arrived; an empty or null result leaves it
        // closed.
        if(!(result.isNullOrEmpty())) initMerchantOptionPicker()
    }
}
