package com.pelralix.sleeper.mts.http.function

import com.pelralix.sleeper.mts.http.exception.ExceptionEngine
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Replaces any error of a request with the ApiException that the observer shows.
 */
class HttpResultFunction<T> : Function<Throwable, Observable<T>> {
    /**
     * The stream still fails; only the error is replaced by an ApiException.
     */
    override fun apply(throwable: Throwable): Observable<T> = Observable.error(ExceptionEngine.handleException(throwable))
}
