/*
 * Makes the status bar see-through and switches its icons between dark and light. The standard
 * flag is used from API 23 on. Two reflection-based vendor calls report whether they took effect,
 * so callers can try each one in turn.
 */
package com.pelralix.sleeper.qichezhuanye.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * A see-through status bar with dark icons, including the two vendor systems that set dark icons
 * their own way. The vendor calls return false on other systems.
 */
object StatusBarCompat1 {

    fun translucentStatusBar(activity: Activity) {
        val window = activity.window
        // The translucent flag is cleared and bar backgrounds enabled, because statusBarColor only
        // applies under these flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Lets content lay out under the status bar while keeping the insets stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun StatusBarLightMode(activity: Activity, dark: Boolean) {
        // Below API 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = activity.window.decorView
            val flags = decor.systemUiVisibility
            // The light-status-bar flag gives dark icons; only that bit is toggled, so other
            // visibility flags survive.
            decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun FlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean = try {
        // A null window throws here and gives false, like any other failure.
        val lp = window!!.attributes
        val flag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(null)
        val field = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags").apply { isAccessible = true }
        val value = field.getInt(lp)
        // Sets or clears only the vendor bit, then reassigns the attributes so the window applies
        // them.
        field.setInt(lp, if (dark) value or flag else value and flag.inv())
        window.attributes = lp
        true
    } catch (e: Exception) {
        false
    }

    fun MIUISetStatusBarLightMode(window: Window?, dark: Boolean): Boolean = try {
        val params = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params)
        // The flag is passed as the mask, with flag or 0 as the value, so only that bit is set or
        // cleared.
        window!!.javaClass.getMethod("setExtraFlags", Int::class.java, Int::class.java)
            .invoke(window, if (dark) flag else 0, flag)
        true
    } catch (e: Exception) {
        false
    }
}
