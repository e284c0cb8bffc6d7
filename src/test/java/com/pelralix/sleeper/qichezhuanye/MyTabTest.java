/*
 * These tests drive the app's My tab under Robolectric against the test server from AppTestBase,
 * logged in as one seed account, and check what each screen reached from the tab shows and sends.
 * openMyTab logs in, selects the My item and keeps the MyFragment; fromMyTab and backToMain read
 * that state, so openMyTab must run first. Some tests first seed data by posting straight to the
 * server with their own tokens, so the app has to load it fresh. Results are checked on screen and
 * again by logging in through the app's own API, so a change must reach the server and not only
 * the local preference store.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse;
import com.pelralix.sleeper.mts.utils.MD5Util;
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil;
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity;
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity;
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserChangePasswordActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserChangePhoneActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserEditActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserMessageActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserSetActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentDetailActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.MyFragment;
import com.pelralix.sleeper.qichezhuanye.util.WelcomeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The My tab and the screens it leads to, logged in as the seed user 1 (演示用户, 13800000000). */
public class MyTabTest extends AppTestBase {
    /**
     * The seed account's login name, used by the helpers, by login() and as the sender phone of
     * the complaints posted in the messages test.
     */
    private static final String PHONE = "13800000000";

    /**
     * Set by openMyTab and read by fromMyTab and backToMain, so those must not run before
     * openMyTab.
     */
    private MainActivity main;
    private MyFragment my;

    /** Logs in from the My tab and opens it again. */
    private void openMyTab() {
        // startLoggedIn comes from AppTestBase and is given the seed password.
        main = startLoggedIn(PHONE, "123456");
        // Selecting the My item attaches its fragment, and idle lets that fragment transaction run
        // before the fragments are searched.
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_my);
        idle();
        // The manager can hold one fragment per bottom tab, so the loop picks out the MyFragment;
        // assertNotNull fails if the tab never attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment) my = (MyFragment) f;
        assertNotNull(my);
    }

    /**
     * Clicks a view by id inside the My fragment's view and returns whatever next yields for the
     * given class, so the click must start exactly that screen.
     */
    private <T extends Activity> T fromMyTab(int id, Class<T> type) {
        click(my.getView().findViewById(id));
        return next(type);
    }

    /** The activity the app started last, not created (other issues' screens). */
    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If nothing was started, intent is null and this line throws NullPointerException rather
        // than failing the assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Leaving a screen: the My tab stops and starts again, as under a finished activity. */
    private void backToMain() {
        // A bare Instrumentation calls the lifecycle callbacks directly, in Android's order for an
        // activity coming back to the foreground: stop, then restart, then start.
        Instrumentation in = new Instrumentation();
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        // Runs whatever those callbacks posted to the main looper before the test reads the tab.
        idle();
    }

    /** The server's answer to a login (code and user), through the app's own API. */
    private HttpResponse<UserEntity> login(String phone, String password) {
        // The password is hashed with the app's MD5Util before sending, and blockingFirst waits
        // for the RxJava Observable's first item, so the call finishes on the test thread.
        return ApiUtils.INSTANCE.getLoginApi().login(phone, MD5Util.md5(password)).blockingFirst();
    }

    /** A form post straight to the server, as another client (with its own token) would send it. */
    private void post(String token, String path, String... pairs) throws Exception {
        // The path is relative to the front API, e.g. "code/complaintCode" goes to the server base
        // URL plus carComplaint/front/code/complaintCode.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "carComplaint/front/" + path).openConnection();
        // With doOutput set, writing the body turns the request into a POST.
        c.setDoOutput(true);
        // The token header decides which user the server records as the sender.
        c.setRequestProperty("token", token);
        StringBuilder body = new StringBuilder();
        // pairs alternate name and value; e.g. ("commentId", "7", "content", "x") gives
        // commentId=7&content=x. Only values are URL-encoded, and an odd count throws on pairs[i +
        // 1].
        for (int i = 0; i < pairs.length; i += 2)
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, which fails the test before the JSON
        // check.
        String json = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The JSON serves as the failure message; the check needs "code" first and no spaces,
        // exactly as the server writes it.
        assertTrue(json, json.startsWith("{\"code\":200"));
    }

    @Test
    public void myComplaintsByStatusUnderMyName() {
        openMyTab();
        View root = my.getView();
        assertEquals("演示用户", text(root, R.id.tvName));
        ViewPager pager = root.findViewById(R.id.viewPager);
        TabLayout tabs = root.findViewById(R.id.myTab);
        // Compared through List.toString, so order counts: the first tab holds all four of the
        // user's complaints and each status tab holds one.
        String[] expected = {"[11, 1, 3, 5]", "[1]", "[11]", "[3]", "[5]"};
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            idle();
            ComplaintFragment page = (ComplaintFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // The page loads asynchronously after the tab is selected, so its data is polled until
            // it is non-empty.
            waitFor("page " + i, () -> !page.getAdapter().getData().isEmpty());
            List<Integer> ids = new ArrayList<>();
            for (ComplaintEntity c : page.getAdapter().getData()) ids.add(c.getId());
            assertEquals(expected[i], ids.toString());
            // my own complaints have no "similar" entry
            assertEquals(View.GONE, row(page.getView().findViewById(R.id.rcComplaint), 0).findViewById(R.id.llSimilar).getVisibility());
        }
    }

    @Test
    public void messagesPageByPageAndOpenWhatTheyAreAbout() throws Exception {
        // 11 of each (a page is 10): 4 more complaints of mine, and another user's replies to my comments
        String mine = login(PHONE, "123456").getResult().getToken();
        // Each complaint needs a fresh verification code: the code request goes first, and
        // server.lastCode then reads the code the test server recorded for that phone.
        for (int i = 0; i < 4; i++) {
            post(mine, "code/complaintCode", "phone", PHONE);
            post(mine, "complain/addComplain", "phone", PHONE, "bid", "1", "title", "异响" + i, "content", "内容",
                    "certificatesImg", "x.png", "code", server.lastCode(PHONE));
        }
        // A second seed account's token, so the replies come from another user and are addressed
        // to user 1 through replyuserId.
        String other = login("13800000001", "123456").getResult().getToken();
        for (int i = 0; i < 10; i++) post(other, "news/reply/addNewsReply", "commentId", "7", "replyuserId", "1", "content", "新闻回复" + i);
        for (int i = 0; i < 8; i++) post(other, "complain/comment/reply/addComplainCommentReply", "commentId", "5", "replyId", "1", "content", "投诉回复" + i);

        openMyTab();
        UserMessageActivity messages = fromMyTab(R.id.ivNews, UserMessageActivity.class);
        TabLayout tabs = messages.findViewById(R.id.tabLayout);
        ViewPager pager = messages.findViewById(R.id.viewPager);
        String[] titles = {"投诉消息", "新闻评论", "投诉评论"};
        // opens, extra, target and newest are indexed by tab, like titles.
        Class<?>[] opens = {ComplainDetailActivity.class, WebCommentDetailActivity.class, ComplainCommentDetailActivity.class};
        String[] extra = {"id", "commentId", "commentId"};
        int[] target = {17, 7, 5}; // the newest complaint; the comments replied to
        // The texts of the last posts in each loop, so each list must show the newest entry first.
        String[] newest = {"您的投诉《异响3》已受理", "新闻回复9", "投诉回复7"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            idle();
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // The complaint-message page names its list rcComment and the two comment pages name
            // theirs rcComplaint.
            RecyclerView list = page.getView().findViewById(i == 0 ? R.id.rcComment : R.id.rcComplaint);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
            // A full first page is 10 rows; 11 after load-more means page 2 brought exactly one
            // more.
            waitFor(titles[i] + " page 1", () -> adapter.getData().size() == 10);
            row(list, adapter.getItemCount() - 1); // the load-more footer
            waitFor(titles[i] + " page 2", () -> adapter.getData().size() == 11);
            View first = row(list, 0);
            assertEquals(newest[i], text(first, i == 0 ? R.id.tvMessage : R.id.tvComment));
            click(first);
            // started() reads the intent without creating the screen; a missing extra reads as 0
            // and fails against target.
            assertEquals(target[i], started(opens[i]).getIntExtra(extra[i], 0));
        }
    }

    @Test
    public void editAvatarAndNicknameShowOnMyTab() throws Exception {
        File photo = picture("me.png");
        openMyTab();
        UserEditActivity edit = fromMyTab(R.id.llEditUser, UserEditActivity.class);
        assertEquals("演示用户", text(edit, R.id.tvNickName));

        // A crop app that answers without a bitmap in "data" gives no image: no file is saved.
        click(edit.findViewById(R.id.llHead));
        pick(edit, photo);
        // mkdirs makes sure the folder exists so list() can be counted before and after the crop
        // result.
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        int files = storage.list().length;
        // Replays a result for the intent the screen started for a result, carrying only an
        // "output" extra and no bitmap.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("output", "content://cropped"));
        assertEquals(files, storage.list().length);

        // avatar: picker, then the system crop answering with the bitmap in "data", then upload
        click(edit.findViewById(R.id.llHead));
        pick(edit, photo);
        // This time the picker's result leads to the system crop action, answered with a 150 by
        // 150 bitmap.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The seed avatar is read first so waitFor can poll the stored user until the upload
        // replaces it.
        String seedAvatar = SharePreferencesUtil.INSTANCE.getUser().getImg();
        waitFor("the new avatar", () -> !seedAvatar.equals(SharePreferencesUtil.INSTANCE.getUser().getImg()));
        String avatar = SharePreferencesUtil.INSTANCE.getUser().getImg();
        // The new avatar must be a URL under the server's files/ path.
        assertTrue(avatar, avatar.startsWith(server.url() + "files/"));

        // nickname through the bottom dialog, sent with the enter key
        click(edit.findViewById(R.id.llNickName));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etBack);
        assertEquals("演示用户", name.getText().toString());
        name.setText("新名字");
        // Only the Enter key's ACTION_DOWN is dispatched; that alone has to send the nickname.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The dialog closes once the name is accepted; the next test shows it staying open on a
        // refusal.
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("新名字", text(edit, R.id.tvNickName));

        click(edit.findViewById(R.id.ivBack));
        // ivBack finishes the edit screen, but Robolectric does not bring main back by itself, so
        // backToMain replays its lifecycle and the tab re-reads the name.
        assertTrue(edit.isFinishing());
        backToMain();
        assertEquals("新名字", text(my.getView(), R.id.tvName));
        // Logging in again reads what the server stored, proving both name and avatar were saved
        // there.
        UserEntity saved = login(PHONE, "123456").getResult();
        assertEquals("新名字", saved.getName());
        assertEquals(avatar, saved.getImg());
    }

    @Test
    public void nicknameMustNotBeBlankAndTheServersRefusalKeepsTheDialog() {
        openMyTab();
        UserEditActivity edit = fromMyTab(R.id.llEditUser, UserEditActivity.class);
        click(edit.findViewById(R.id.llNickName));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etBack);
        name.setText("   ");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // Spaces only: the dialog stays open.
        assertTrue(dialog.isShowing()); // nothing sent
        // Calling the presenter directly with one space gets the empty-name toast, so a space
        // counts as empty there.
        edit.getPresenter().upNickName(" ");
        assertEquals("昵称不能为空", toast());

        // 21 characters, one over the limit the refusal names.
        name.setText("一二三四五六七八九十一二三四五六七八九十一");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the refusal", () -> "昵称不能超过20个字".equals(toast()));
        // After the refusal the dialog stays, and both the screen and the stored user keep the old
        // name.
        assertTrue(dialog.isShowing());
        assertEquals("演示用户", text(edit, R.id.tvNickName));
        assertEquals("演示用户", SharePreferencesUtil.INSTANCE.getUser().getName());
    }

    private UserSetActivity settings() {
        openMyTab();
        return fromMyTab(R.id.ivSite, UserSetActivity.class);
    }

    /**
     * Takes the screen the caller's last click started, fills both fields and submits with
     * tvRight; the caller must click llChangePassword first.
     */
    private UserChangePasswordActivity changePassword(String old, String now) {
        UserChangePasswordActivity screen = next(UserChangePasswordActivity.class);
        type(screen, R.id.etOldPwd, old);
        type(screen, R.id.etNewPwd, now);
        click(screen.findViewById(R.id.tvRight));
        return screen;
    }

    @Test
    public void changedPasswordLogsIn() {
        click(settings().findViewById(R.id.llChangePassword));
        UserChangePasswordActivity screen = changePassword("123456", "654321");
        // The screen finishes only after a successful change.
        waitFor("the change", screen::isFinishing);
        assertEquals(200, login(PHONE, "654321").getCode());
        assertEquals(400, login(PHONE, "123456").getCode());
    }

    @Test
    public void passwordChecksOnBothFieldsAndAWrongOldPassword() {
        UserSetActivity set = settings();
        // Each row is old password, new password, expected toast; the toast is read at once with
        // no waitFor, and the 21-digit new password gets the same message as the 5-digit old one.
        String[][] cases = {{"", "654321", "密码必填"}, {"12345", "654321", "密码不能小于6位"},
                {"123456", "", "密码必填"}, {"123456", "123456789012345678901", "密码不能小于6位"}};
        for (String[] c : cases) {
            click(set.findViewById(R.id.llChangePassword));
            UserChangePasswordActivity screen = changePassword(c[0], c[1]);
            assertEquals(c[2], toast());
            assertFalse(screen.isFinishing());
        }
        click(set.findViewById(R.id.llChangePassword));
        // Seven characters pass the length checks, so only the server's "wrong old password"
        // answer refuses it.
        UserChangePasswordActivity screen = changePassword("1234567", "654321");
        waitFor("the refusal", () -> "原密码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        // The refusal left the old password valid.
        assertEquals(200, login(PHONE, "123456").getCode());
    }

    @Test
    public void changedPhoneLogsIn() {
        click(settings().findViewById(R.id.llChangePhone));
        UserChangePhoneActivity screen = next(UserChangePhoneActivity.class);
        String phone = "13900000009";
        type(screen, R.id.etPhone, phone);
        // tvGetCode makes the server issue a code; lastCode stays null until it has, hence the
        // waitFor.
        click(screen.findViewById(R.id.tvGetCode));
        waitFor("the code", () -> server.lastCode(phone) != null);
        type(screen, R.id.etCode, server.lastCode(phone));
        type(screen, R.id.etPassword, "123456");
        click(screen.findViewById(R.id.tvRight));
        waitFor("the change", screen::isFinishing);
        // The stored user takes the new phone, and afterwards only the new phone logs in.
        assertEquals(phone, SharePreferencesUtil.INSTANCE.getUser().getPhone());
        assertEquals(200, login(phone, "123456").getCode());
        assertEquals(400, login(PHONE, "123456").getCode());
    }

    @Test
    public void settingsNoticeRecommendationCacheVersionPrivacy() throws Exception {
        Glide.tearDown(); // Glide is a singleton: let it start again on this test's cache folder
        File cache = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        // 2048 zero bytes make the cache folder non-empty so its size label differs from
        // "0.0Byte".
        try (FileOutputStream out = new FileOutputStream(new File(cache, "cached-image"))) {
            out.write(new byte[2048]);
        }
        UserSetActivity set = settings();
        assertEquals("v1.0", text(set, R.id.tvEdition));
        assertFalse("0.0Byte".equals(text(set, R.id.tvCacheSize)));
        // Clicking the size clears the cache; the label resets at once while the file's deletion
        // is awaited.
        click(set.findViewById(R.id.tvCacheSize));
        assertEquals("0.0Byte", text(set, R.id.tvCacheSize));
        waitFor("the cache emptied", () -> !new File(cache, "cached-image").exists());

        CompoundButton notice = set.findViewById(R.id.noticeSwitch), gxh = set.findViewById(R.id.gxnoticeSwitch);
        assertTrue(notice.isChecked());
        assertTrue(gxh.isChecked());
        // Turning the notice switch off stores 1 and sets JMessageClient's global no-disturb to 1.
        click(notice);
        assertEquals(1, SharePreferencesUtil.INSTANCE.getNotice());
        assertEquals(1, JMessageClient.getNoDisturbGlobal());
        click(gxh);
        // The My fragment is still open, so its settings icon starts a second settings screen;
        // both switches off there shows the choices were kept.
        UserSetActivity again = fromMyTab(R.id.ivSite, UserSetActivity.class);
        assertFalse(again.<CompoundButton>findViewById(R.id.noticeSwitch).isChecked());
        assertFalse(again.<CompoundButton>findViewById(R.id.gxnoticeSwitch).isChecked());
        // Turning notices back on resets global no-disturb to 0.
        click(again.findViewById(R.id.noticeSwitch));
        assertEquals(0, JMessageClient.getNoDisturbGlobal());

        click(again.findViewById(R.id.ysxy));
        WebActivity privacy = next(WebActivity.class);
        assertEquals("汽车质量用户隐私保护协议", text(privacy, R.id.tvTitle));
        assertEquals(WelcomeDialog.YSXY_URL, shadowOf(privacy.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheApp() {
        // startApp opens the app without logging in.
        MainActivity home = startApp();
        // The first press only shows the "press again to exit" toast.
        home.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(home.isFinishing());
        // the second press runs exitApp: every activity finishes; Robolectric's Process only
        // records the kill, so the test process goes on
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
