/*
 * Process-wide singleton holding a stack of activities that push and remove maintain. It finishes
 * them from the top down for one of two purposes. To quit, exitApp also cancels notifications and
 * kills the process. To log out, every activity except the bottom one is finished, session values
 * are cleared, and the bottom one starts the login screen and then finishes.
 */
package com.pelralix.sleeper.mts.tools.manager

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import com.pelralix.sleeper.mts.ContentValue
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity

import java.util.Stack

import kotlin.LazyThreadSafetyMode

class ActivityStackManager private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance : ActivityStackManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityStackManager()
        }

        fun getInstance() = instance
    }

    private var activityStack: Stack<Activity>? = null

    init {
        activityStack = Stack()
    }

    /**
     * 压栈
     */
    fun push(activity: Activity) {
        activityStack?.push(activity)
    }

    /**
     * 出栈
     */
    fun pop() = if (activityStack?.isEmpty() == true) null else activityStack?.pop()

    /**
     * 查看栈顶
     */
    fun peek() = if (activityStack?.isEmpty() == true) null else activityStack?.peek()

    fun activityStackSize() = activityStack?.size ?: 0

    /**
     * 关闭栈中页面并退出登录，跳转到登录页
     */
    fun clearActivity(isClear: Boolean = true, isUser: Int = 0) {
        // Without a stored uid, the login screen is simply started from the application context,
        // which needs NEW_TASK, and nothing is finished or cleared.
        if (SharePreferencesUtil.uid.isBlank()) {
            val intent = Intent()
            intent.setClass(App.appInstance, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.appInstance.startActivity(intent)
        } else {
            while (activityStack?.isEmpty() == false) {
                // Stops with one activity left, so that it can launch the login screen.
                if (activityStackSize() == 1) {
                    break
                }
                activityStack?.pop()?.finish()
            }
            // 栈已空时不做后续处理
            if (activityStack?.isEmpty() != false) return
            if (isClear) SharePreferencesUtil.clear()
            ContentValue.UID = ""
            ContentValue.TOKEN = ""
            val activity = activityStack?.pop()
            // The extra carries a fixed notice unless isUser is 1, in which case it is empty.
            activity?.startActivity(Intent(activity, LoginActivity::class.java).putExtra("message",
                if (isUser == 1) "" else "账号在其他设备登录"
            ))
            activity?.finish()
        }
    }

    fun remove(activity: Activity) {
        // The top entry is popped directly; otherwise the first equal entry anywhere in the stack
        // is removed.
        if ((activityStack?.size ?: 0) > 0 && activity === activityStack?.peek()) {
            activityStack?.pop()
        } else {
            activityStack?.remove(activity)
        }
    }

    fun contains(activity: Activity) = activityStack?.contains(activity) ?: false

    fun finishAllActivity() {
        while (activityStack?.isEmpty() == false) {
            activityStack?.pop()?.finish()
        }
    }

    fun exitApp(context: Context) {
        try {
            finishAllActivity()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).restartPackage(context.packageName)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
