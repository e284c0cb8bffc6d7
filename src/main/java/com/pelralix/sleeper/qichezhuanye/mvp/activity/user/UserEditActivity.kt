/*
 * Profile edit screen for the avatar and nickname. Both are first filled from the user stored
 * through SharePreferencesUtil. Tapping the avatar row calls choose(1, true, true); a file later
 * delivered to onImageGet is uploaded through UserEditPresenter. Tapping the nickname row opens a
 * bottom edit dialog whose confirmed text goes to upNickName. The success callbacks update the
 * views, and for the nickname they also close the dialog.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import android.view.View
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IUserEditView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.UserEditPresenter
import com.pelralix.sleeper.qichezhuanye.weight.BottomEditDialog
import java.io.File
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_user_edit.*

class UserEditActivity : BaseActivity(),View.OnClickListener,IUserEditView {

    var presenter: UserEditPresenter by Delegates.notNull()
    // Null until the nickname row is first tapped; upNickNameSuccess dismisses it through a safe
    // call, so a success before then leaves it untouched.
    var bottomFullDialog: BottomEditDialog?=null

    override fun getContentViewId(): Int {
        return R.layout.activity_user_edit
    }

    override fun initBundleData() {
        presenter=UserEditPresenter(this,this)
    }

    override fun initView() {
        titleView.initTitle("修改", this)
        llHead.setOnClickListener(this)
        llNickName.setOnClickListener(this)
        // getUser may return null, in which case GlideUtil receives a null image and the nickname
        // text is set to null.
        val user = SharePreferencesUtil.getUser()
        GlideUtil.ImageLoad(mContext,user?.img,ivHead)//头像
        //昵称
        tvNickName.text=user?.name
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llHead->{
                choose(1,true,true)
            }
            R.id.llNickName->{//昵称
                // The dialog is built once and reused; its cancel settings are set when it is built.
                if(bottomFullDialog==null){
                    bottomFullDialog= BottomEditDialog(this,R.style.MDialog)
                    bottomFullDialog?.setCancelable(true)
                    bottomFullDialog?.setCanceledOnTouchOutside(true)
                }
                // Title, hint and prefilled nickname are set again on every show, so the dialog
                // always starts from what tvNickName displays at that moment.
                bottomFullDialog?.setMessage("修改昵称")
                bottomFullDialog?.setHint("昵称")
                bottomFullDialog?.setEtBackText(tvNickName.text.toString())
                bottomFullDialog?.show()
                // The listener is replaced on every tap and only forwards the entered text, so the
                // dialog stays open until upNickNameSuccess dismisses it.
                bottomFullDialog?.setListener {
                    presenter.upNickName(it)
                }
            }
        }
    }

    override fun onImageGet(file: File) {
        // super runs first, so BaseActivity handles the picked file before the upload starts.
        super.onImageGet(file)
        presenter.upHead(file)
    }

    override fun upHeadSuccess(img: String?) {
        GlideUtil.ImageLoad(mContext,img,ivHead)//头像
    }

    override fun upNickNameSuccess(name: String?) {
        tvNickName.text=name
        bottomFullDialog?.dismiss()
    }

}
