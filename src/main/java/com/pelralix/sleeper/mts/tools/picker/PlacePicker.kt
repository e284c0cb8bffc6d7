/*
 * Reads the region tree once and flattens it into the three parallel lists the options picker
 * needs, then builds the picker on the first show and reuses it after that. cities[i] holds
 * province i's cities and areas[i][j] that city's districts, so the three wheel indices address
 * all three lists. Missing children become empty lists, so a province with no cities still keeps
 * its slot and the indices stay aligned.
 */
package com.pelralix.sleeper.mts.tools.picker

import android.app.Activity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.PlaceEntity

/**
 * Three linked wheels (province, city, district) read from res/raw/region.json. The listener gets
 * the chosen names (PlaceEntity.value); a level without entries gives "".
 */
class PlacePicker(private val activity: Activity, private val listener: ChangePlaceListener) {

    interface ChangePlaceListener {
        fun onChange(province: String, city: String, area: String)
    }

    private var provinces: List<PlaceEntity> = emptyList()
    private val cities = ArrayList<List<PlaceEntity>>()
    private val areas = ArrayList<List<List<PlaceEntity>>>()
    private var picker: OptionsPickerView<PlaceEntity>? = null

    private fun load() {
        // The lists stay in memory after the first read, but a file that yields no provinces is
        // read again on the next show.
        if (provinces.isNotEmpty()) return
        val json = activity.resources.openRawResource(R.raw.region).bufferedReader(Charsets.UTF_8).use { it.readText() }
        // A JSON null parses to null, which is kept as an empty list so the show below returns
        // quietly.
        provinces = Gson().fromJson<List<PlaceEntity>>(json, object : TypeToken<List<PlaceEntity>>() {}.type) ?: emptyList()
        for (province in provinces) {
            val list = province.children ?: emptyList()
            cities.add(list)
            areas.add(list.map { it.children ?: emptyList() })
        }
    }

    fun showPickerView() {
        if (activity.isFinishing) return
        load()
        if (provinces.isEmpty()) return
        // getOrNull guards each level, so indices past a short or empty level give "" instead of
        // throwing.
        val view = picker ?: OptionsPickerBuilder(activity) { o1, o2, o3, _ ->
            listener.onChange(
                provinces.getOrNull(o1)?.value ?: "",
                cities.getOrNull(o1)?.getOrNull(o2)?.value ?: "",
                areas.getOrNull(o1)?.getOrNull(o2)?.getOrNull(o3)?.value ?: ""
            )
        }.setTitleText("选择地区").build<PlaceEntity>().also {
            // Setting the data only when the picker is built keeps the wheels' positions between
            // shows.
            it.setPicker(provinces, cities, areas)
            picker = it
        }
        view.show()
    }
}
