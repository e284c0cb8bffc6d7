/*
 * Contract for tracking RxJava subscriptions by a tag, so they can later be disposed or simply
 * forgotten.
 */
package com.pelralix.sleeper.mts.http.retrofit

import io.reactivex.disposables.Disposable

/**
 *  管理RxAction
 */
interface RxActionManager<T> {
    fun add(tag: T, disposable: Disposable)

    fun remove(tag: T)

    fun cancel(tag: T)
}
