/*
 * Combines a verification-code input with a send button that counts down. The host wires the
 * button through bindGetCode, calls timeChangeStart after sending, and reads the typed code with
 * getCode. The countdown disables the button and shows the remaining seconds. When it reaches
 * zero, it re-enables the button with resend text. The Fragment and Activity overloads differ only
 * in whose lifecycle ends the subscription.
 */
package com.pelralix.sleeper.qichezhuanye.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.qichezhuanye.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class EditGetCodeLinear @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {
    /**
     * Countdown length in seconds; the display starts at this value and ends at 0.
     */
    val countTime = 60

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_get_code, this, true)
    }

    interface OnBindCodeClickListener {
        fun onCodeClick()
    }

    fun getCode(): String = findViewById<EditText>(R.id.etCode).text.toString()

    /**
     * 绑定发送验证码点击
     */
    fun bindGetCode(listener: OnBindCodeClickListener) {
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            listener.onCodeClick()
        }
    }


    /**
     * 倒计时
     * Fragment
     */
    fun timeChangeStart(life: BaseFragment) {
        // interval emits 0, 1, 2... starting immediately, and map turns these into 60, 59, ... 0.
        // take(countTime + 1) stops after 0, giving 61 ticks. Both scheduler calls keep the view
        // updates on the main thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { countTime - it }
                .compose(life.bindToLifecycle())
                .take(countTime + 1L)
                .doOnSubscribe {
                    // Disabling the button here stops clicks from starting a second, overlapping
                    // countdown while this one runs.
                    findViewById<TextView>(R.id.tvGetCode).isEnabled = false
                }
                .subscribe { l ->
                    findViewById<TextView>(R.id.tvGetCode).text = "$l" + "秒"
                    // On the final tick, the resend text replaces "0秒".
                    if (l == 0L) {
                        findViewById<TextView>(R.id.tvGetCode).isEnabled = true
                        findViewById<TextView>(R.id.tvGetCode).text = "点击重发"
                    }
                }
    }

    /**
     * 倒计时
     * Activity
     */
    fun timeChangeStart(life: BaseActivity) {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { countTime - it }
                .compose(life.bindToLifecycle())
                .take(countTime + 1L)
                .doOnSubscribe {
                    findViewById<TextView>(R.id.tvGetCode).isEnabled = false
                }
                .subscribe { l ->
                    findViewById<TextView>(R.id.tvGetCode).text = "$l" + "秒"
                    if (l == 0L) {
                        findViewById<TextView>(R.id.tvGetCode).isEnabled = true
                        findViewById<TextView>(R.id.tvGetCode).text = "点击重发"
                    }
                }
    }
}
