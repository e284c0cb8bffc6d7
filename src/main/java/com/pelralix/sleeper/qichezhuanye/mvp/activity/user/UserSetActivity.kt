/*
 * Builds a settings screen: initView fills labels with the app version and image cache size,
 * restores two switches from SharePreferencesUtil, and sends every row tap to onClick. The notice
 * switch keeps its stored 0/1 value in step with the messaging client's global no-disturb flag,
 * while gxnoticeSwitch only writes a boolean preference. onClick opens other screens, clears the
 * cache, or logs out.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import android.content.Intent
import android.view.View
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideHuanCun
import com.pelralix.sleeper.mts.tools.manager.ActivityStackManager
import com.pelralix.sleeper.mts.utils.AppUtil
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.RegisterActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity
import com.pelralix.sleeper.qichezhuanye.util.WelcomeDialog
import kotlinx.android.synthetic.main.activity_user_set.*

class UserSetActivity : BaseActivity(), View.OnClickListener {

    override fun getContentViewId(): Int {

        return R.layout.activity_user_set

    }

    override fun initBundleData() {

    }

    override fun initView() {

        titleView.initTitle("设置", this)
        llChangePassword.setOnClickListener(this)
        llChangePhone.setOnClickListener(this)
        tvEdition.text = "v" + AppUtil.getAppVersionName(mContext)
        tvCacheSize.text = GlideHuanCun.getInstance().getCacheSize(mContext)
        // A stored 0 means checked; any other value, including the 1 written when the switch is
        // turned off, shows it unchecked.
        noticeSwitch.isChecked = SharePreferencesUtil.getNotice() == 0
        tvCacheSize.setOnClickListener(this)
        tvLogOut.setOnClickListener(this)
        ysxy.setOnClickListener(this)
        llRegisterMerchant.setOnClickListener(this)
        gxnoticeSwitch.isChecked = SharePreferencesUtil.getGXh()
        // Both switch listeners are attached after isChecked is restored, so setting the saved
        // state does not write it back or call the messaging client.
        gxnoticeSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            SharePreferencesUtil.setGXh(isChecked)
        }

        noticeSwitch.setOnCheckedChangeListener { buttonView, isChecked ->

            SharePreferencesUtil.setNotice(if (isChecked) 0 else 1)
            // The same mapping is sent as the global no-disturb flag: checked gives 0, unchecked
            // gives 1. The preference is written first and the callback result is not read, so the
            // stored value does not depend on the call's outcome.
            val noDisturb = if (isChecked) 0 else 1
            JMessageClient.setNoDisturbGlobal(noDisturb, object : BasicCallback() {
                override fun gotResult(p0: Int, p1: String?) {

                }
            })
        }

    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.llChangePassword -> {

                goActivity(UserChangePasswordActivity::class.java)

            }

            R.id.llChangePhone -> {

                goActivity(UserChangePhoneActivity::class.java)

            }

            R.id.tvCacheSize -> {

                GlideHuanCun.getInstance().clearImageAllCache(mContext)
                // The label is set to a fixed zero text rather than reading the cache size again
                // after clearing.
                tvCacheSize.text = "0.0Byte"

            }

            R.id.tvLogOut -> {

                // Logs out of the messaging client before the activity stack manager clears
                // activities.
                JMessageClient.logout()
                ActivityStackManager.getInstance().clearActivity(true, 1)

            }

            R.id.ysxy -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", "汽车质量用户隐私保护协议")
                intent.putExtra("url", WelcomeDialog.YSXY_URL)
                startActivity(intent)
            }

            R.id.llRegisterMerchant -> {

                // RegisterActivity is opened with type set to 1 in its extras map.
                goActivity(RegisterActivity::class.java, mapOf("type" to 1))

            }
        }
    }
}
