/*
 * Signs a user in with phone and password or through ShareSDK third-party authorization. Every
 * action except the agreement link and its checkbox is blocked until the checkbox is ticked.
 * Third-party results reach onComplete, which forwards an id, name, icon and numeric type to
 * loginOther. The presenter reports back through loginSuccess, which copies the stored uid and
 * token into ContentValue and then logs into JMessage IM before leaving the screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.model.DeviceInfo
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import com.pelralix.sleeper.mts.ContentValue
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.manager.ActivityStackManager
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ILoginView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.LoginPresenter
import com.pelralix.sleeper.qichezhuanye.util.WelcomeDialog
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlin.properties.Delegates

class LoginActivity : BaseActivity(),TitleView.TitleClickListener,View.OnClickListener,
    ILoginView,PlatformActionListener{

    override fun getContentViewId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        findViewById<TitleView>(R.id.titleView).initTitle("",this)
        findViewById<TitleView>(R.id.titleView).setRightText("忘记密码",this)
        findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRegister).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivQQLogin).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAgreement).setOnClickListener(this)
        findViewById<ImageView>(R.id.image_xieyi).setOnClickListener(this)
    }
    var presenter:LoginPresenter by Delegates.notNull()
    override fun initBundleData() {
        presenter = LoginPresenter(this,this)
        // The optional message extra is shown only when it is non-null and not blank.
        val  errorMessage=     intent.getStringExtra("message")
        if(errorMessage!=null&&!errorMessage.isBlank()){
            showToast(errorMessage)
        }
    }
    /**
     * The agreement state lives only in this field, so it starts unticked each time the screen is
     * created.
     */
    var  isSelected=false
    override fun onClick(v: View?) {
        // Every click except the agreement link and its checkbox needs the agreement to be accepted
        when (v?.id) {
            R.id.tvAgreement -> {
                goActivity(WebActivity::class.java, mapOf(Pair("title","汽车质量用户隐私保护协议"), Pair("url",WelcomeDialog.YSXY_URL)))
            }
           else ->{
                if(!isSelected&&(v?.id!=R.id.tvAgreement&&v?.id!=R.id.image_xieyi)){
                    Toast.makeText(this,"请勾选用户隐私保护协议",Toast.LENGTH_SHORT).show();
                    return ;
                }
            }
        }
        // The checkbox reaches this point in any state, and other views reach it only once the box
        // is ticked. The checkbox toggles the flag and its icon together.
        when (v?.id) {
            R.id.image_xieyi -> {
                if(isSelected){
                    findViewById<ImageView>(R.id.image_xieyi).setImageResource(R.mipmap.unslected_p)
                    isSelected=false
                }else{
                    findViewById<ImageView>(R.id.image_xieyi).setImageResource(R.mipmap.selected_p)
                    isSelected=true
                }


            }
            R.id.tvLogin -> {
                presenter.login(findViewById<EditText>(R.id.etPhone).text.toString(),
                    findViewById<EditText>(R.id.etPassword).text.toString())
            }
            R.id.tvRegister -> {
                goActivity(RegisterActivity::class.java)
            }
            // Both icons start the same ShareSDK flow in login(), and the results arrive in
            // onComplete, onCancel or onError.
            R.id.ivQQLogin -> login(SinaWeibo.NAME)
            R.id.ivWechat -> login(Wechat.NAME)
        }
    }

    override fun onRightClick() {
        goActivity(ForgetPwdActivity::class.java)
    }

    override fun loginSuccess(user: UserEntity) {
        // The session values are read back from SharePreferencesUtil, not from the user argument,
        // which the local val below shadows.
        ContentValue.setUID(SharePreferencesUtil.getUid())
        ContentValue.setTOKEN(SharePreferencesUtil.getToken())
        val user = SharePreferencesUtil.getUser()
        if (user == null){
            showToast("IM上线失败")
        }else{
            showLoading()
            // The IM account name is the MD5 of the user id, the same hashing that
            // LawyerListActivity uses for chat ids.
            JMessageClient.login(MD5Util.md5(user.id),user.jPassword,object : RequestCallback<List<DeviceInfo>>(){
                override fun gotResult(code: Int, desc: String?, devices: List<DeviceInfo>?) {
                    closeLoading()
                    // Any nonzero code counts as failure and clears the stored preferences.
                    if (code!=0){
                        showToast("IM上线失败")
                        SharePreferencesUtil.clear()
                    }else{
                        // With one activity or fewer on the stack, for example when login is
                        // opened at launch, MainActivity is started. With more, finish returns to
                        // the screen below.
                        if (ActivityStackManager.getInstance().activityStackSize()<=1){
                            goActivity(MainActivity::class.java)
                        }else{
                            finish()
                        }
                    }
                }
            })
        }
    }

    override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
        when (platform.name) {
            SinaWeibo.NAME -> {
                presenter.loginOther(platform.db.userId,platform.db.userName,platform.db.userIcon,3)
            }
            Wechat.NAME -> {
                // WeChat is identified by the unionid from the result map; if that key is absent,
                // the text "null" is sent. The type is 2 here and 3 for SinaWeibo.
                presenter.loginOther(hashMap.get("unionid").toString(),platform.db.userName,platform.db.userIcon,2)
            }
        }
    }

    override fun onCancel(p0: Platform?, p1: Int) {
        closeLoading()
    }

    override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
        closeLoading()
        showToast("三方登陆错误")
    }

    private fun login(platformType: String){
        val platform = ShareSDK.getPlatform(platformType)
        // Removing the stored account forces a fresh authorization on each tap.
        platform.removeAccount(true)
        platform.SSOSetting(false)
        platform.platformActionListener = this
        // If authorization is still valid, the method returns without a spinner or showUser, so no
        // callback runs.
        if(platform.isAuthValid)return

        showLoading()
        // showUser requests the user's profile, and the listener set above must already be in
        // place to receive the result.
        platform.showUser(null)
    }
}
