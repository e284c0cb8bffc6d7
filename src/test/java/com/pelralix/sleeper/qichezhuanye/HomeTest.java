/*
 * Drives the home screen through Robolectric: the reply ticker, the banner, complaints by status
 * tab, paging and refresh, search with its kept history, complaint detail, and the author-only
 * actions of adding progress and finishing. Helpers walk from MainActivity to the index fragment,
 * then to a status page fragment, then to its RecyclerView and the entity list behind the adapter.
 * Screen launches are read from the shadow application's queue of started intents, which
 * nextStarted pops one at a time, so an intent left unread is the one the next nextStarted call
 * sees. Every expected title, count and id depends on the data the test server answers with.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.paradoxie.autoscrolltextview.VerticalTextview;
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil;
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter;
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintAppendActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.ImagesActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.SearchActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.SimilarActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.IndexFragment;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.enitity.ThumbViewInfo;

import backend.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Home tab, search, complaint detail, adding progress and finishing a complaint. */
public class HomeTest extends AppTestBase {

    private static View home(MainActivity main) {
        // The index fragment is taken as the first fragment in the activity's fragment manager;
        // requireView throws if that fragment has no view yet.
        return ((IndexFragment) main.getSupportFragmentManager().getFragments().get(0)).requireView();
    }

    /** Selects status tab i of the home page and waits for its first rows. */
    private RecyclerView tab(MainActivity main, int i) {
        ViewPager pager = home(main).findViewById(R.id.viewPager);
        // Passing false switches pages without the smooth-scroll animation, and idle then runs the
        // pending main-thread work so the page fragment gets its view.
        pager.setCurrentItem(i, false);
        idle();
        // The page fragment comes from MViewPageAdapter at the same index as the selected page, so
        // index i and the list always belong to the same status.
        RecyclerView rc = ((MViewPageAdapter) pager.getAdapter()).getItem(i).requireView().findViewById(R.id.rcComplaint);
        // The wait needs both laid-out child views and non-empty adapter data, so callers can read
        // the list either as views or as entities.
        waitFor("tab " + i, () -> rc.getChildCount() > 0 && rows(rc).size() > 0);
        return rc;
    }

    /**
     * The cast is unchecked because the adapter's view-holder type is unknown here.
     */
    @SuppressWarnings("unchecked")
    private static List<ComplaintEntity> rows(RecyclerView rc) {
        // getData holds only the loaded entities and not the load-more footer; the paging test
        // relies on this, expecting 13 entities against an item count of 14.
        return ((BaseQuickAdapter<ComplaintEntity, ?>) rc.getAdapter()).getData();
    }

    private static String text(View footer) {
        // Casts the row view itself to TextView, so it suits only the load-more footer row and
        // throws ClassCastException for a complaint row.
        return ((TextView) footer).getText().toString();
    }

    /** Opens the detail of the row at position and waits for it to load. */
    private ComplainDetailActivity detail(RecyclerView rc, int position) {
        click(row(rc, position));
        // The detail activity is built from the intent that the row click queued.
        ComplainDetailActivity detail = next(ComplainDetailActivity.class);
        // A non-empty title is the sign that the detail request has answered.
        waitFor("detail", () -> !text(detail, R.id.tvTitleDetail).isEmpty());
        return detail;
    }

    private static Intent nextStarted() {
        // Returns null once the queue is empty, and the append test depends on that to prove no
        // picker was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void enter(View view) {
        // Only the key-down event is sent, so this works only for views that react to Enter on key
        // down.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Picks file in the picker the activity started, hands the result back and waits for the upload. */
    private void pick(Activity activity, File file, RecyclerView images) {
        // The count before the pick is recorded so the wait checks for exactly one more item, for
        // example going from 3 to 4.
        int before = images.getAdapter().getItemCount();
        pick(activity, file);
        waitFor("upload", () -> images.getAdapter().getItemCount() == before + 1);
    }

    @Test
    public void homeShowsBannerTickerAndComplaintsByStatus() {
        MainActivity main = startApp();
        View home = home(main);
        VerticalTextview ticker = home.findViewById(R.id.tvCommentList);
        // The ticker's current view is read as a TextView, and the wait lasts until the first
        // reply line is bound.
        waitFor("ticker", () -> ((TextView) ticker.getCurrentView()).getText().length() > 0);
        String line = ((TextView) ticker.getCurrentView()).getText().toString();
        // The line must start with the reply prefix, have text after those five characters, and
        // must not end in "null", which is what a missing field joined into the string would
        // produce.
        assertTrue(line, line.startsWith("网友回复：") && line.length() > 5 && !line.endsWith("null"));

        // Banner: a news link (its id followed by another parameter) opens the article, another link
        // the web page.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is its inner ViewPager, and exactly two page views are
        // expected.
        waitFor("banner", () -> banner.getAdapter() != null && banner.getChildCount() == 2);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            click(banner.getChildAt(i));
            Intent in = nextStarted();
            // Each entry is the started class's short name followed by either the title and url
            // extras, when a url is present, or the int id extra, which defaults to 0.
            opened.add(in.getComponent().getShortClassName() + " "
                    + (in.hasExtra("url") ? in.getStringExtra("title") + " " + in.getStringExtra("url") : in.getIntExtra("id", 0)));
        }
        assertTrue(opened.toString(), opened.contains(".mvp.activity.web.WebDetailActivity 1"));
        assertTrue(opened.toString(), opened.contains(".mvp.activity.main.WebActivity 车主公益活动 http://example.com/"));

        // Newest first across all states; a row shows what the adapter binds.
        RecyclerView latest = tab(main, 0);
        // The first page of the all-states tab holds ten complaints.
        assertEquals(10, rows(latest).size());
        View row = row(latest, 3);
        assertEquals("演示用户", text(row, R.id.tvNickName));
        assertEquals("2025-05-06", text(row, R.id.tvTime));
        assertEquals("投诉受理", text(row, R.id.tvType));
        assertEquals("新车发动机冷启动异响", text(row, R.id.textView));
        assertEquals("启航汽车", text(row, R.id.tvBusiness));
        assertEquals("评论(2)", text(row, R.id.tvComment));

        // Tapping the row body opens the detail screen and passes both the numeric id and the
        // complaint number.
        click(row.findViewById(R.id.ll));
        Intent in = nextStarted();
        assertEquals(ComplainDetailActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(1, in.getIntExtra("id", 0));
        assertEquals("TS202505060001", in.getStringExtra("number"));
        click(row.findViewById(R.id.llComment));
        in = nextStarted();
        assertEquals(ComplainCommentActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(1, in.getIntExtra("id", 0));
        click(row.findViewById(R.id.llSimilar));
        in = nextStarted();
        assertEquals(SimilarActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("启航汽车", in.getStringExtra("bname"));
        // Share starts a chooser, and the actual send intent sits inside it under EXTRA_INTENT.
        click(row.findViewById(R.id.llShare));
        in = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, in.getAction());
        Intent send = in.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新车发动机冷启动异响", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://complaint.autoportal.example/1.html"));

        // The finished tab lists only finished complaints.
        RecyclerView finished = tab(main, 4);
        // Index 4 is the finished tab: three seeded complaints, and each one has stated equal to
        // 4.
        assertEquals(3, rows(finished).size());
        for (ComplaintEntity c : rows(finished)) assertEquals(Integer.valueOf(4), c.getStated());
        assertEquals("已完成", text(row(finished, 0), R.id.tvType));
    }

    @Test
    public void loadMoreRetriesAFailedPageStopsAtTheLastAndRefreshStartsOver() throws Exception {
        MainActivity main = startApp();
        RecyclerView latest = tab(main, 0);
        // Bringing the tenth row into view reaches the end of the list, which triggers the
        // load-more request for page 2.
        row(latest, 9);
        // A next page that fails (the server is down) keeps load-more: the footer offers a retry.
        int port = server.port();
        server.stop();
        waitFor("the failure", () -> "加载失败，点击重试".equals(text(row(latest, 10))));
        server = Server.start(port);
        // Clicking the failure footer retries the same page.
        click(row(latest, 10));
        // Page 2 adds three complaints, giving 10 + 3 = 13.
        waitFor("page 2", () -> rows(latest).size() == 13);
        assertEquals("车机频繁死机黑屏", rows(latest).get(12).getTitle());
        // The last page ends the list: the footer says so and no further page is asked for.
        waitFor("the end", () -> "没有更多了".equals(text(row(latest, 13))));
        // The short sleep gives any further page request time to land, so the counts after it show
        // that none was made: 14 items, made of 13 entities and the footer.
        Thread.sleep(300);
        assertEquals("没有更多了", text(row(latest, 13)));
        assertEquals(14, latest.getAdapter().getItemCount());
        assertEquals(13, rows(latest).size());

        // The list sits directly inside the tab's SwipeRefreshLayout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) latest.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ((MViewPageAdapter) ((ViewPager) home(main).findViewById(R.id.viewPager))
                .getAdapter()).getItem(0)).onRefresh();
        // The page fragment itself is the refresh listener. Refresh is done once the list is back
        // to one page of ten and the spinner has stopped.
        waitFor("refreshed", () -> rows(latest).size() == 10 && !refresh.isRefreshing());
    }

    /** Opens the search screen from the home tab, keeping its controller to end it as Android would. */
    private ActivityController<SearchActivity> openSearch(MainActivity main) {
        // The click only queues an intent, and this launch is not driven by Robolectric.
        click(home(main).findViewById(R.id.tvSeo));
        // Building the activity from that intent and calling setup runs create, start and resume,
        // and keeping the controller lets the test pause, stop and destroy the screen later.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup();
        idle();
        return search;
    }

    @Test
    public void searchRunsOnEnterAndKeepsHistory() {
        MainActivity main = startApp();
        ActivityController<SearchActivity> controller = openSearch(main);
        SearchActivity search = controller.get();
        AutoCompleteTextView keyword = search.findViewById(R.id.edSeo);
        RecyclerView results = search.findViewById(R.id.rcComplaint);

        // A keyword of only spaces is neither searched, since the results stay GONE, nor added to
        // the history.
        keyword.setText("  ");
        enter(keyword);
        idle();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, search.<RecyclerView>findViewById(R.id.rcHistory).getAdapter().getItemCount());

        keyword.setText("刹车");
        enter(keyword);
        // Two complaints match the brake keyword.
        waitFor("results", () -> results.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("刹车踏板发软", rows(results).get(0).getTitle());

        keyword.setText("没有这种故障");
        enter(keyword);
        // A keyword with no matches only shows a toast, but it still enters the history, as the
        // count of two below shows.
        waitFor("empty result", () -> "暂无内容".equals(toast()));
        // Destroying the screen the way Android would is what the history has to survive.
        controller.pause().stop().destroy();

        // The history outlives the screen, feeds the autocomplete, and can be deleted or rerun.
        controller = openSearch(main);
        SearchActivity again = controller.get();
        RecyclerView history = again.findViewById(R.id.rcHistory);
        AutoCompleteTextView input = again.findViewById(R.id.edSeo);
        assertEquals(2, history.getAdapter().getItemCount());
        // The order of history rows is not fixed, so the brake entry's position is found first; if
        // child 0 holds it, brake is 0 and child 1 is deleted.
        int brake = text(history.getChildAt(0), R.id.tvHistory).equals("刹车") ? 0 : 1;
        click(history.getChildAt(1 - brake).findViewById(R.id.ivDelete));
        assertEquals(1, history.getAdapter().getItemCount());
        // Tapping the remaining entry fills the box and reruns that search.
        click(history.getChildAt(0));
        RecyclerView found = again.findViewById(R.id.rcComplaint);
        waitFor("rerun", () -> found.getAdapter().getItemCount() == 2);
        assertEquals("刹车", text(again, R.id.edSeo));
        // A one-character prefix must suggest only the one remaining keyword, which shows the
        // deleted one is also gone from the autocomplete.
        input.setText("刹");
        waitFor("suggestion", () -> input.getAdapter().getCount() == 1 && "刹车".equals(input.getAdapter().getItem(0)));
        controller.pause().stop().destroy();
        controller = openSearch(main);
        RecyclerView kept = controller.get().findViewById(R.id.rcHistory);
        assertEquals(1, kept.getAdapter().getItemCount());
        assertEquals("刹车", text(kept.getChildAt(0), R.id.tvHistory));

        // A search run before the dropdown has filtered keeps the history too.
        AutoCompleteTextView box = controller.get().findViewById(R.id.edSeo);
        // Passing false to setText skips the dropdown's filtering.
        box.setText("异响", false);
        enter(box);
        controller.pause().stop().destroy();
        // The stored history is read straight from SharePreferencesUtil and compared as a set, so
        // order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("异响", "刹车")), SharePreferencesUtil.INSTANCE.getHistory());
    }

    @Test
    public void detailShowsComplaintTimelineAndImagePreview() {
        MainActivity main = startApp();
        // Opens the tenth complaint of the first page.
        ComplainDetailActivity detail = detail(tab(main, 0), 9);
        assertEquals("投诉编号TS202502110003", text(detail.findViewById(R.id.titleView), R.id.tvTitle));
        assertEquals("刹车片三千公里异常磨损", text(detail, R.id.tvTitleDetail));
        // tvOther joins the company, the problem and the demand on three labelled lines.
        assertEquals("[投诉企业] 青禾汽车\n[投诉问题] 制动系统\n[投诉诉求] 维修、赔偿", text(detail, R.id.tvOther));

        RecyclerView timeline = detail.findViewById(R.id.recyclerview);
        assertEquals(2, timeline.getAdapter().getItemCount());
        View reply = timeline.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("青禾汽车", text(reply, R.id.tvType));
        // The first timeline entry is the company's reply, and it has no images.
        assertEquals(0, ((ViewGroup) reply.findViewById(R.id.ratioLayout)).getChildCount());
        View append = timeline.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("演示用户", text(append, R.id.tvType));
        assertEquals("已完成维修，等待确认效果。", text(append, R.id.tvMessage));
        ViewGroup images = append.findViewById(R.id.ratioLayout);
        // The appended entry carries one image, and tapping it opens the preview on that single
        // image.
        assertEquals(1, images.getChildCount());
        click(images.getChildAt(0));
        ImagesActivity preview = next(ImagesActivity.class);
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        ThumbViewInfo shown = preview.getIntent().<ThumbViewInfo>getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGES).get(0);
        // The preview URL is the server base URL followed by the stored file's path.
        assertEquals(server.url() + "files/seed/append-3.png", shown.getUrl());

        click(detail.findViewById(R.id.llShare));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text links to the detail page by the complaint id, which is 3.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("complaint_list_detail.html?id=3"));
        click(detail.findViewById(R.id.llSimilar));
        // Similar complaints are looked up by the company id, passed as bid.
        assertEquals(3, nextStarted().getIntExtra("bid", 0));
    }

    @Test
    public void authorAddsProgressWithAnImage() throws IOException {
        File file = picture("progress.png");
        MainActivity main = startLoggedIn("13800000000", "123456");
        // The logged-in account wrote the fourth complaint on the first page, and that complaint
        // is still open.
        ComplainDetailActivity detail = detail(tab(main, 0), 3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llAddComplain).getVisibility());
        click(detail.findViewById(R.id.tvAddComplain));
        ComplaintAppendActivity append = next(ComplaintAppendActivity.class);
        RecyclerView images = append.findViewById(R.id.rcUpImage);
        // The add button starts the picker, and pick then returns the file and waits for the
        // upload.
        click(append.findViewById(R.id.ivAdd));
        pick(append, file, images);
        type(append, R.id.edContent, "4S店已更换传感器");
        // The title bar's right-hand action submits the progress.
        click(append.findViewById(R.id.titleView).findViewById(R.id.tvRight));
        // The append screen finishing is the sign the submit succeeded.
        waitFor("appended", append::isFinishing);
        assertEquals("追加成功", toast());

        // The detail is reloaded by hand, and its timeline must then hold the new entry with its
        // one image.
        detail.onRefresh();
        RecyclerView timeline = detail.findViewById(R.id.recyclerview);
        waitFor("timeline", () -> timeline.getAdapter().getItemCount() == 1);
        View row = timeline.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("4S店已更换传感器", text(row, R.id.tvMessage));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.ratioLayout)).getChildCount());
    }

    @Test
    public void appendAllowsFourImagesAndNeedsText() throws IOException {
        File file = picture("progress.png");
        MainActivity main = startLoggedIn("13800000000", "123456");
        click(detail(tab(main, 0), 3).findViewById(R.id.tvAddComplain));
        ComplaintAppendActivity append = next(ComplaintAppendActivity.class);
        RecyclerView images = append.findViewById(R.id.rcUpImage);
        // Four picks fill the image limit, and each pick waits for its upload.
        for (int i = 0; i < 4; i++) {
            click(append.findViewById(R.id.ivAdd));
            pick(append, file, images);
        }
        while (nextStarted() != null) idle();
        click(append.findViewById(R.id.ivAdd));
        // A fifth tap only shows the limit toast and starts no picker.
        assertEquals("最多4张", toast());
        assertEquals(null, nextStarted());

        // Deleting one image frees a slot: 4 becomes 3, and the next pick brings it back to 4.
        click(images.getChildAt(0).findViewById(R.id.ivDelete));
        assertEquals(3, images.getAdapter().getItemCount());
        click(append.findViewById(R.id.ivAdd));
        pick(append, file, images);

        click(append.findViewById(R.id.titleView).findViewById(R.id.tvRight));
        // Submitting with no text is refused with a toast, and the screen stays open.
        assertEquals("内容必填", toast());
        assertFalse(append.isFinishing());
    }

    @Test
    public void authorFinishesComplaintAndItMovesToFinished() {
        MainActivity main = startLoggedIn("13800000000", "123456");
        // The second row is the user's own open complaint.
        ComplainDetailActivity detail = detail(tab(main, 0), 1);
        assertEquals("天窗雨天漏水", text(detail, R.id.tvTitleDetail));
        click(detail.findViewById(R.id.tvFinishComplain));
        // Finishing closes the detail screen.
        waitFor("finished", detail::isFinishing);
        assertEquals("操作成功！", toast());

        RecyclerView finished = tab(main, 4);
        assertEquals("天窗雨天漏水", rows(finished).get(0).getTitle());
        // The finished tab now lists 3 + 1 = 4 complaints, with this one first.
        assertEquals(4, rows(finished).size());
    }

    @Test
    public void onlyTheAuthorOfAnOpenComplaintSeesTheButtons() {
        MainActivity main = startLoggedIn("13800000000", "123456");
        RecyclerView latest = tab(main, 0);
        // Someone else's open complaint.
        ComplainDetailActivity other = detail(latest, 0);
        assertEquals("发动机烧机油", text(other, R.id.tvTitleDetail));
        assertEquals(View.GONE, other.findViewById(R.id.llAddComplain).getVisibility());
        // One's own, in progress and finished.
        assertEquals(View.VISIBLE, detail(latest, 3).findViewById(R.id.llAddComplain).getVisibility());
        // The user's own complaint on the finished tab also hides the bar, because the complaint
        // is no longer open.
        ComplainDetailActivity done = detail(tab(main, 4), 2);
        assertEquals("车机频繁死机黑屏", text(done, R.id.tvTitleDetail));
        assertEquals(View.GONE, done.findViewById(R.id.llAddComplain).getVisibility());
    }
}
