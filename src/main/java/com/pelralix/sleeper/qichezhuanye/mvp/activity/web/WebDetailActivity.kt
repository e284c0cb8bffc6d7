/*
 * Shows a news article in a WebView and wires the comment, share and advert views around it. The
 * presenter loads the article by the intent's "id", and newsDetailsSuccess builds an HTML page
 * from the result. Title, author, date and description are HTML-escaped, while the article body is
 * appended as it arrives. A JavaScript interface named "jsClick" lets the author link in the page
 * call back into JsClick. The same id is passed on to the comment list screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.web

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.TextUtils
import cn.sharesdk.onekeyshare.OnekeyShare
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.WebEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebDetailView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.WebDetailPresenter
import com.pelralix.sleeper.qichezhuanye.util.JsClick
import kotlinx.android.synthetic.main.activity_web_detail.*
import kotlin.properties.Delegates

class WebDetailActivity : BaseActivity(), IWebDetailView {
    var presenter: WebDetailPresenter by Delegates.notNull()

    override fun initView() {
        titleView.initTitle("新闻详情", this)
    }

    override fun initBundleData() {
        presenter = WebDetailPresenter(this, this)
        presenter.newsDetails(intent.getIntExtra("id", 0))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun newsDetailsSuccess(result: WebEntity) {
        val post = result.news
        // The inline CSS caps every element at 100% width and sets a large font and line height,
        // so images and text fit the phone screen.
        val sb = StringBuilder("<html><head><style> div{font-size: 18px !important; line-height: 1.8; padding-bottom: 20px;} p{font-size: 18px !important; line-height: 1.8; padding-bottom: 20px;} img{max-width: 100% !important} *{max-width: 100% !important}</style></head><body>")
        sb.append("<h3 class=\"text-dark mb-3\" style=\"text-align: center\">").append(htmlText(post?.title)).append("</h3>")
        // The author link calls jsClick.userClick(), which resolves to the object registered under
        // that name below. The date keeps only the part before the first space.
        sb.append("<div class=\"up-time\"><b style=\"font-size: 16px;color: #007bff\"><a onclick='jsClick.userClick()'>作者：").append(htmlText(post?.uname)).append("</a></b>  ").append(htmlText(post?.updated?.split(" ")?.get(0)))
        val head = post?.userHead ?: ""
        // Only the exact string "1" marks the article as original and adds the badge.
        if ("1" == (post?.isOriginal ?: "")) {
            sb.append("</br><span class=\"p-1 border ml-2\" style=\"border: solid 1px #9a9a9a;\">原创</span>")
        }
        sb.append("</div>")
        if ((post?.describe ?: "").isNotBlank()) {
            sb.append("<div class=\"p-2 border\" style=\"background: #f5f5f5;font-size: 12px;margin-bottom: 16px; padding: 8px; margin-top: 8px;\">").append(htmlText(post?.describe)).append("</div>")
        }
        webView.loadDataWithBaseURL(null, sb.append(post?.content).append("</body></html>").toString(), "text/html", "UTF-8", null)//支持网页图片自适应手机屏幕
        webView.settings.javaScriptEnabled = true
        // The object is exposed to page scripts as "jsClick", which must match the name used in
        // the onclick of the author link. A missing aid falls back to "1".
        webView.addJavascriptInterface(JsClick(post?.aid?:"1", post?.uname?:"", head, this), "jsClick")
        // The comment count comes from the article's num field, and 0 is shown when it is absent.
        tvNewComment.text = SpannableString("评论(${post?.num?:"0"})")
        llComment.setOnClickListener {
            // The comment screen gets the same id that was used to load this article.
            goActivity(WebCommentActivity::class.java, mapOf("id" to intent.getIntExtra("id", 0)))
        }
        llShare.setOnClickListener {
            //app集成分享功能
            val oks = OnekeyShare()
            //关闭sso授权
            oks.disableSSOWhenAuthorize()

            // title标题
            oks.setTitle(post?.title.toString())
            // titleUrl是标题的网络链接
            oks.setTitleUrl("https://www.autonews.example///?id=${post?.id}")
            // text是分享文本
            oks.setText(post?.describe.toString())
            // imageUrl网络图片url
            oks.setImageUrl("http://image.autonews.example/images/a9a054db-61ec-4506-b36c-14e51f0e94e5.png")
            //网站的网址
            oks.setUrl("https://www.autonews.example/news_detail.html?id=${post?.id}")

            // 启动分享GUI
            oks.show(mContext)
        }
        tvReadNum.text = post?.readNumber ?: "0"
        val poster = result.poster
        // The first poster fills the top advert and the second fills the bottom one. Any further
        // posters are not shown.
        val count = poster?.size ?: 0
        if (count > 0) {
            topAd.setAdImgSrc(poster?.get(0)?.img)
        }
        if (count > 1) {
            bottomAd.setAdImgSrc(poster?.get(1)?.img)
        }
    }

    private fun htmlText(text: String?): String {
        // Escapes HTML special characters so that title, author and description text cannot add
        // markup to the built page.
        return TextUtils.htmlEncode(text.toString())
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_web_detail
    }
}
