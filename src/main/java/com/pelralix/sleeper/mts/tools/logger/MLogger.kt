package com.pelralix.sleeper.mts.tools.logger

import com.orhanobut.logger.Logger

/**
 * Logging through the logger that App sets up.
 */
object MLogger {
    fun e(msg: String) = Logger.e(msg)

    fun i(msg: String) = Logger.i(msg)
}
