package com.pelralix.sleeper.mts.tools.picker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import java.util.Calendar
import java.util.Date

/**
 * Bottom-sheet style pickers for the complaint form: a plain list, numeric ranges and a date.
 * Nothing is shown once the activity is finishing.
 */
class PickerUtil(private val activity: Activity) {

    /**
     * One wheel with the given texts. The callback gets (chosen index, 0, chosen text); a null or
     * empty list only shows a toast.
     */
    fun listPickerView(context: Context, title: String, list: List<String>?, callback: (Int, Int, String) -> Unit) {
        // A dialog shown on a finishing activity cannot attach its window.
        if (activity.isFinishing) return
        if (list.isNullOrEmpty()) {
            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show()
            return
        }
        // list is non-empty here, and o1 indexes it directly.
        val picker = OptionsPickerBuilder(context) { o1, o2, _, _ -> callback(o1, o2, list[o1]) }
            .setTitleText(title)
            .build<String>()
        picker.setPicker(list)
        picker.show()
    }

    /**
     * Ranges from start to end in steps, e.g. start 1, end 1000, step 5 and unit "万元" gives
     * "1-6万元", "6-11万元", ... "996-1000万元". The callback gets (low, high, text shown).
     */
    fun sectionPickerView(context: Context, title: String, unit: String, start: Int, end: Int, step: Int,
                          callback: (Int, Int, String) -> Unit) {
        // Invalid input shows nothing and never calls back. step > 0 is what makes the loop end.
        if (activity.isFinishing || step <= 0 || start >= end) return
        val bounds = ArrayList<Pair<Int, Int>>()
        var low = start
        while (low < end) {
            // Each high is the next low, so neighbouring ranges share a bound. Only the last range
            // may be shorter than step.
            val high = minOf(low + step, end)
            bounds.add(low to high)
            low = high
        }
        val texts = bounds.map { "${it.first}-${it.second}$unit" }
        // bounds and texts are built from the same list, so one index fits both.
        val picker = OptionsPickerBuilder(context) { o1, _, _, _ -> callback(bounds[o1].first, bounds[o1].second, texts[o1]) }
            .setTitleText(title)
            .build<String>()
        picker.setPicker(texts)
        picker.show()
    }

    /**
     * The system date dialog limited to start..end, opening on end. The callback gets the chosen
     * day at midnight, local time.
     */
    fun datePicker(context: Context, title: String, start: Date, end: Date, callback: (Date) -> Unit) {
        if (activity.isFinishing) return
        // Opening on end keeps the first shown date inside the allowed range.
        val initial = Calendar.getInstance().apply { time = end }
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            callback(Calendar.getInstance().apply {
                // clear() drops the current time of day. month is 0-based in both the dialog and
                // Calendar.
                clear()
                set(year, month, day)
            }.time)
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
        dialog.setTitle(title)
        dialog.datePicker.maxDate = end.time
        dialog.datePicker.minDate = start.time
        dialog.show()
    }
}
