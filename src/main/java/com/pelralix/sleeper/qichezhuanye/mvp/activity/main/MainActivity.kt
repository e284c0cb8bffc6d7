/*
 * Hosts the home, web and my tabs as fragments in one container and switches between them with
 * hide and show, so each fragment is added once and keeps its view. The shown tab index is saved
 * to the instance bundle and restored in initView. The my tab needs a non-blank stored uid, or the
 * login screen opens instead. Setup also registers this activity for IM events and, when the IM
 * client has no current user but a uid is stored, logs in with the stored user. A notification
 * click opens a chat screen, and back must be pressed twice within 3 seconds to exit.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.event.NotificationClickEvent
import cn.jpush.im.android.api.model.DeviceInfo
import cn.jpush.im.api.BasicCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.manager.ActivityStackManager
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerIMActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.IndexFragment
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.MyFragment
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.WebFragment
import com.pelralix.sleeper.qichezhuanye.util.StatusBarCompat1
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class MainActivity : BaseActivity() {

    private var lastExit = 0L
    private var lastShowFragment = 0 //用于记录上个页面的下标
    private val LAST_FRAGMENT_INDEX: String = "LAST_FRAGMENT_INDEX"
    /**
     * Positions must match bottomIds and the indexes passed by the listener: 0 home, 1 web, 2 my.
     */
    private val fragmentList: MutableList<Fragment> = mutableListOf()
    private val bottomIds: ArrayList<Int> =
        arrayListOf(R.id.navigation_home, R.id.navigation_web, R.id.navigation_my)

    /**
     * Returning false tells the BottomNavigationView not to mark the tapped item as selected.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                checkSwitchFragment(0)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_web -> {
                checkSwitchFragment(1)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_my -> {
                // With a blank uid the tab stays unselected and the login screen opens instead.
                if (SharePreferencesUtil.uid.isBlank()) {
                    goActivity(LoginActivity::class.java)
                    return@OnNavigationItemSelectedListener false
                } else {
                    checkSwitchFragment(2)
                    return@OnNavigationItemSelectedListener true
                }
            }
        }
        false
    }

    override fun getContentViewId(): Int {
        isFullScreen = true
        StatusBarCompat1.translucentStatusBar(this)
        StatusBarCompat1.StatusBarLightMode(this, true)
        StatusBarCompat1.FlymeSetStatusBarLightMode(window, true)
        StatusBarCompat1.MIUISetStatusBarLightMode(window, true)
        return R.layout.activity_main
    }

    override fun initView() {
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(
            mOnNavigationItemSelectedListener
        )
        //创建视图层的集合
        fragmentList.add(IndexFragment.newInstance())
        fragmentList.add(WebFragment.newInstance())
        fragmentList.add(MyFragment.newInstance())

        // Restore current tab position.
        lastShowFragment = savedInstanceState?.getInt(LAST_FRAGMENT_INDEX, 0) ?: 0
        // The listener is already set, so it runs here too; for home and web, lastShowFragment
        // already equals the target, so checkSwitchFragment does nothing and only the transaction
        // below adds the fragment.
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = bottomIds[lastShowFragment]
        // Only the current fragment is added now; the others are added on their first switch.
        supportFragmentManager.beginTransaction().add(R.id.frameLayout, fragmentList[lastShowFragment])
            .show(fragmentList[lastShowFragment])
            .commitAllowingStateLoss()
    }

    override fun initBundleData() {
        // Lets onEvent receive IM events; onDestroy undoes this.
        JMessageClient.registerEventReceiver(this)
        // Login runs only when the IM client reports no current user and a uid is stored.
        if (JMessageClient.getMyInfo() == null) {
            if (SharePreferencesUtil.uid.isNotBlank()) {
                // The result of the no-disturb call is ignored.
                JMessageClient.setNoDisturbGlobal(SharePreferencesUtil.notice, object :
                    BasicCallback() {
                    override fun gotResult(responseCode: Int, desc: String?) {

                    }
                })
                JMessageClient.registerEventReceiver(this)
                SharePreferencesUtil.user?.let {
                    // The IM username is the MD5 of the user id, and the password is the stored
                    // jPassword.
                    JMessageClient.login(
                        MD5Util.md5(it.id),
                        it.jPassword, object : RequestCallback<List<DeviceInfo>>() {
                            override fun gotResult(
                                responseCode: Int,
                                desc: String?,
                                p2: List<DeviceInfo>?
                            ) {
                                // Any non-zero code counts as failure: all stored prefs are
                                // cleared and the activities are closed.
                                if (responseCode != 0) {
                                    showToast("IM上线失败")
                                    SharePreferencesUtil.clear()
                                    ActivityStackManager.instance.clearActivity(false)
                                }
                            }
                        })
                } ?: let {
                    showToast("IM上线失败")
                    ActivityStackManager.instance.clearActivity(false)
                }
            }
        }
    }

    /**
     * Tapping the current tab does nothing, and lastShowFragment is updated after the switch so
     * the next switch hides the right fragment.
     */
    private fun checkSwitchFragment(checkFragment: Int) {
        if (lastShowFragment != checkFragment) {
            switchFragment(lastShowFragment, checkFragment)
            lastShowFragment = checkFragment
        }
    }

    private fun switchFragment(lastIndex: Int, index: Int) {
        supportFragmentManager
            .beginTransaction()
            .hide(fragmentList[lastIndex])
            .apply {
                // Adding a fragment that is already added throws IllegalStateException, so each
                // fragment is added only on first use.
                if (!fragmentList[index].isAdded) {
                    add(R.id.frameLayout, fragmentList[index])
                }
            }
            .show(fragmentList[index])
            .commitAllowingStateLoss()
    }

    /**
     * 保存当前显示的Fragment下标
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Read back under the same key in initView.
        outState.putInt(LAST_FRAGMENT_INDEX, lastShowFragment)
    }

    override fun onBackPressed() {
        // For example, a second press 2500 ms after the first exits the app, while one at 3500 ms
        // shows the toast again and restarts the window.
        if (Date().time - lastExit < 3000) {
            ActivityStackManager.instance.exitApp(mContext)
        } else {
            showToast("再按一次退出")
            lastExit = Date().time
        }
    }

    /**
     * Called through the IM event registration; the sender's username and nickname go to the chat
     * screen as id and name.
     */
    fun onEvent(event: NotificationClickEvent) {
        goActivity(
            LawyerIMActivity::class.java,
            mapOf(
                "id" to event.message.fromUser.userName,
                "name" to event.message.fromUser.nickname
            )
        )
    }

    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        super.onDestroy()
    }

    companion object {
        val time_key = "2023-05-31-20-28-00"

        // string转long
        fun transToTimeStamp(date: String): Long {
            // The pattern matches the dash-separated layout of time_key and uses the default time
            // zone; with a ParsePosition, parse returns null on a mismatch instead of throwing, so
            // d.time then throws NullPointerException.
            val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
            val d = format.parse(date, ParsePosition(0))
            return d.time
        }
    }
}
