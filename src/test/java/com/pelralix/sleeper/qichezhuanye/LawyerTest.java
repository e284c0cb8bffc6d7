/*
 * Covers chatting with online lawyers and the on-duty editor, the lawyer card's common questions,
 * reports, and the guest and no-editor paths. Most tests log in as one account and open a chat
 * from the lawyer list. The in-process IMService plays the other side through a session that sends
 * messages to that account. The last test swaps in a short-lived local HTTP server that answers
 * every request with an empty data list, so the app finds no editor online.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelralix.sleeper.mts.http.retrofit.RetrofitUtils;
import com.pelralix.sleeper.mts.utils.MD5Util;
import com.pelralix.sleeper.qichezhuanye.entity.IMEntity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.CommonProblemDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.CommonProblemListActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerIMActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerListActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.ReportActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.WebFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import cn.jpush.im.android.api.IMService;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

/** Online lawyers and their chat, the editor's chat, common questions and reports (issue 11). */
public class LawyerTest extends AppTestBase {
    /** IM names are MD5s of ids: lawyer 5, and the user 13800000000 (id 1), whose ids differ. */
    private static final String LAWYER = MD5Util.md5("5"), USER = MD5Util.md5("1");

    private <T extends Activity> T started(Class<T> type) {
        // Peeks without removing, so the wait holds until the queued intent is for the expected
        // class, and next then consumes it. This covers launches that happen only after a request
        // answers, rather than right after the tap.
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(type.getName());
        });
        return next(type);
    }

    /** Logs in as user 1 and opens the chat of the first online lawyer from the home screen. */
    private LawyerIMActivity chat() {
        MainActivity main = startLoggedIn("13800000000", "123456");
        click(main.findViewById(R.id.tvLawyer));
        LawyerListActivity lawyers = next(LawyerListActivity.class);
        RecyclerView rc = lawyers.findViewById(R.id.rcLawyer);
        // Three lawyers are online.
        waitFor("lawyers", () -> rc.getChildCount() == 3);
        assertEquals("周明", text(rc.getChildAt(0), R.id.tvName));
        click(rc.getChildAt(0));
        LawyerIMActivity chat = next(LawyerIMActivity.class);
        // The chat is keyed by the lawyer's IM name, which is passed as the id extra.
        assertEquals(LAWYER, chat.getIntent().getStringExtra("id"));
        assertEquals("周明", text(chat.findViewById(R.id.titleView), R.id.tvTitle));
        return chat;
    }

    /**
     * A chat with no history, once the lawyer's card is in: the card is its last request, and a
     * request that outlives the test would reach the chat during the next one.
     */
    private LawyerIMActivity chatWithCard() {
        LawyerIMActivity chat = chat();
        // With no history the chat holds only the card, so a single row means the card has loaded.
        waitFor("card", () -> rows(chat).size() == 1);
        return chat;
    }

    private static List<IMEntity> rows(LawyerIMActivity chat) {
        return chat.getAdapter().getData();
    }

    /** The view of the chat's row at position, scrolled into sight. */
    private View row(LawyerIMActivity chat, int position) {
        RecyclerView rc = chat.findViewById(R.id.rcIm);
        // Scrolls first because findViewHolderForAdapterPosition returns null for positions that
        // are not laid out.
        rc.scrollToPosition(position);
        idle();
        return rc.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void send(LawyerIMActivity chat, String text) {
        EditText input = chat.findViewById(R.id.etReply);
        input.setText(text);
        // Sends a full Enter press, key down and then key up.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void chatWithAnOnlineLawyer() {
        // The lawyer's session sends 25 messages before the chat opens.
        IMService.Session lawyer = IMService.get().session(LAWYER, "lawyer-password");
        for (int i = 0; i < 25; i++) lawyer.send(USER, "m" + i);
        LawyerIMActivity chat = chat();
        // The newest twenty, oldest at the top; scrolling up brings the rest, then the lawyer's card.
        assertEquals(20, rows(chat).size());
        // The first load shows the newest twenty, m5 through m24.
        assertEquals("m5 m24", rows(chat).get(0).getMessage() + " " + rows(chat).get(19).getMessage());
        row(chat, 0);
        // Scrolling to the top and advancing 300 ms of main-looper time triggers the older page:
        // the 5 earlier messages plus the card make 26 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("older messages and card", () -> rows(chat).size() > 25);
        assertEquals(26, rows(chat).size());
        assertEquals(IMEntity.Companion.getHEAD_IM(), rows(chat).get(0).getItemType());
        assertEquals("明衡律师事务所", text(row(chat, 0), R.id.tvAgency));
        // Row i + 1 holds message mi, so the whole history ends up in order below the card.
        for (int i = 0; i < 25; i++) assertEquals("m" + i, rows(chat).get(i + 1).getMessage());

        send(chat, "请问能退车吗");
        assertEquals("请问能退车吗", text(row(chat, 26), R.id.tvUserComment));
        assertEquals("", text(chat, R.id.etReply));
        // The newest message stored for this conversation is the one just sent.
        assertEquals("请问能退车吗", ((TextContent) IMService.get().getMessagesFromNewest(LAWYER, USER, 0, 1).get(0).getContent()).getText());

        // The lawyer's answer reaches the open chat on the other side.
        lawyer.send(USER, "可以，请准备购车发票");
        // 26 rows, plus the sent message, plus the answer, make 28.
        waitFor("answer", () -> rows(chat).size() == 28);
        assertEquals("可以，请准备购车发票", text(row(chat, 27), R.id.tvOtherComment));

        // After logout, sending fails with a toast and adds no row.
        JMessageClient.logout();
        send(chat, "还在吗");
        assertEquals("发送失败", toast());
        assertEquals(28, rows(chat).size());
    }

    /**
     * Sends a raw touch down and up instead of performClick, so the tab's touch handling runs.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The news tab's fourth tab, "编辑在线". */
    private View editorTab(MainActivity main) {
        // Selects the news item in the bottom navigation, then finds the WebFragment among the
        // fragments.
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_web);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment) return ((TabLayout) f.requireView().findViewById(R.id.webTab)).getTabAt(3).view;
        }
        // Reached only when no WebFragment is present.
        throw new AssertionError("no news tab");
    }

    @Test
    public void theEditorTabOpensTheOnDutyEditorsChat() {
        View tab = editorTab(startLoggedIn("13800000000", "123456"));
        touch(tab);
        LawyerIMActivity chat = started(LawyerIMActivity.class);
        // The on-duty editor's chat id is the MD5 of id 8.
        assertEquals(MD5Util.md5("8"), chat.getIntent().getStringExtra("id"));
        assertEquals("编辑小航", text(chat.findViewById(R.id.titleView), R.id.tvTitle));
        // Opening the chat leaves the tab unselected.
        assertFalse(tab.isSelected());
    }

    @Test
    public void theLawyersCardOpensTheCommonQuestions() {
        LawyerIMActivity chat = chatWithCard();
        View card = row(chat, 0);
        assertEquals("投诉后多久会有企业回复？", text(card, R.id.tvQTitle));
        // The card's first question opens its detail screen.
        click(card.findViewById(R.id.tvQTitle));
        CommonProblemDetailActivity detail = next(CommonProblemDetailActivity.class);
        assertEquals("常见问题", text(detail.findViewById(R.id.titleView), R.id.tvTitle));
        assertEquals("投诉后多久会有企业回复？", text(detail, R.id.tvTitle));
        assertEquals("投诉受理后会转交企业，一般七个工作日内回复。", text(detail, R.id.tvMessage));

        click(card.findViewById(R.id.tvMoreQuestion));
        RecyclerView questions = next(CommonProblemListActivity.class).findViewById(R.id.rcCommonProblem);
        // The full list has four questions, and the fourth one opens the last detail.
        assertEquals(4, questions.getAdapter().getItemCount());
        click(questions.getChildAt(3));
        CommonProblemDetailActivity last = next(CommonProblemDetailActivity.class);
        assertEquals("律师咨询收费吗？", text(last, R.id.tvTitle));
        assertEquals("平台在线律师提供免费初步咨询。", text(last, R.id.tvMessage));
    }

    @Test
    public void aChatIsReported() {
        // jb opens the report screen for the chat, and tj submits it.
        click(chatWithCard().findViewById(R.id.jb));
        ReportActivity report = next(ReportActivity.class);
        type(report, R.id.aet, "发送广告");
        click(report.findViewById(R.id.tj));
        assertEquals("举报成功", toast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void anEmptyReportIsRefused() {
        click(chatWithCard().findViewById(R.id.jb));
        ReportActivity report = next(ReportActivity.class);
        // Submitting with no text shows a prompt, and the report screen stays open.
        click(report.findViewById(R.id.tj));
        assertEquals("请输入举报内容", toast());
        assertFalse(report.isFinishing());
    }

    @Test
    public void theEditorTabSendsAGuestToLoginAndSaysWhenNoEditorIsOn() throws Exception {
        View tab = editorTab(startApp());
        // A guest who touches the tab is sent to login.
        touch(tab);
        LoginActivity login = next(LoginActivity.class);
        // The agreement checkbox image is ticked before logging in.
        login.findViewById(R.id.image_xieyi).performClick();
        type(login, R.id.etPhone, "13800000000");
        type(login, R.id.etPassword, "123456");
        click(login.findViewById(R.id.tvLogin));
        waitFor("login", login::isFinishing);

        // The server binds to loopback on a free port.
        HttpServer none = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        none.createContext("/", ex -> {
            // Every path answers code 200 with an empty data list.
            byte[] body = "{\"code\":200,\"message\":\"成功\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        none.start();
        try {
            // Points the client at this server, so the editor lookup finds nobody online.
            System.setProperty(RetrofitUtils.SERVER_PROPERTY, "http://127.0.0.1:" + none.getAddress().getPort() + "/");
            touch(tab);
            waitFor("no editor", () -> "暂无编辑上线".equals(toast()));
        } finally {
            // The server is stopped even when the wait fails, with no delay.
            none.stop(0);
        }
    }
}
