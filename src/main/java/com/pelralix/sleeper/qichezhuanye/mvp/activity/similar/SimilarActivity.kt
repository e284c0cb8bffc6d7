/*
 * Shows one car brand's complaint overview: an icon and case count for each of eight fault
 * categories, a total, five tabbed complaint lists and a news entry. initView reads the brand id
 * and name from the intent, sets the icons and builds the tabs. initBundleData then creates the
 * presenter and requests data for that id, so bid must already be read by then. The presenter
 * returns its result through initDataSuccess, which fills the counts and news and stores collect,
 * the value that the title bar's right button uses to pick its target screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.similar

import android.text.SpannedString
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.entity.CarProblemEntity
import com.pelralix.sleeper.qichezhuanye.entity.CollectHomePageEntity
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ISimilarView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.SimilarPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_similar.*
import kotlin.properties.Delegates

class SimilarActivity : BaseActivity(), TitleView.TitleClickListener, ISimilarView {

    /**
     * Becomes 0 when the response has no value; onRightClick acts only on 1 or 2, so any other
     * value makes the button do nothing for a logged-in user.
     */
    var collect = 0
    private var bid = 0

    /**
     * Holds the category labels in the same order as resImages in initView, so an icon lands on a
     * label by index.
     */
    var tvImages by Delegates.notNull<ArrayList<TextView>>()
    var tvNumImages by Delegates.notNull<ArrayList<TextView>>()

    /**
     * Tab titles are matched to the fragments in initView by position, so both lists must keep the
     * same order.
     */
    private val tabArray = arrayListOf(
        "最新投诉",
        "投诉受理",
        "企业处理",
        "结果审核",
        "已完成"
    )

    var presenter by Delegates.notNull<SimilarPresenter>()

    override fun getContentViewId(): Int {
        return R.layout.activity_similar
    }

    override fun initView() {
        titleView.initTitle("", this)
        titleView.setRightText("车型投诉召集人", this)
        tvRight.setTextColor(resources.getColor(R.color.red_light))
        tvRight.setTextSize(15f)
        // Paired with tvImages by index in the loop below; for example, index 2 puts the clutch
        // icon on tvClutch.
        val resImages = arrayListOf(
            R.mipmap.engine,
            R.mipmap.gearbox,
            R.mipmap.clutch,
            R.mipmap.steering_system,
            R.mipmap.braking_system,
            R.mipmap.tire,
            R.mipmap.suspension_system,
            R.mipmap.attachment_appliance
        )
        tvImages = arrayListOf(
            tvEngine,
            tvGearbox,
            tvClutch,
            tvSteeringSystem,
            tvBrakingSystem,
            tvTire,
            tvSuspensionSystem,
            tvAttachmentAppliance
        )
        tvNumImages = arrayListOf(
            tvEngineNum,
            tvGearboxNum,
            tvClutchNum,
            tvSteeringSystemNum,
            tvBrakingSystemNum,
            tvTireNum,
            tvSuspensionSystemNum,
            tvAttachmentApplianceNum
        )
        resImages.forEachIndexed { index, res ->
            val drawable = resources.getDrawable(res)
            // setCompoundDrawables draws a drawable at the bounds it already has, so without this
            // the icon would not be sized; 40 dp is converted to pixels.
            drawable.setBounds(
                0,
                0,
                DensityUtil.dip2px(App.getAppInstance(), 40F),
                DensityUtil.dip2px(App.getAppInstance(), 40F)
            )
            tvImages[index].setCompoundDrawables(null, drawable, null, null)
        }

        // A missing extra gives brand id 0 and an empty name; initDataSuccess later replaces the
        // name with carBrand.
        bid = intent.getIntExtra("bid", 0)
        tvBrand.text = intent.getStringExtra("bname") ?: ""

        // The first argument is the status filter: empty for the first tab, then "1" to "4" for
        // the later tabs; the brand id is passed as a string.
        val list = arrayListOf<Fragment>(
            ComplaintFragment.newInstance("", bid.toString()),
            ComplaintFragment.newInstance("1", bid.toString()),
            ComplaintFragment.newInstance("2", bid.toString()),
            ComplaintFragment.newInstance("3", bid.toString()),
            ComplaintFragment.newInstance("4", bid.toString())
        )
        similarPager.adapter =
            MViewPageAdapter(supportFragmentManager, list, tabArray)

        // With five pages, a limit of at least four keeps every page loaded, so switching tabs
        // does not rebuild the lists.
        similarPager.offscreenPageLimit = 5
        similarTab.setupWithViewPager(similarPager)

    }

    override fun initBundleData() {
        presenter = SimilarPresenter(this, this)
        presenter.initData(bid)
    }

    override fun onRightClick() {
        // A blank uid means no logged-in user, who is sent to login instead of either apply
        // screen.
        if (SharePreferencesUtil.getUid().isBlank()) {
            goActivity(LoginActivity::class.java)
            return
        }
        if (collect == 2) {
            goActivity(ApplySimilarShowActivity::class.java, mapOf("bid" to bid))
        } else if (collect == 1) {
            goActivity(ApplySimilarActivity::class.java, mapOf("bid" to bid))
        }
    }

    override fun initDataSuccess(result: CollectHomePageEntity) {
        collect = result.collect ?: 0
        tvBrand.text = result.carBrand

        // A null list leaves the category labels unchanged and the total shows 0 cases.
        val carProblem = result.carProblem ?: arrayListOf()
        var count = 0

        // Every item adds to the total, even one whose name matches no case below; for example,
        // nums 3 and 5 give a total of 8.
        for (item: CarProblemEntity in carProblem) {
            count += item.num ?: 0
            when (item.name) {
                "制动系统" -> {
                    tvBrakingSystemNum.text = "${item.num}例"
                }
                "发动机" -> {
                    tvEngineNum.text = "${item.num}例"
                }
                "变速箱" -> {
                    tvGearboxNum.text = "${item.num}例"
                }
                "离合器" -> {
                    tvClutchNum.text = "${item.num}例"
                }
                "悬挂系统" -> {
                    tvSuspensionSystemNum.text = "${item.num}例"
                }
                "轮胎" -> {
                    tvTireNum.text = "${item.num}例"
                }
                "转向系统" -> {
                    tvSteeringSystemNum.text = "${item.num}例"
                }
                "附件和电器" -> {
                    tvAttachmentApplianceNum.text = "${item.num}例"
                }
            }
        }
        tvFaultNum.text = SpannedString("共${count}例")
        // All items write to the same views and listener, so only the last item stays visible; an
        // empty list leaves llNew hidden or shown as it already was.
        for (item: NewEntity in result.news ?: arrayListOf()) {
            llNew.visibility = View.VISIBLE
            GlideUtil.ImageLoad(mContext, item.img, ivNew)
            tvNewTitle.text = item.title
            tvNewMessage.text = item.describe
            // only the date part of the creation time is shown
            tvNewTime.text = item.created?.split(" ")?.get(0)
            llNew.setOnClickListener {
                // A null id is passed as 0.
                goActivity(WebDetailActivity::class.java, mapOf("id" to (item.id ?: 0)))
            }
        }
    }
}
