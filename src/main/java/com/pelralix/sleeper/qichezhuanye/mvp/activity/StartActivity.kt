/*
 * Decides on each launch whether to show a one-time welcome and consent dialog. When the stored
 * first-launch flag is set, it shows WelcomeDialog with this activity as its listener; otherwise
 * it forwards straight to MainActivity. Accepting through onBack(true) grants the MobSDK policy,
 * starts JMessageClient, clears the flag and then opens MainActivity. Declining finishes the
 * activity.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity

import cn.jpush.im.android.api.JMessageClient
import com.mob.MobSDK
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity
import com.pelralix.sleeper.qichezhuanye.util.WelcomeDialog

class StartActivity :BaseActivity(), WelcomeDialog.WelcomeDialogListener {

    override fun getContentViewId(): Int {
        return R.layout.activity_start_layout
    }

    override fun initBundleData() {
    }

    override fun initView() {
        // The flag is read fresh on every call, so the dialog appears until onBack(true) clears
        // it.
        if (SharePreferencesUtil.first){
            val dialog=WelcomeDialog.Builder.with(this,this)
            dialog.show()
        }else{
            goActivity(MainActivity::class.java)
        }

    }

    override fun onRestart() {
        super.onRestart()
        // onCreate already ran initView; it runs again each time the user returns here, so
        // returning re-shows the dialog or re-forwards to MainActivity.
        initView()
    }

    override fun onBack(isOk: Boolean) {
        if (isOk){
            MobSDK.submitPolicyGrantResult(true)
            JMessageClient.init(this)
            JMessageClient.registerEventReceiver(application)
            // The flag is cleared only after the SDKs have started, so later launches skip both
            // the dialog and this setup.
            SharePreferencesUtil.first=false
            Logger.addLogAdapter(AndroidLogAdapter())
            goActivity(MainActivity::class.java)
        }else{
            finish()
        }
    }


}
