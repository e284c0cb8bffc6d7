package com.pelralix.sleeper.mts.http.exception

/**
 * A failed request as the screens see it: a code and the message to show.
 */
class ApiException : Exception {
    val code: Int
    var msg: String

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
        // A cause without a message leaves msg empty rather than null.
        this.msg = throwable.message ?: ""
    }

    constructor(code: Int, msg: String) : super(msg) {
        this.code = code
        this.msg = msg
    }
}
