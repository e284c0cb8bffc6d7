/*
 * Reads the app's package name and its version name from the package manager; a missing version
 * name gives "".
 */
package com.pelralix.sleeper.mts.utils

import android.content.Context

object AppUtil {
    fun getPackageName(context: Context): String = context.packageName

    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
