/*
 * Robolectric tests that drive the login, registration, password reset, merchant application and
 * logout screens through their views. They check what ends up in the kept preferences,
 * ContentValue and the IM client. Most tests start the app and reach the login screen through the
 * My tab, then assert on toasts, started activities and the stored uid and token. SMS codes are
 * read back from the test server by phone number. Countdown checks swap RxJava's computation
 * scheduler for a TestScheduler through clock(), and the @After method puts the default back.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelralix.sleeper.mts.ContentValue;
import com.pelralix.sleeper.mts.utils.MD5Util;
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil;
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.ForgetPwdActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.RegisterActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.RegisterNextActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserSetActivity;
import com.pelralix.sleeper.qichezhuanye.util.WelcomeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.jpush.im.android.api.IMService;
import cn.jpush.im.android.api.JMessageClient;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

public class AccountTest extends AppTestBase {
    /**
     * Toast expected whenever login, registration or a third-party login is tried with the
     * agreement box unticked.
     */
    private static final String AGREE = "请勾选用户隐私保护协议";

    /**
     * JUnit runs this after every test, even a failing one, so a TestScheduler installed by
     * clock() never carries into the next test.
     */
    @After
    public void realTime() {
        // A null handler makes RxJava hand out its default computation scheduler again.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Picking the My tab while logged out is expected to start the login screen, which next() then
     * returns.
     */
    private LoginActivity openLogin(MainActivity main) {
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_my);
        return next(LoginActivity.class);
    }

    private void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, password);
        click(login.findViewById(R.id.tvLogin));
    }

    /**
     * Used where the toast follows a server round trip. Checks of local validation read toast()
     * right after the click instead.
     */
    private void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The IM client's user name, or null when no one is logged in to it; tests compare it with the
     * md5 of the uid.
     */
    private static String imUser() {
        return JMessageClient.getMyInfo() == null ? null : JMessageClient.getMyInfo().getUserName();
    }

    /** Countdowns run on a scheduler the test moves by hand. */
    private TestScheduler clock() {
        TestScheduler clock = new TestScheduler();
        // From here every computation-scheduler request gets this clock, so countdown intervals
        // only advance when tick() moves it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        return clock;
    }

    private void tick(TestScheduler clock, long seconds) {
        // A zero advance runs only tasks already due, which is how the tests see a countdown's
        // first value.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    /**
     * Logging in with user 1's phone and password must store uid 1 and its token in both the
     * preferences and ContentValue, and put the IM client online as md5 of "1".
     */
    @Test
    public void logInWithPasswordKeepsUserAndGoesOnline() {
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        click(login.findViewById(R.id.tvAgreement));
        // Tapping the agreement text starts the web screen with the privacy policy address instead
        // of logging in.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(WelcomeDialog.YSXY_URL, web.getStringExtra("url"));

        click(login.findViewById(R.id.image_xieyi));
        logIn(login, "13800000000", "123456");
        waitFor("login", login::isFinishing);
        assertEquals("1", SharePreferencesUtil.INSTANCE.getUid());
        assertEquals("1", ContentValue.UID);
        assertEquals(SharePreferencesUtil.INSTANCE.getToken(), ContentValue.TOKEN);
        assertFalse(ContentValue.TOKEN.isEmpty());
        assertEquals("演示用户", SharePreferencesUtil.INSTANCE.getUser().getName());
        assertEquals(MD5Util.md5("1"), imUser());
        // Login finishes only itself; the home screen stays open under it.
        assertFalse(main.isFinishing());
        // The IM account holds the password the server issued, not one made from the id.
        String issued = SharePreferencesUtil.INSTANCE.getUser().getJPassword();
        assertNotEquals(MD5Util.md5("1"), issued);
        IMService.get().session(MD5Util.md5("1"), issued);
    }

    /**
     * After a code is sent the button is disabled and counts down from 60 on the test clock, and
     * is enabled again with retry text once the countdown ends. The new account then logs in with
     * id 9.
     */
    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.image_xieyi));
        click(login.findViewById(R.id.tvRegister));
        RegisterActivity reg = next(RegisterActivity.class);
        assertEquals("注册", text(reg, R.id.tvTitle));

        TestScheduler clock = clock();
        type(reg, R.id.etPhone, "13912345678");
        click(reg.findViewById(R.id.tvGetCode));
        waitFor("code sent", () -> server.lastCode("13912345678") != null && !reg.findViewById(R.id.tvGetCode).isEnabled());
        // The zero tick shows the countdown's first value, the full 60 seconds.
        tick(clock, 0);
        assertEquals("(60秒)", text(reg, R.id.tvGetCode));
        // Sixty seconds later the countdown is over.
        tick(clock, 60);
        assertEquals("点击重试", text(reg, R.id.tvGetCode));
        assertTrue(reg.findViewById(R.id.tvGetCode).isEnabled());

        type(reg, R.id.etCode, server.lastCode("13912345678"));
        type(reg, R.id.etPassword, "abc123");
        click(reg.findViewById(R.id.tvRegister));
        waitFor("registered", reg::isFinishing);
        assertEquals("注册成功", toast());

        // The login screen left under the finished register screen is reused for the new account.
        logIn(login, "13912345678", "abc123");
        waitFor("login", login::isFinishing);
        assertEquals("13912345678", SharePreferencesUtil.INSTANCE.getUser().getPhone());
        // New accounts take ids after the four users and the lawyers' and editor's accounts 5 to 8.
        assertEquals("9", SharePreferencesUtil.INSTANCE.getUid());
    }

    /**
     * The reset screen's countdown uses its own texts: no brackets and a resend label. After the
     * reset, user 2's old password gets the wrong-credentials toast and nothing is stored, while
     * the new password logs in.
     */
    @Test
    public void resetForgottenPasswordThenOnlyTheNewOneLogsIn() {
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.tvRight));
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);

        TestScheduler clock = clock();
        type(forget, R.id.etPhone, "13800000001");
        click(forget.findViewById(R.id.tvGetCode));
        waitFor("code sent", () -> server.lastCode("13800000001") != null && !forget.findViewById(R.id.tvGetCode).isEnabled());
        tick(clock, 0);
        assertEquals("60秒", text(forget, R.id.tvGetCode));
        tick(clock, 60);
        assertEquals("点击重发", text(forget, R.id.tvGetCode));

        type(forget, R.id.etCode, server.lastCode("13800000001"));
        type(forget, R.id.etPassword, "newpass1");
        click(forget.findViewById(R.id.tvRight));
        waitFor("reset", forget::isFinishing);
        assertEquals("修改成功", toast());

        // The box is ticked only here, so reaching the reset screen and resetting did not need it.
        click(login.findViewById(R.id.image_xieyi));
        logIn(login, "13800000001", "123456");
        waitToast("账号或密码错误");
        assertEquals("", SharePreferencesUtil.INSTANCE.getUid());
        logIn(login, "13800000001", "newpass1");
        waitFor("login", login::isFinishing);
        assertEquals("2", SharePreferencesUtil.INSTANCE.getUid());
    }

    /**
     * Merchant registration is opened from settings by a logged-in user. The first step titles
     * itself for merchants. The second step needs the ID and licence numbers, a brand from the
     * wheel and an uploaded licence picture before the application is accepted.
     */
    @Test
    public void registerAsMerchantFromSettings() throws Exception {
        MainActivity main = startLoggedIn("13800000000", "123456");
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_my);
        idle();
        click(main.findViewById(R.id.ivSite));
        UserSetActivity set = next(UserSetActivity.class);
        click(set.findViewById(R.id.llRegisterMerchant));
        RegisterActivity reg = next(RegisterActivity.class);
        assertEquals("商户注册", text(reg, R.id.tvTitle));

        type(reg, R.id.etPhone, "13955550000");
        click(reg.findViewById(R.id.tvGetCode));
        waitFor("code", () -> !reg.findViewById(R.id.tvGetCode).isEnabled());
        type(reg, R.id.etCode, server.lastCode("13955550000"));
        type(reg, R.id.etPassword, "shop123");
        click(reg.findViewById(R.id.tvRegister));
        // Asserted at once, with no wait: the first merchant step finishes on the click itself.
        assertTrue(reg.isFinishing());
        RegisterNextActivity shop = next(RegisterNextActivity.class);

        type(shop, R.id.etName, "张三");
        type(shop, R.id.etCardNum, "11010519491231002X");
        type(shop, R.id.etBusinessName, "91110000100000000X");
        click(shop.findViewById(R.id.llMerchant));
        // Waits for a showing dialog that holds a NumberPicker.
        waitFor("brand picker", () -> picker() != null);
        View picker = picker().getWindow().getDecorView();
        NumberPicker brands = find(picker, NumberPicker.class);
        // Picks the last brand by moving the wheel to its highest index before confirming.
        brands.setValue(brands.getMaxValue());
        ArrayList<View> ok = new ArrayList<>();
        picker.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        click(ok.get(0));
        assertEquals("北屿汽车", text(shop, R.id.tvMerchant));

        File file = picture("licence.png");
        click(shop.findViewById(R.id.ivAdd));
        pick(shop, file);
        // A non-empty getImg() shows the upload has completed.
        waitFor("licence uploaded", () -> !shop.getImg().isEmpty());

        click(shop.findViewById(R.id.tvSubmit));
        waitFor("applied", shop::isFinishing);
        assertEquals("申请成功，请耐心等待审核！", toast());
    }

    /**
     * The QQ-labelled button here leads to a login through the Sina Weibo platform. The stored
     * user takes that platform's local user name, and the IM name is the md5 of the new id.
     */
    @Test
    public void logInWithMicroblogAccount() {
        MainActivity main = startApp();
        LoginActivity login = openLogin(main);
        click(login.findViewById(R.id.image_xieyi));
        click(login.findViewById(R.id.ivQQLogin));
        waitFor("login", login::isFinishing);
        UserEntity user = SharePreferencesUtil.INSTANCE.getUser();
        assertEquals(SinaWeibo.LOCAL_USER_NAME, user.getName());
        assertEquals(user.getId(), ContentValue.UID);
        assertEquals(MD5Util.md5(user.getId()), imUser());
    }

    /**
     * Logout clears the IM login, the stored uid and user, and ContentValue.UID. It finishes both
     * settings and home, and opens login with an empty message. A WeChat login from there stores
     * that user and starts the home screen again.
     */
    @Test
    public void logOutShowsLoginAndChatAppLoginOpensHome() {
        MainActivity main = startLoggedIn("13800000000", "123456");
        main.<BottomNavigationView>findViewById(R.id.navigation).setSelectedItemId(R.id.navigation_my);
        idle();
        click(main.findViewById(R.id.ivSite));
        UserSetActivity set = next(UserSetActivity.class);
        click(set.findViewById(R.id.tvLogOut));
        // Checked right after the click, so logout clears the stored user and the IM login without
        // waiting on a request.
        assertNull(imUser());
        assertEquals("", SharePreferencesUtil.INSTANCE.getUid());
        assertNull(SharePreferencesUtil.INSTANCE.getUser());
        assertEquals("", ContentValue.UID);
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());

        LoginActivity login = next(LoginActivity.class);
        assertEquals("", login.getIntent().getStringExtra("message"));
        click(login.findViewById(R.id.image_xieyi));
        click(login.findViewById(R.id.ivWechat));
        waitFor("login", () -> SharePreferencesUtil.INSTANCE.getUser() != null);
        assertEquals(Wechat.LOCAL_USER_NAME, SharePreferencesUtil.INSTANCE.getUser().getName());
        assertEquals(MD5Util.md5(SharePreferencesUtil.INSTANCE.getUid()), imUser());
        // Unlike a login opened from the My tab, this one must start a fresh home screen, since
        // the old one finished at logout.
        next(MainActivity.class);
    }

    @Test
    public void agreementMustBeTickedBeforeLoginRegisterOrThirdParty() {
        // Each of the four entry points is refused with AGREE while the box is unticked. Resetting
        // ShadowToast before each click makes sure the toast read belongs to that click.
        LoginActivity login = openLogin(startApp());
        type(login, R.id.etPhone, "13800000000");
        type(login, R.id.etPassword, "123456");
        for (int id : new int[] {R.id.tvLogin, R.id.tvRegister, R.id.ivQQLogin, R.id.ivWechat}) {
            ShadowToast.reset();
            click(login.findViewById(id));
            assertEquals(AGREE, toast());
        }
        // Ticking twice unticks it again.
        click(login.findViewById(R.id.image_xieyi));
        click(login.findViewById(R.id.image_xieyi));
        ShadowToast.reset();
        click(login.findViewById(R.id.tvLogin));
        assertEquals(AGREE, toast());
        // After idling there is still no uid and no started activity, so the refused login sent
        // nothing that could complete later.
        idle();
        assertEquals("", SharePreferencesUtil.INSTANCE.getUid());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRejectsBadPhoneBlankAndWrongPasswordAndImFailure() {
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.image_xieyi));
        // 12800000000 is refused for its format, its second digit being 2. This check, like the
        // empty-phone and blank-password ones, gives its toast right after the click.
        logIn(login, "12800000000", "123456");
        assertEquals("手机号格式错误", toast());
        logIn(login, "", "123456");
        assertEquals("手机号不能为空", toast());
        // A single space counts as an empty password.
        logIn(login, "13800000000", " ");
        assertEquals("密码不能为空", toast());
        logIn(login, "13800000000", "654321");
        waitToast("账号或密码错误");
        assertEquals("", SharePreferencesUtil.INSTANCE.getUid());

        // The IM account of user 1 holds another password: the login does not stick.
        IMService.get().session(MD5Util.md5("1"), "other");
        logIn(login, "13800000000", "123456");
        waitToast("IM上线失败");
        // The server accepted the password but the IM step failed, and nothing is kept: uid stays
        // empty and the screen stays open.
        assertEquals("", SharePreferencesUtil.INSTANCE.getUid());
        assertFalse(login.isFinishing());
    }

    @Test
    public void codesArePhoneBoundAndChecked() {
        LoginActivity login = openLogin(startApp());
        click(login.findViewById(R.id.image_xieyi));
        click(login.findViewById(R.id.tvRegister));
        RegisterActivity reg = next(RegisterActivity.class);
        // A phone failing the check sends no code; a registered phone gets none either.
        type(reg, R.id.etPhone, "1391234567");
        click(reg.findViewById(R.id.tvGetCode));
        assertEquals("手机号格式错误", toast());
        type(reg, R.id.etPhone, "13800000002");
        click(reg.findViewById(R.id.tvGetCode));
        waitToast("该手机号已注册");
        assertTrue(reg.findViewById(R.id.tvGetCode).isEnabled());

        type(reg, R.id.etPhone, "13912345678");
        click(reg.findViewById(R.id.tvGetCode));
        waitFor("code sent", () -> server.lastCode("13912345678") != null);
        String code = server.lastCode("13912345678");
        // Chooses a code certain to differ from the one sent: 000001 if the sent code is 000000,
        // otherwise 000000.
        type(reg, R.id.etCode, code.equals("000000") ? "000001" : "000000");
        type(reg, R.id.etPassword, "abc123");
        click(reg.findViewById(R.id.tvRegister));
        waitToast("验证码错误");
        type(reg, R.id.etCode, "12345");
        click(reg.findViewById(R.id.tvRegister));
        assertEquals("验证码格式错误", toast());
        type(reg, R.id.etCode, code);
        // abc12 has five characters, one short of six.
        type(reg, R.id.etPassword, "abc12");
        click(reg.findViewById(R.id.tvRegister));
        assertEquals("密码不能小于6位", toast());
        assertFalse(reg.isFinishing());

        // The merchant screen compares the returned code with the phone it was sent to.
        Intent merchant = new Intent(login, RegisterActivity.class).putExtra("type", 1);
        RegisterActivity shop = Robolectric.buildActivity(RegisterActivity.class, merchant).setup().get();
        type(shop, R.id.etPhone, "13955550000");
        click(shop.findViewById(R.id.tvGetCode));
        waitFor("code", () -> !shop.findViewById(R.id.tvGetCode).isEnabled());
        String sent = server.lastCode("13955550000");
        type(shop, R.id.etCode, sent.equals("000000") ? "000001" : "000000");
        type(shop, R.id.etPassword, "shop123");
        click(shop.findViewById(R.id.tvRegister));
        // The toast comes at once, so the merchant screen checks the code and the phone on the
        // device against what the send returned.
        assertEquals("验证码手机号校验失败", toast());
        // Cleared so the second, identical toast can't be mistaken for the first.
        ShadowToast.reset();
        type(shop, R.id.etCode, sent);
        type(shop, R.id.etPhone, "13955550001");
        click(shop.findViewById(R.id.tvRegister));
        assertEquals("验证码手机号校验失败", toast());
        type(shop, R.id.etPhone, "13955550000");
        // shop1 has five characters; the merchant screen states its rule as 6 to 20.
        type(shop, R.id.etPassword, "shop1");
        click(shop.findViewById(R.id.tvRegister));
        assertEquals("密码不能小于6位大于20位", toast());
        assertFalse(shop.isFinishing());
    }

    /**
     * First showing dialog that holds a NumberPicker, or null; closed dialogs and dialogs with no
     * wheel are skipped.
     */
    private static Dialog picker() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), NumberPicker.class) != null) return d;
        }
        return null;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null.
     */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

}
