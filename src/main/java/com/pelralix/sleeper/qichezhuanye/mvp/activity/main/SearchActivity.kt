/*
 * Searches complaints: pressing enter with non-blank text records the text in a recent-first
 * history, swaps the history list for the results list and asks SearchPresenter to search, which
 * answers through search(). historyAdapter.data holds the history: it is loaded from prefs in
 * initView, copied into the field's autocomplete dropdown by updateHistory, and saved back as a
 * set in onDestroy. Tapping a history entry fills the field and goes through the same onKey path.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.main

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.ComplaintAdapter
import com.pelralix.sleeper.qichezhuanye.adapter.HistoryAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ISearchView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.SearchPresenter
import com.pelralix.sleeper.qichezhuanye.util.DrawableUtil
import kotlinx.android.synthetic.main.activity_search.*
import kotlin.properties.Delegates

class SearchActivity : BaseActivity(), View.OnKeyListener, DrawableUtil.OnDrawableListener, View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener, ISearchView {
    /**
     * These notNull delegates throw if they are read before initView or initBundleData assigns
     * them.
     */
    var manager: InputMethodManager by Delegates.notNull()
    var historyAdapter: HistoryAdapter by Delegates.notNull()
    var complaintAdapter: ComplaintAdapter by Delegates.notNull()
    var presenter: SearchPresenter by Delegates.notNull()
    var hisAdapter: ArrayAdapter<String>? = null
    var searchInput = ""
    /**
     * History length cap used in onKey.
     */
    var maxHistory = 10

    override fun getContentViewId(): Int = R.layout.activity_search

    override fun initView() {//控件事件初始化
        manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val drawable = resources.getDrawable(R.mipmap.close_seo)
        drawable.apply {
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set here;
            // a 12 dp square is converted to pixels.
            setBounds(
                0,
                0,
                DensityUtil.dip2px(App.appInstance, 12f),
                DensityUtil.dip2px(App.appInstance, 12f)
            )
        }
        edSeo.setCompoundDrawables(null, null, drawable, null)
        edSeo.setOnKeyListener(this)
        DrawableUtil(edSeo, this)
        historyAdapter = HistoryAdapter(mContext)
        historyAdapter.bindToRecyclerView(rcHistory)
        rcHistory.layoutManager = LinearLayoutManager(mContext)
        historyAdapter.addData(SharePreferencesUtil.history.toList())
        historyAdapter.onItemClickListener = this
        ivBack.setOnClickListener(this)
        // Must run after addData so the dropdown copy holds the loaded history.
        initHistory()
        complaintAdapter = ComplaintAdapter(this)
        complaintAdapter.bindToRecyclerView(rcComplaint)
        rcComplaint.layoutManager = LinearLayoutManager(mContext)
    }

    override fun initBundleData() {//初始化Bundle数据
        presenter = SearchPresenter(this, this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        edSeo.text = SpannableStringBuilder(historyAdapter.data[position])
        // onKey checks only the keyCode argument and the event action, so passing KEYCODE_ENTER
        // with this ACTION_DOWN event runs the search.
        val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
        onKey(edSeo, KeyEvent.KEYCODE_ENTER, event)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event?.action == KeyEvent.ACTION_DOWN) {
                // Blank or empty input is ignored and nothing is recorded.
                if (edSeo.text != null && edSeo.text.isNotBlank()) {
                    searchInput = edSeo.text.toString()
                    // 重复的搜索记录移到最前
                    historyAdapter.data.remove(edSeo.text.toString())

                    historyAdapter.data.add(0, edSeo.text.toString())
                    // An 11th entry drops the oldest, the last one, keeping 10.
                    if (historyAdapter.data.size > maxHistory) historyAdapter.data.removeAt(
                        historyAdapter.data.lastIndex
                    )
                    updateHistory()
                    rcHistory.visibility = View.GONE
                    rcComplaint.visibility = View.VISIBLE
                    presenter.search(searchInput)
                    edSeo.clearFocus()
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(edSeo.applicationWindowToken, 0)
                    }
                }
            }
        }
        // Returning false lets the field handle the key as usual.
        return false
    }

    override fun onRight(v: View?, right: Drawable?) {
        // Clears the field when its right-hand icon is tapped.
        edSeo.text = SpannableStringBuilder("")
    }

    private fun initHistory() {
        // The dropdown gets its own copy: updateHistory clears it and refills it from the history.
        hisAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_dropdown_item_1line,
            ArrayList(historyAdapter.data)
        )
        edSeo.setAdapter(hisAdapter)
        edSeo.threshold = 1
    }

    private fun updateHistory() {
        // Refills the dropdown's own list from historyAdapter.data, because the two lists are
        // separate.
        hisAdapter?.clear()
        hisAdapter?.addAll(historyAdapter.data)
        hisAdapter?.notifyDataSetChanged()
    }

    override fun onLeft(v: View?, left: Drawable?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Kotlin's toSet keeps the list order, and duplicates are already removed in onKey.
        SharePreferencesUtil.history = historyAdapter.data.toSet()
    }

    override fun search(result: List<ComplaintEntity>) {
        // Replaces any earlier results with the new list.
        complaintAdapter.setNewData(result)
    }
}
