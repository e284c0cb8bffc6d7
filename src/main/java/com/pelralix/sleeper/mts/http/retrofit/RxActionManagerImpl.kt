/*
 * Keeps one process-wide map from caller tags to RxJava Disposables. add stores a subscription
 * under its tag. cancel disposes it and drops the entry. remove drops the entry without disposing
 * it.
 */
package com.pelralix.sleeper.mts.http.retrofit

import androidx.collection.ArrayMap
import io.reactivex.disposables.Disposable

class RxActionManagerImpl private constructor() : RxActionManager<Any> {
    private val mMaps = ArrayMap<Any, Disposable>()

    override fun add(tag: Any, disposable: Disposable) {
        // Adding under a tag already in use replaces the old Disposable without disposing it.
        mMaps[tag] = disposable
    }

    override fun remove(tag: Any) {
        if (!mMaps.isEmpty()) {
            mMaps.remove(tag)
        }
    }

    /**
     * Unknown tags return quietly. An entry that is already disposed is only removed from the map.
     */
    override fun cancel(tag: Any) {
        if (mMaps.isEmpty()) {
            return
        }
        if (mMaps[tag] == null) {
            return
        }


        val disposable = mMaps[tag]
        if (disposable?.isDisposed != true) {
            mMaps[tag]?.dispose()
        }
        mMaps.remove(tag)
    }


    /**
     * An empty map or a missing tag counts as disposed, so untracked work reads as finished.
     */
    fun isDisposed(tag: Any): Boolean =
            if (mMaps.isEmpty()) {
                true
            } else mMaps[tag]?.isDisposed ?: true


    companion object {

        @Volatile
        private var mInstance: RxActionManagerImpl? = null

        fun getInstance(): RxActionManagerImpl {
            if (mInstance == null) {
                synchronized(RxActionManagerImpl::class.java) {
                    if (mInstance == null) {
                        mInstance = RxActionManagerImpl()
                    }
                }
            }
            return mInstance!!
        }
    }
}
