package com.pelralix.sleeper.mts.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity

/**
 * The app's kept settings and the logged-in user. Callers use both the property and the getter
 * form, so the properties carry their own JVM names beside the getter functions.
 */
object SharePreferencesUtil {
    /**
     * Fetched on every access; Android keeps one instance per name, so repeated calls share it.
     */
    private val sp: SharedPreferences
        get() = App.getAppInstance().getSharedPreferences("qichezhuanye", Context.MODE_PRIVATE)

    /** Id of the logged-in user, "" when logged out. */
    @get:JvmName("uid")
    val uid: String
        get() = sp.getString("uid", "") ?: ""

    fun getUid(): String = uid

    /**
     * Empty when logged out, in which case PublicInterceptor sends no token.
     */
    fun getToken(): String = sp.getString("token", "") ?: ""

    /** Setting the user also keeps its id and token. */
    @get:JvmName("user")
    @set:JvmName("user")
    var user: UserEntity?
        get() = sp.getString("user", null)?.let { Gson().fromJson(it, UserEntity::class.java) }
        set(value) {
            // A null user clears id and token and stores the JSON "null", which reads back as
            // null. apply writes in the background, but reads in this process see the change at
            // once.
            sp.edit().putString("user", Gson().toJson(value)).putString("uid", value?.id ?: "")
                .putString("token", value?.token ?: "").apply()
        }

    fun getUser(): UserEntity? = user

    /** 0 = notifications on, 1 = no disturbing. */
    @get:JvmName("notice")
    @set:JvmName("notice")
    var notice: Int
        get() = sp.getInt("notice", 0)
        set(value) = sp.edit().putInt("notice", value).apply()

    fun getNotice(): Int = notice

    fun setNotice(value: Int) {
        notice = value
    }

    fun getGXh(): Boolean = sp.getBoolean("gxh", true)

    fun setGXh(value: Boolean) = sp.edit().putBoolean("gxh", value).apply()

    /** True until the user accepts the welcome dialog. */
    var first: Boolean
        get() = sp.getBoolean("fist", true)
        set(value) = sp.edit().putBoolean("fist", value).apply()

    var history: Set<String>
        get() = sp.getStringSet("history", null) ?: emptySet()
        set(value) = sp.edit().putStringSet("history", value).apply()

    /** Forgets the logged-in user. */
    fun clear() = sp.edit().remove("user").remove("uid").remove("token").apply()
}
