/*
 * The Application object stores itself in a static field for global access and installs MultiDex
 * when the base context is attached. On start it sets up JMessage, Logger and MobSDK unless the
 * first-run flag is set. As a JMessage event receiver, it clears the activity stack on password
 * change, logout or account deletion, and forwards each incoming message to every listener in the
 * companion's keyed map.
 */
package com.pelralix.sleeper.qichezhuanye

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.LoginStateChangeEvent
import cn.jpush.im.android.api.event.MessageEvent
import com.mob.MobSDK
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.pelralix.sleeper.mts.tools.manager.ActivityStackManager
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.util.JIMEventListener

class App : Application(){

    override fun onCreate() {
        super.onCreate()
        // This is set before the first-run return, so getAppInstance works on every launch once
        // onCreate has run.
        instance = this

        // While first is true, JMessageClient, Logger and MobSDK are not set up here; StartActivity
        // sets them up once the welcome dialog is accepted.
        if (SharePreferencesUtil.first) {
            return
        }
        JMessageClient.init(this)
        // Registering this object lets its onEvent and onEventMainThread methods receive JMessage
        // events.
        JMessageClient.registerEventReceiver(this)

        //Logger log
        Logger.addLogAdapter(AndroidLogAdapter())

        MobSDK.submitPolicyGrantResult(true)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs before onCreate, so classes in the extra dex files can be loaded by the time
        // the SDKs are set up.
        MultiDex.install(this)
    }

    fun onEvent(event: LoginStateChangeEvent){
        when(event.reason){
            LoginStateChangeEvent.Reason.user_password_change->{
                ActivityStackManager.getInstance().clearActivity(true)
            }
            LoginStateChangeEvent.Reason.user_logout->{
                ActivityStackManager.getInstance().clearActivity(true)
            }
            LoginStateChangeEvent.Reason.user_deleted->{
                ActivityStackManager.getInstance().clearActivity(true)
            }
        }
    }

    fun onEventMainThread(event: MessageEvent) {
        for(s in listenerMap.keys){
            var listener = listenerMap.get(s)?: continue
            listener.onEventMainThread(event)
        }
    }

    fun onEvent(event: MessageEvent) {

    }


    companion object {
        private var instance: App? = null
        /**
         * Entries are keyed by a string the caller chooses, and setting an existing key replaces
         * the previous listener.
         */
        private val listenerMap = mutableMapOf<String,JIMEventListener>()

        @get:JvmName("appInstance")
        val appInstance: App get() = getAppInstance()

        fun getAppInstance(): App {
            return instance!!
        }

        fun setJIMEventListener(key: String,listener: JIMEventListener){
            listenerMap.put(key, listener)
        }

        fun removeJIMEventListener(key: String){
            listenerMap.remove(key)
        }
    }
}
