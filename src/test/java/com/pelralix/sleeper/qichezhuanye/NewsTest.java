/*
 * These tests exercise the news tab, article pages, an author's page and the in-app web pages
 * under Robolectric against the test server. The helpers enter, line, page and newsTab are static
 * and take the test as an argument, so they can run without a NewsTest instance. page clicks a tab
 * of a WebChildFragment pager and waits for its first load; newsTab selects the bottom item and
 * hands its WebFragment's view to page. footer and footerView scroll a list to its end, which asks
 * for the next page, and take the footer as the only TextView child. Articles are checked through
 * the HTML given to the WebView and through the intents the screens start.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter;
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserSetActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebUserActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.WebFragment;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.web.WebChildFragment;
import com.pelralix.sleeper.qichezhuanye.util.JsClick;
import com.pelralix.sleeper.qichezhuanye.util.WelcomeDialog;

import backend.Server;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The news tab, articles, authors' pages and the in-app web pages. */
public class NewsTest extends AppTestBase {

    /** Types the text and presses Enter in the field, as the soft keyboard does. */
    static void enter(View field, String text) {
        ((EditText) field).setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * replies must be a ViewGroup whose children are TextViews; a child of another type throws
     * ClassCastException.
     */
    static String line(View replies, int index) {
        return ((TextView) ((ViewGroup) replies).getChildAt(index)).getText().toString();
    }

    /** Selects the tab and returns its page once its first page of news is shown. */
    static WebChildFragment page(AppTestBase test, View pages, int index) {
        ((TabLayout) pages.findViewById(R.id.webTab)).getTabAt(index).view.performClick();
        ViewPager pager = pages.findViewById(R.id.viewPager);
        // The project's MViewPageAdapter hands back the fragment for that tab index.
        WebChildFragment page = (WebChildFragment) ((MViewPageAdapter) pager.getAdapter()).getItem(index);
        test.waitFor("news of tab " + index, () -> page.getAdapter().getData().size() > 0);
        return page;
    }

    /** Opens main's news tab and returns its first page once loaded. */
    static WebChildFragment newsTab(AppTestBase test, MainActivity main) {
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_web);
        test.idle();
        // Takes the first WebFragment among the attached fragments; with none the method throws.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment) return page(test, ((WebFragment) f).getView(), 0);
        }
        throw new AssertionError("no news tab");
    }

    private WebDetailActivity firstArticle() {
        WebChildFragment news = newsTab(this, startApp());
        click(row(news.getView().findViewById(R.id.rcWeb), 0));
        WebDetailActivity detail = next(WebDetailActivity.class);
        // The article arrives asynchronously, so this waits until the WebView has been given HTML
        // through loadDataWithBaseURL.
        waitFor("article", () -> shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    /** Scrolls to the end of the list (which asks for the next page) and returns the footer's text. */
    private static String footer(RecyclerView list) {
        TextView footer = footerView(list);
        return footer == null ? null : footer.getText().toString();
    }

    private static TextView footerView(RecyclerView list) {
        // Scrolling to the last position binds the load-more footer, which requests the next page;
        // idle then lays out the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are expected not to be TextViews themselves, or one would be taken for the footer.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) return (TextView) list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void newsTabListsEachTypePagesAndOpensArticle() {
        WebChildFragment type1 = newsTab(this, startApp());
        RecyclerView list = type1.getView().findViewById(R.id.rcWeb);
        assertEquals(10, type1.getAdapter().getData().size());
        assertEquals("五月汽车质量投诉分析报告", text(row(list, 0), R.id.tvTitle));
        // Called for its side effect, scrolling to the end to load page 2.
        footer(list);
        // Page 2 of type 1 holds one article.
        waitFor("page 2", () -> type1.getAdapter().getData().size() == 11);
        assertEquals("冬季用车常见故障盘点", type1.getAdapter().getData().get(10).getTitle());

        // The tabs live in the parent fragment's view, which page() searches for webTab.
        View tabs = type1.getParentFragment().getView();
        String[] first = {"传统燃油车保养周期指南", "新能源车电池衰减投诉分析"};
        for (int i = 1; i < 3; i++) {
            WebChildFragment page = page(this, tabs, i);
            assertEquals(3, page.getAdapter().getData().size());
            list = page.getView().findViewById(R.id.rcWeb);
            assertEquals(first[i - 1], text(row(list, 0), R.id.tvTitle));
        }
        // list now refers to the third tab's list, left over from the loop.
        click(row(list, 1));
        assertEquals(16, next(WebDetailActivity.class).getIntent().getIntExtra("id", 0));
    }

    @Test
    public void aFailedPageIsRetriedAndTheLastPageStopsLoadMore() throws Exception {
        WebChildFragment type1 = newsTab(this, startApp());
        RecyclerView list = type1.getView().findViewById(R.id.rcWeb);
        waitFor("page 1", () -> type1.getAdapter().getData().size() == 10);
        // A next page that fails (the server is down) keeps load-more: the footer offers a retry.
        int port = server.port();
        server.stop();
        waitFor("the failure", () -> "加载失败，点击重试".equals(footer(list)));
        server = Server.start(port);
        // Clicking the footer retries the failed page.
        click(footerView(list));
        waitFor("page 2", () -> type1.getAdapter().getData().size() == 11);
        // The last page ends the list: the footer says so and no further page is asked for.
        waitFor("the end", () -> "没有更多了".equals(footer(list)));
        // Polls the clock for 300 ms, giving any extra page request time to arrive before the
        // footer and page count are checked.
        long until = System.currentTimeMillis() + 300;
        waitFor("a while", () -> System.currentTimeMillis() > until);
        assertEquals("没有更多了", footer(list));
        // 11 articles plus the footer.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(2, type1.getPage());
    }

    @Test
    public void articleShowsPageAdsCommentsAndShares() {
        WebDetailActivity detail = firstArticle();
        WebView web = detail.findViewById(R.id.webView);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(">五月汽车质量投诉分析报告</h3>"));
        // The author link calls userClick on the jsClick bridge, which needs the JavaScript
        // setting checked below.
        assertTrue(html.contains("onclick='jsClick.userClick()'>作者：编辑小航</a>"));
        assertTrue(html.contains("原创") && html.contains("变速箱与车机问题占比上升"));
        assertTrue(html.contains("<p>五月平台共受理投诉较上月增长一成"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("评论(2)", text(detail, R.id.tvNewComment));
        assertEquals("321", text(detail, R.id.tvReadNum));

        // Each ad block starts visible and its close button hides it.
        for (int ad : new int[]{R.id.topAd, R.id.bottomAd}) {
            View layout = detail.findViewById(ad);
            assertEquals(View.VISIBLE, layout.getVisibility());
            click(layout.findViewById(R.id.ivAdClose));
            assertEquals(View.GONE, layout.getVisibility());
        }

        click(detail.findViewById(R.id.llComment));
        // The comment screen gets the first article's id, 1.
        assertEquals(1, next(WebCommentActivity.class).getIntent().getIntExtra("id", 0));

        click(detail.findViewById(R.id.llShare));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its text carries the article's
        // news_detail.html link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("五月汽车质量投诉分析报告", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("news_detail.html?id=1"));
    }

    @Test
    public void authorLinkListsTheAuthorsArticles() {
        WebDetailActivity detail = firstArticle();
        // The page's author link calls the bridge object the screen registered.
        ((JsClick) shadowOf((WebView) detail.findViewById(R.id.webView)).getJavascriptInterface("jsClick")).userClick();
        WebUserActivity author = next(WebUserActivity.class);
        assertEquals("编辑小航", text(author, R.id.tvUname));
        assertEquals("ta的文章", text(author, R.id.tvTitle));

        // The decor view is the root, so page() finds webTab anywhere in the author screen.
        View pages = author.getWindow().getDecorView();
        int[] sizes = {7, 1, 2};
        for (int i = 0; i < 3; i++) {
            List<NewEntity> news = page(this, pages, i).getAdapter().getData();
            assertEquals(sizes[i], news.size());
            // Every article on every tab has the same aid, that of the author opened.
            for (NewEntity n : news) assertEquals("8", n.getAid());
        }
        // Tab 2 is selected again, and its second row opens article 16.
        WebChildFragment type3 = page(this, pages, 2);
        click(row(type3.getView().findViewById(R.id.rcWeb), 1));
        assertEquals(16, next(WebDetailActivity.class).getIntent().getIntExtra("id", 0));
    }

    private void assertPage(String title, String url) {
        // Takes the next WebActivity started and checks its title and the URL its WebView last
        // loaded.
        WebActivity page = next(WebActivity.class);
        assertEquals(title, text(page, R.id.tvTitle));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void inAppPagesOpenWithTitleAndUrl() {
        launch();
        Dialog welcome = ShadowDialog.getLatestDialog();
        TextView agreement = welcome.findViewById(R.id.agreement_tv);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertPage("汽车质量用户隐私保护协议", WelcomeDialog.YSXY_URL);
        // btn_ok closes the welcome dialog and starts MainActivity.
        click(welcome.findViewById(R.id.btn_ok));
        MainActivity main = next(MainActivity.class);

        // The valuation entry and the banner's outside link are open: MainActivity.time_key has passed.
        View assess = main.findViewById(R.id.tvAssess);
        assertEquals(View.VISIBLE, assess.getVisibility());
        click(assess);
        assertPage("快速估值", "https://www.che300.com/pinggu?rt=1560494716095");
        ViewGroup banner = main.findViewById(R.id.banner);
        // The banner's first child is its ViewPager; there must be more than one slide before they
        // are clicked.
        ViewPager slides = (ViewPager) banner.getChildAt(0);
        waitFor("banner", () -> slides.getChildCount() > 1);
        // Every slide is clicked; assertPage then takes the next WebActivity started, which must
        // be the outside link's page.
        for (int i = 0; i < slides.getChildCount(); i++) slides.getChildAt(i).performClick();
        assertPage("车主公益活动", "http://example.com/");

        // Selecting My while logged out starts LoginActivity.
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_my);
        LoginActivity login = next(LoginActivity.class);
        click(login.findViewById(R.id.tvAgreement));
        assertPage("汽车质量用户隐私保护协议", WelcomeDialog.YSXY_URL);
        // image_xieyi is clicked before the login is sent.
        login.findViewById(R.id.image_xieyi).performClick();
        type(login, R.id.etPhone, "13800000000");
        type(login, R.id.etPassword, "123456");
        click(login.findViewById(R.id.tvLogin));
        waitFor("login", login::isFinishing);
        // After the login screen finishes, My is selected again so its settings icon can be
        // clicked.
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_my);
        idle();
        click(main.findViewById(R.id.ivSite));
        click(next(UserSetActivity.class).findViewById(R.id.ysxy));
        assertPage("汽车质量用户隐私保护协议", WelcomeDialog.YSXY_URL);
    }
}
