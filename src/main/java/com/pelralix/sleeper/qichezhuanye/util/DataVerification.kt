/*
 * Chains input checks for a form, stopping at the first failure and showing its message through
 * the supplied IBaseView. A caller creates a Builder, calls the checks in order, and then reads
 * verification. Each check runs only while verification is still true. On failure it shows a toast
 * and sets verification to false, so later checks are skipped and the user sees exactly one
 * message. Messages come either from string resources, looked up through getString, or from
 * literal text.
 */
package com.pelralix.sleeper.qichezhuanye.util

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.mts.utils.DataCheck
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import java.util.regex.Pattern

/**
 * 数据验证
 */
object DataVerification {

    /**
     * Looks up a string resource through the application instance's resources, so it needs no
     * Activity context.
     */
    fun getString(id: Int): String = App.getAppInstance().resources.getString(id)

    open class Builder(val iview: IBaseView) {
        // Renaming the property getter for the JVM avoids a signature clash with the explicit
        // getVerification() below, which returns the same flag.
        @get:JvmName("verification")
        var verification = true

        fun getVerification() = verification

        /**
         * 手机验证
         */
        fun phone(s: String?): Builder {
            if (verification) {
                // Null or empty input shows the empty message; non-empty text that
                // Utils.isMobileNO rejects shows the format message.
                if (!s.isNullOrEmpty()) {
                    if (!Utils.isMobileNO(s)) {
                        iview.showToast(getString(R.string.phone_error))
                        verification = false
                    }
                } else {
                    iview.showToast(getString(R.string.phone_empty))
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证码
         */
        fun code(s: String?): Builder {
            if (verification) {
                if (!s.isNullOrEmpty()) {
                    if (!Utils.isCodeNO(s)) {
                        iview.showToast(getString(R.string.verification_code_error))
                        verification = false
                    }
                } else {
                    iview.showToast(getString(R.string.verification_code_empty))
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证空
         */
        fun checkEmpty(s: String?, id: Int): Builder {
            if (verification) {
                // Only null or an empty string fails here; whitespace-only text such as "  "
                // passes, unlike checkBlank.
                if (s.isNullOrEmpty()) {
                    iview.showToast(getString(id))
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证空
         */
        fun checkBlank(s: String?, id: Int): Builder {
            if (verification) {
                if (s.isNullOrBlank()) {
                    iview.showToast(getString(id))
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证空
         */
        fun checkBlank(s: String?, string: String): Builder {
            if (verification) {
                if (s.isNullOrBlank()) {
                    iview.showToast(string)
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证null
         */
        fun checkNull(o: Any?, id: Int): Builder {
            if (verification) {
                if (o == null) {
                    iview.showToast(getString(id))
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证密码
         */
        fun password(password: String?): Builder {
            if (verification) {
                when {
                    // Blank input is caught first, so the !! in the next branch cannot meet null.
                    password.isNullOrBlank() -> {
                        iview.showToast("密码必填")
                        verification = false
                    }
                    // Any rejection by DataCheck.checkPassword shows the length message, whatever
                    // the reason.
                    !DataCheck.checkPassword(password!!) -> {
                        iview.showToast("密码不能小于6位")
                        verification = false
                    }
                }
            }
            return this
        }

        /**
         *  验证身份证是否正确
         */
        fun isIdNum(idCard: String?): Builder {
            if (verification) {
                when {
                    idCard.isNullOrBlank() -> {
                        iview.showToast("身份证必填")
                        verification = false
                    }
                    !DataCheck.isIDNumber(idCard!!) -> {
                        iview.showToast("身份证错误")
                        verification = false
                    }
                }
            }
            return this
        }

        /**
         *  验证车牌号是否正确
         */
        fun isCarNum(num: String?): Builder {
            if (verification) {
                when {
                    num.isNullOrBlank() -> {
                        iview.showToast("车牌号必填")
                        verification = false
                    }
                    !DataCheck.isCarNum(num!!) -> {
                        iview.showToast("车牌号错误")
                        verification = false
                    }
                }
            }
            return this
        }

        /**
         * 验证输入长度
         * input  输入的字符串
         * length 输入字符串的最短长度
         * message 信息
         */
        fun checkLength(input: String?, length: Int, message: String): Builder {
            if (verification) {
                // Elvis binds tighter than <, so null counts as length 0. With length 6, "abc"
                // gives 3 < 6 and fails, while null fails for any length above 0.
                if (input?.length ?: 0 < length) {
                    iview.showToast(message)
                    verification = false
                }
            }
            return this
        }

        /**
         * 验证数量
         */
        fun min(brandId: Int?, min: Int, message: String): Builder {
            if (verification) {
                // The bound is exclusive: with min 0, a value of 0 or null fails and 1 passes.
                if (brandId == null || brandId <= min) {
                    iview.showToast(message)
                    verification = false
                }
            }
            return this
        }

        /**
         * 车辆识别号
         * 验证输入框是否仅仅有数字跟大写字母组成
         * [\dA-Z]  完全包含0-9 跟大写字符A-Z
         */
        fun isCarNumber(vin: String): Builder {
            if (verification) {
                // Requires exactly 17 characters, each a digit or an uppercase A-Z. A 16-character
                // string fails, as does any string containing a lowercase letter, and so does an
                // empty string.
                if (!Pattern.compile("^[A-Z\\d]{17}$").matcher(vin).matches()) {
                    iview.showToast("车辆识别号错误")
                    verification = false
                }
            }
            return this
        }
    }
}
