/*
 * Checks commenting and replying on complaints and on news, logged in through the UI against the
 * replacement backend. reply taps a view, checks whose name the reply dialog shows and sends the
 * text through NewsTest.enter. Because requests answer on other threads, every check after a send
 * polls the adapter data or the reply container's child count with waitFor. The seeded data is the
 * base for each count asserted. The last test builds the comment screens straight from an intent
 * with open, then checks that whitespace-only text sends nothing and that detail screens given no
 * id show an error toast and finish.
 */
package com.pelralix.sleeper.qichezhuanye;

import static com.pelralix.sleeper.qichezhuanye.NewsTest.enter;
import static com.pelralix.sleeper.qichezhuanye.NewsTest.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter;
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.web.WebChildFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Comments on complaints and on news, with replies. */
public class CommentTest extends AppTestBase {

    /** Taps the view, writes the text into the reply dialog that opens and sends it. */
    private void reply(View tapped, String name, String text) {
        // click idles the main looper, so the dialog is already showing when getLatestDialog reads
        // it.
        click(tapped);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's name label shows whom the reply is addressed to, so a wrong target fails
        // here before anything is sent.
        assertEquals(name, ((TextView) dialog.findViewById(R.id.tvBackName)).getText().toString());
        enter(dialog.findViewById(R.id.etBack), text);
    }

    @Test
    public void commentOnComplaintAndReply() {
        MainActivity main = startLoggedIn("13800000000", "123456");
        ViewPager feeds = main.findViewById(R.id.viewPager);
        // Page 0 of the pager's adapter is the complaint feed fragment.
        ComplaintFragment feed = (ComplaintFragment) ((MViewPageAdapter) feeds.getAdapter()).getItem(0);
        // The feed loads asynchronously, and its rows are read only once it holds at least one.
        waitFor("feed", () -> feed.getAdapter().getData().size() > 0);
        List<ComplaintEntity> rows = feed.getAdapter().getData();
        int at = 0;
        while (rows.get(at).getId() != 1) at++;
        // row scrolls the position into sight first, so its view holder exists.
        click(row(feed.getView().findViewById(R.id.rcComplaint), at).findViewById(R.id.llComment));

        ComplainCommentActivity comments = next(ComplainCommentActivity.class);
        // The seeded complaint has two comments, so the screen has loaded when the count reaches
        // 2.
        waitFor("comments", () -> comments.getAdapter().getData().size() == 2);
        RecyclerView list = comments.findViewById(R.id.rcComment);
        View first = row(list, 0);
        assertEquals("老王说车", text(first, R.id.tvNickName));
        assertEquals("2025-05-07", text(first, R.id.tvTime));
        // Reply lines read "author:text"; replies to a reply read "author 回复 target:text", as the
        // detail checks below show.
        assertEquals("演示用户:谢谢提醒，已经录了视频。", line(first.findViewById(R.id.llReply), 0));

        enter(comments.findViewById(R.id.etReply), "我也遇到了");
        // Seeded count 2 plus the sent one; the new comment is at index 0, so newest comes first.
        waitFor("new comment", () -> comments.getAdapter().getData().size() == 3);
        assertEquals("我也遇到了", comments.getAdapter().getData().get(0).getContent());

        // Two replies to comment 1 (车友小李, 2 replies) make four: the row shows three and "更多".
        for (String text : new String[]{"第一条回复", "第二条回复"}) {
            // Captured per pass, so the lambda compares against a fixed value. After the insert at
            // 0, the seeded comment formerly at index 1 is at index 2.
            int before = comments.getAdapter().getData().get(2).getChildComments().size();
            reply(row(list, 2), "车友小李", text);
            waitFor("reply", () -> comments.getAdapter().getData().get(2).getChildComments().size() == before + 1);
        }
        ViewGroup replies = row(list, 2).findViewById(R.id.llReply);
        // The latest reply is listed first in the row.
        assertEquals("演示用户:第二条回复", line(replies, 0));
        assertEquals(4, replies.getChildCount());
        // Child 3 is the entry after the three shown replies; tapping it starts the detail screen.
        click(replies.getChildAt(3));

        ComplainCommentDetailActivity detail = next(ComplainCommentDetailActivity.class);
        ViewGroup all = detail.findViewById(R.id.llReply);
        // The detail screen fetches all four replies itself, so its container starts short and is
        // polled.
        waitFor("all replies", () -> all.getChildCount() == 4);
        assertEquals("我的车也有同样的异响，蹲一个结果。", text(detail, R.id.tvComment));
        assertEquals("2025-05-06", text(detail, R.id.tvTime));
        assertEquals("车友小李 回复 演示用户:好的，有进展互相通知。", line(all, 2));
        // Replying to a reply goes to that reply's author, here 演示用户 (reply 1).
        reply(all.getChildAt(3), "演示用户", "补充一下");
        // In the detail screen a new reply is appended at the end (index 4), unlike the list row,
        // where the newest comes first.
        waitFor("reply to a reply", () -> all.getChildCount() == 5);
        assertEquals("演示用户 回复 演示用户:补充一下", line(all, 4));
        // Text sent from the bottom box answers the comment itself, so it appears without a "回复
        // target" part.
        enter(detail.findViewById(R.id.etReply), "谢谢大家");
        waitFor("reply to the comment", () -> all.getChildCount() == 6);
        assertEquals("演示用户:谢谢大家", line(all, 5));
    }

    @Test
    public void commentOnNewsAndReply() {
        WebChildFragment news = NewsTest.newsTab(this, startLoggedIn("13800000000", "123456"));
        click(row(news.getView().findViewById(R.id.rcWeb), 0));
        WebDetailActivity article = next(WebDetailActivity.class);
        // The label reads 评论(2) only after the article and its comment count have loaded.
        waitFor("article", () -> text(article, R.id.tvNewComment).equals("评论(2)"));
        click(article.findViewById(R.id.llComment));

        WebCommentActivity comments = next(WebCommentActivity.class);
        waitFor("comments", () -> comments.getAdapter().getData().size() == 2);
        RecyclerView list = comments.findViewById(R.id.rcComment);
        assertEquals("老王说车:同意，平台曝光很有用。", line(row(list, 0).findViewById(R.id.llReply), 0));
        assertEquals("2025-06-01", text(row(list, 0), R.id.tvTime));

        enter(comments.findViewById(R.id.etReply), "写得好");
        waitFor("new comment", () -> comments.getAdapter().getData().size() == 3);
        // News comments expose their text through getComment, while complaint comments use
        // getContent.
        assertEquals("写得好", comments.getAdapter().getData().get(0).getComment());

        // Comment 7 (演示用户) has one reply by 老王说车: reply to him, then twice to the comment.
        reply(((ViewGroup) row(list, 1).findViewById(R.id.llReply)).getChildAt(0), "老王说车", "谢谢支持");
        // Kept by reference: the waits below only see growth if the app adds to this same list
        // rather than replacing it.
        List<?> replies = comments.getAdapter().getData().get(1).getChildComments();
        waitFor("reply to a reply", () -> replies.size() == 2);
        assertEquals("演示用户 回复 老王说车:谢谢支持", line(row(list, 1).findViewById(R.id.llReply), 0));
        // One seeded reply, plus the reply above, plus these two make four, so the row shows three
        // and the "更多" entry at index 3.
        for (String text : new String[]{"补充一", "补充二"}) {
            int before = replies.size();
            reply(row(list, 1), "演示用户", text);
            waitFor("reply", () -> replies.size() == before + 1);
        }
        ViewGroup shown = row(list, 1).findViewById(R.id.llReply);
        assertEquals("演示用户:补充二", line(shown, 0));
        assertEquals("更多", line(shown, 3));
        click(shown.getChildAt(3));

        WebCommentDetailActivity detail = next(WebCommentDetailActivity.class);
        ViewGroup all = detail.findViewById(R.id.llReply);
        waitFor("all replies", () -> all.getChildCount() == 4);
        // The dialog must name that reply's author, so the reply goes to him rather than to the
        // comment.
        reply(all.getChildAt(3), "老王说车", "再次感谢");
        waitFor("reply to a reply", () -> all.getChildCount() == 5);
        assertEquals("演示用户 回复 老王说车:再次感谢", line(all, 4));
        enter(detail.findViewById(R.id.etReply), "完");
        waitFor("reply to the comment", () -> all.getChildCount() == 6);
        assertEquals("演示用户:完", line(all, 5));
    }

    /**
     * Builds the screen directly, skipping the screens that would normally start it. A null key
     * leaves the intent without any id extra.
     */
    private <T extends Activity> T open(Class<T> type, String key, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) intent.putExtra(key, id);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void blankTextSendsNothingAndBadCommentIdCloses() {
        startLoggedIn("13800000000", "123456");
        ComplainCommentActivity complaint = open(ComplainCommentActivity.class, "id", 1);
        WebCommentActivity news = open(WebCommentActivity.class, "id", 1);
        // Both screens opened with id 1 hold two seeded comments, which is the baseline for the
        // no-change checks.
        waitFor("comments", () -> complaint.getAdapter().getData().size() == 2 && news.getAdapter().getData().size() == 2);
        for (Activity screen : new Activity[]{complaint, news}) {
            enter(screen.findViewById(R.id.etReply), "   ");
            RecyclerView list = screen.findViewById(R.id.rcComment);
            click(row(list, 0));
            // A whitespace-only reply in the dialog for row 0, after a whitespace-only comment
            // from the bottom box above.
            enter(ShadowDialog.getLatestDialog().findViewById(R.id.etBack), " ");
        }
        // With nothing to wait for, the loop just idles for about 300 ms, giving any request that
        // was wrongly sent time to come back.
        long until = System.currentTimeMillis() + 300;
        waitFor("a while", () -> System.currentTimeMillis() > until);
        assertEquals(2, complaint.getAdapter().getData().size());
        // Row 0 keeps exactly its one seeded reply on both screens.
        assertEquals(1, complaint.getAdapter().getData().get(0).getChildComments().size());
        assertEquals(2, news.getAdapter().getData().size());
        assertEquals(1, news.getAdapter().getData().get(0).getChildComments().size());

        for (Class<? extends Activity> type : new Class[]{ComplainCommentDetailActivity.class, WebCommentDetailActivity.class}) {
            // Opened without any id extra, each detail screen must refuse and close.
            Activity detail = open(type, null, 0);
            assertEquals("评论数据错误", toast());
            assertTrue(detail.isFinishing());
        }
    }
}
