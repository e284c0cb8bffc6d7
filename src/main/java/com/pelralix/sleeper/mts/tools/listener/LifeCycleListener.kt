package com.pelralix.sleeper.mts.tools.listener

import android.os.Bundle

/**
 * Lifecycle callbacks that BaseActivity and BaseFragment pass on to their presenter.
 */
interface LifeCycleListener {
    /**
     * savedInstanceState is null on a first start, as in Activity.onCreate.
     */
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onRestart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
