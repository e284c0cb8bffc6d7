/*
 * Robolectric tests drive the ranking screen, a company page, a brand's similar-complaints screen
 * and the convener application and show screens, asserting on the names, counts and toasts the app
 * displays. page() switches a pager to one tab and returns that tab's list once it has rows.
 * similar() reaches the similar screen through a home-feed row, and started() waits for an
 * asynchronously started activity before creating it. right() finds the title bar's right action,
 * which opens the convener screens on the similar screen and submits on the application screen.
 * Each test begins from startApp or startLoggedIn, so the home feed's row order decides which
 * brand rows 3 and 9 reach.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.business.BusinessActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.business.RankActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.ApplySimilarActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.ApplySimilarShowActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.SimilarActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Ranking, a company's page, a brand's similar complaints and its convener (issue 9). */
public class RankTest extends AppTestBase {

    /** Waits until the app starts an activity of this type, then creates it. */
    private <T extends Activity> T started(Class<T> type) {
        // Polls with peekNextStartedActivity, which leaves the intent queued, so the intent is
        // still there when next(type) runs after the wait.
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Only the component's class name is compared, so a queued intent for any other
            // activity class does not end the wait.
            return i != null && i.getComponent().getClassName().equals(type.getName());
        });
        return next(type);
    }

    /** The rows of page i of a pager of list fragments, once loaded. */
    private RecyclerView page(Activity activity, int pager, int i, int list) {
        ViewPager vp = activity.findViewById(pager);
        // Passing false switches the tab at once without smooth scrolling. idle() afterwards lets
        // the fragment create its view before requireView() reads it; requireView() throws when
        // the fragment has no view yet.
        vp.setCurrentItem(i, false);
        idle();
        // The fragment comes from the pager's MViewPageAdapter by position i, so the adapter's
        // item order must match the tab order the tests assume.
        RecyclerView rc = ((MViewPageAdapter) vp.getAdapter()).getItem(i).requireView().findViewById(list);
        // The list's data arrives after its view exists. Waiting for at least one row means a tab
        // whose list stays empty never gets past this point.
        waitFor("page " + i, () -> rows(rc) > 0);
        return rc;
    }

    private static int rows(RecyclerView rc) {
        // Counts the adapter's data items, not the laid-out child views, so rows scrolled off
        // screen are counted too.
        return ((BaseQuickAdapter<?, ?>) rc.getAdapter()).getData().size();
    }

    /** Opens the similar complaints of the brand of the home feed's row at position. */
    private SimilarActivity similar(MainActivity main, int position) {
        RecyclerView feed = page(main, R.id.viewPager, 0, R.id.rcComplaint);
        // Scrolling first and then idling lays the row out. findViewHolderForAdapterPosition gives
        // null for a position that has no view holder on screen, and the click would then fail.
        feed.scrollToPosition(position);
        idle();
        click(feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llSimilar));
        SimilarActivity similar = next(SimilarActivity.class);
        // "共0例" is the total shown before the brand's data arrives. Waiting for any other text
        // means the counts asserted afterwards are the loaded ones.
        waitFor("similar", () -> !text(similar, R.id.tvFaultNum).equals("共0例"));
        return similar;
    }

    @Test
    public void rankingListsCompaniesAndARowOpensTheCompanyPage() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.tvList));
        RankActivity rank = next(RankActivity.class);
        List<String> firsts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RecyclerView rc = page(rank, R.id.viewPager, i, R.id.rcRank);
            // Each of tabs 0 to 2 yields its first two rows as number label plus company name, for
            // example "1." and "远峰汽车" giving "1.远峰汽车", with a space between the two rows.
            firsts.add(text(rc.getChildAt(0), R.id.tvNum) + text(rc.getChildAt(0), R.id.tvBusiness)
                    + " " + text(rc.getChildAt(1), R.id.tvNum) + text(rc.getChildAt(1), R.id.tvBusiness));
        }
        // Tabs 0 and 2 hold the same two companies in opposite order, and tab 1 ranks two others,
        // so the three tabs sort by different keys.
        assertEquals(List.of("1.远峰汽车 2.青禾汽车", "1.启航汽车 2.云岚汽车", "1.青禾汽车 2.远峰汽车"), firsts);

        // Row 0 of tab 1 is 启航汽车 according to the list asserted above, so the company page checked
        // below belongs to that company.
        click(page(rank, R.id.viewPager, 1, R.id.rcRank).getChildAt(0));
        BusinessActivity company = started(BusinessActivity.class);
        assertEquals("启航汽车", text(company, R.id.tvBusiness));
        // The three counts are joined with spaces: 4 complaints, 3 replied and 1 finished. The
        // finished count matches the single row on tab 4 below.
        assertEquals("4 3 1", text(company, R.id.tvComplaintNum) + " " + text(company, R.id.tvReplyNum) + " "
                + text(company, R.id.tvFinishNum));
        // The page has five tabs, of which only the first (all complaints) and the last (finished)
        // are checked.
        assertEquals(5, ((ViewPager) company.findViewById(R.id.viewPager)).getAdapter().getCount());
        // 最新投诉 lists all four of the company's complaints; 已完成 those in state 4, as on the home page.
        assertEquals(4, rows(page(company, R.id.viewPager, 0, R.id.rcComplaint)));
        assertEquals(1, rows(page(company, R.id.viewPager, 4, R.id.rcComplaint)));
    }

    @Test
    public void similarShowsFaultCountsAndTheBrandsNews() {
        MainActivity main = startApp();
        // Row 3 of the home feed belongs to 启航汽车, the same company as tab 1's top row in the
        // ranking test.
        SimilarActivity similar = similar(main, 3);
        assertEquals("启航汽车", text(similar, R.id.tvBrand));
        assertEquals("共5例", text(similar, R.id.tvFaultNum));
        // The five fault categories shown here add up to the "共5例" total: 2+0+1+1+1 = 5.
        assertEquals("2例 0例 1例 1例 1例", text(similar, R.id.tvEngineNum) + " " + text(similar, R.id.tvGearboxNum) + " "
                + text(similar, R.id.tvClutchNum) + " " + text(similar, R.id.tvSteeringSystemNum) + " "
                + text(similar, R.id.tvBrakingSystemNum));
        assertEquals("启航汽车发布售后服务升级计划", text(similar, R.id.tvNewTitle));
        click(similar.findViewById(R.id.llNew));
        // getIntExtra falls back to 0, so the value 5 proves the tapped news item's id was passed
        // under "id".
        assertEquals(5, next(WebDetailActivity.class).getIntent().getIntExtra("id", 0));
        // The similar screen's first tab lists 4 complaints, the same number the company page
        // shows for this brand.
        assertEquals(4, rows(page(similar, R.id.similarPager, 0, R.id.rcComplaint)));

        // A guest is sent to log in before the convener's screens.
        click(right(similar));
        next(LoginActivity.class);
    }

    private static View right(Activity activity) {
        // tvRight is looked up inside titleView, so a view with the same id elsewhere in the
        // layout is never picked.
        return activity.findViewById(R.id.titleView).findViewById(R.id.tvRight);
    }

    /** Taps the invoice slot, picks the file in the picker and waits until the screen has it. */
    private void pickInvoice(ApplySimilarActivity apply, File file) {
        click(apply.findViewById(R.id.ivAdd));
        pick(apply, file);
        waitFor("invoice", () -> apply.getFile() != null);
    }

    private ApplySimilarActivity openApplication(MainActivity main) {
        SimilarActivity similar = similar(main, 9);
        // Row 9 is 青禾汽车. Checking the brand here makes a changed feed order fail at this point
        // rather than further on.
        assertEquals("青禾汽车", text(similar, R.id.tvBrand));
        click(right(similar));
        return next(ApplySimilarActivity.class);
    }

    @Test
    public void aUserAppliesToBeTheBrandsConvenerAndTheApplicationStaysPending() throws Exception {
        File invoice = picture("invoice.png");
        // Logging in first matters: a guest tapping the right action is sent to LoginActivity
        // instead, as the similar test shows.
        MainActivity main = startLoggedIn("13800000000", "123456");
        ApplySimilarActivity apply = openApplication(main);
        pickInvoice(apply, invoice);
        type(apply, R.id.edWx, "qinghe_fan");
        type(apply, R.id.etPhone, "13800000000");
        type(apply, R.id.etIdentity, "110101199003071233");
        click(right(apply));
        // A successful submission ends with the application screen finishing and the toast
        // "申请成功请等待审核".
        waitFor("applied", apply::isFinishing);
        assertEquals("申请成功请等待审核", toast());

        // Pending: the brand now gives a state the title ignores.
        SimilarActivity again = similar(main, 9);
        while (shadowOf(again).getNextStartedActivity() != null) continue;
        // The loop above drains the intents this activity has already recorded, so the null below
        // can only come from this tap: while the application is pending, the right action starts
        // nothing.
        click(right(again));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void applicationChecksInvoiceFirstThenWechatPhoneAndIdNumber() throws Exception {
        File invoice = picture("invoice.png");
        ApplySimilarActivity apply = openApplication(startLoggedIn("13800000000", "123456"));
        // Nothing is filled in yet, and the missing invoice is what the app reports, so it is
        // checked ahead of the text fields.
        click(right(apply));
        assertEquals("发票必传！", toast());

        pickInvoice(apply, invoice);
        // Each case breaks one field while the fields checked before it are valid, so the expected
        // toasts show the order of the checks. The three broken fields are an empty WeChat ID, a
        // phone starting with 12, and an ID number that differs from the accepted one only in its
        // last digit.
        String[][] cases = {
                {"", "13800000000", "110101199003071233", "微信号必填"},
                {"qinghe_fan", "12800000000", "110101199003071233", "手机号格式错误"},
                {"qinghe_fan", "13800000000", "110101199003071234", "身份证错误"}};
        for (String[] c : cases) {
            type(apply, R.id.edWx, c[0]);
            type(apply, R.id.etPhone, c[1]);
            type(apply, R.id.etIdentity, c[2]);
            click(right(apply));
            // Waits for that exact toast, so a toast left over from the previous case cannot
            // satisfy the wait.
            waitFor(c[3], () -> c[3].equals(toast()));
        }
        // No case gets through, so the screen is still open after all three submissions.
        assertFalse(apply.isFinishing());
    }

    @Test
    public void theConvenersWechatIdIsShownAndCopied() {
        MainActivity main = startLoggedIn("13800000001", "123456");
        // User 13800000001, on row 3's brand 启航汽车, is taken to ApplySimilarShowActivity rather
        // than the application screen.
        click(right(similar(main, 3)));
        ApplySimilarShowActivity show = next(ApplySimilarShowActivity.class);
        // tvWx starts empty and fills in once the convener's data arrives.
        waitFor("convener", () -> !text(show, R.id.tvWx).isEmpty());
        assertEquals("qihang_chezhu", text(show, R.id.tvWx));
        click(show.findViewById(R.id.tvWxCopy));
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tap both shows the toast and puts the same WeChat ID on the clipboard as the text of
        // the first clip item.
        assertEquals("qihang_chezhu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
