/*
 * Receives JPush IM message events through a single callback.
 */
package com.pelralix.sleeper.qichezhuanye.util

import cn.jpush.im.android.api.event.MessageEvent

interface JIMEventListener {
    // 注册一个接收消息事件
    fun onEventMainThread(event: MessageEvent)
}
