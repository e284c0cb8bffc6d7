/*
 * Drives the complaint wizard through the UI: region and name, then brand search, then vehicle
 * details with pickers and choice screens, then title, text and photos, then phone and SMS code.
 * fill runs the first four steps and returns the phone screen. With checks on, it first calls
 * stops while each required field is still empty or wrong, asserting the toast and that no screen
 * was started. Choice screens and the image picker, opened for result, are built by hand, and
 * their answer is handed back with receiveResult. The code the backend sent is read with
 * server.lastCode, and photo1 and photo2 are set by photos before the picture slots use them.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainAppealActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainQuestionActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintCompanyActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintContentActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintEditActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintPhoneActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintSuccessActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Issue 7: the six-step complaint wizard, from the home page's tvComplaint to the success screen. */
public class ComplaintWizardTest extends AppTestBase {
    /**
     * Used both to log in and for the SMS step; server.lastCode is looked up by this number.
     */
    private static final String PHONE = "13800000000";
    /**
     * Null until photos runs inside fill.
     */
    private File photo1, photo2;

    @Test
    public void fileAComplaintFromHomeToSuccess() throws Exception {
        MainActivity main = startLoggedIn(PHONE, "123456");
        click(main.findViewById(R.id.tvComplaint));
        ComplaintPhoneActivity phone = fill(next(ComplaintActivity.class), false);

        type(phone, R.id.etPhone, PHONE);
        click(phone.findViewById(R.id.tvGetCode));
        // The backend records the code it sends, and the send runs off the main thread, so this
        // polls.
        waitFor("the SMS code", () -> server.lastCode(PHONE) != null);
        // The button text becomes a countdown such as "(9秒)", matching \(\d+秒\).
        waitFor("the countdown", () -> text(phone, R.id.tvGetCode).matches("\\(\\d+秒\\)"));
        assertFalse(phone.findViewById(R.id.tvGetCode).isEnabled());
        type(phone, R.id.etCode, server.lastCode(PHONE));
        click(right(phone));
        // started only peeks, so the intent stays queued for the next call below.
        waitFor("the success screen", () -> started(ComplaintSuccessActivity.class));

        ComplaintSuccessActivity success = next(ComplaintSuccessActivity.class);
        assertTrue(success.getIntent().getStringExtra("ad").endsWith("/files/seed/ad.png"));
        assertEquals(View.VISIBLE, success.findViewById(R.id.adLayout).getVisibility());
        click(success.findViewById(R.id.tvBackMain));

        // The home feed (findComplain) shows the new complaint first, with what each step filled in.
        RecyclerView feed = next(MainActivity.class).findViewById(R.id.rcComplaint);
        // rows lays the list out before reading its adapter.
        waitFor("the home feed", () -> !rows(feed).getData().isEmpty());
        ComplaintEntity c = (ComplaintEntity) rows(feed).getData().get(0);
        assertEquals("刹车异响", c.getTitle());
        assertEquals(Integer.valueOf(1), c.getStated());
        assertEquals("演示用户", c.getUsername());
        assertEquals("北京市/北京市/东城区/张三", c.getProvince() + "/" + c.getCity() + "/" + c.getArea() + "/" + c.getName());
        assertEquals("云岚汽车/云岚一型/1-6万元", c.getBname() + "/" + c.getVehicleType() + "/" + c.getMoney());
        assertEquals("京A12345/12000/1,3/2", c.getNumberPlate() + "/" + c.getMileage() + "/" + c.getProblemId() + "/" + c.getAppealId());
        assertEquals(2, c.getImg().split(",").length);
    }

    @Test
    public void eachStepStopsOnItsChecksAndAWrongCodeIsRefused() throws Exception {
        // A guest is sent to login first, and goes on with the wizard once logged in.
        click(startApp().findViewById(R.id.tvComplaint));
        // next drops every queued intent before the match, so the wizard's first screen is taken
        // before the LoginActivity started after it.
        ComplaintActivity region = next(ComplaintActivity.class);
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.image_xieyi).performClick();
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, "123456");
        click(login.findViewById(R.id.tvLogin));
        // Once login finishes, the region screen built above is still the one being filled.
        waitFor("login", login::isFinishing);

        ComplaintPhoneActivity phone = fill(region, true);
        stops(phone, "手机号不能为空");
        type(phone, R.id.etPhone, "12345");
        stops(phone, "手机号格式错误");
        // Cleared so toast() can only return what this tap showed.
        ShadowToast.reset();
        click(phone.findViewById(R.id.tvGetCode));
        assertEquals("手机号格式错误", toast());
        // A refused number starts no countdown, so the button stays enabled.
        assertTrue(phone.findViewById(R.id.tvGetCode).isEnabled());
        type(phone, R.id.etPhone, PHONE);
        stops(phone, "验证码不能为空");
        type(phone, R.id.etCode, "12");
        stops(phone, "验证码格式错误");

        click(phone.findViewById(R.id.tvGetCode));
        waitFor("the SMS code", () -> server.lastCode(PHONE) != null);
        String code = server.lastCode(PHONE);
        // The chosen code always differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        type(phone, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        click(right(phone));
        // The code is checked by the backend asynchronously, so the refusal toast is polled.
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(ComplaintSuccessActivity.class));
    }

    /** Steps 1 to 4; with checks, "next" is first tapped while the field that stops it is still empty or wrong. */
    private ComplaintPhoneActivity fill(ComplaintActivity region, boolean checks) throws Exception {
        if (checks) stops(region, "地区必选");
        click(region.findViewById(R.id.tvPlace));
        // The picker is confirmed with its first options, which fill the region text checked next.
        confirmPicker();
        assertEquals("北京市-北京市-东城区", text(region, R.id.tvPlace));
        if (checks) stops(region, "姓名必填");
        type(region, R.id.etName, "张三");
        click(right(region));

        ComplaintCompanyActivity company = next(ComplaintCompanyActivity.class);
        RecyclerView brands = company.findViewById(R.id.rcCompany);
        // Sixteen rows appear only after both pages of brands have loaded.
        waitFor("both pages of brands", () -> rows(brands).getData().size() == 16);
        type(company, R.id.edSeo, "云岚");
        // The Enter key sent to the search field starts the search.
        company.findViewById(R.id.edSeo).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the search", () -> rows(brands).getData().size() == 1);
        if (checks) { // the clear icon at the field's right end empties it
            View seo = company.findViewById(R.id.edSeo);
            // The field gets a real width only after layout, and the touch needs it to land at the
            // right end.
            layout(company.getWindow().getDecorView());
            // ACTION_UP at x = width - 2, y = 5, metaState 0, lands on the clear icon.
            seo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seo.getWidth() - 2, 5, 0));
            assertEquals("", text(company, R.id.edSeo));
        }
        // After the search, row 0 is the only brand left.
        click(row(brands, 0));

        ComplaintEditActivity edit = next(ComplaintEditActivity.class);
        assertEquals("云岚汽车", text(edit, R.id.tvCompany));
        if (checks) stops(edit, "车牌号必填");
        type(edit, R.id.etLicense, "京A1234");
        // One character short of the plate accepted next, so it is refused as malformed.
        if (checks) stops(edit, "车牌号错误");
        type(edit, R.id.etLicense, "京A12345");
        if (checks) stops(edit, "当前里程必填");
        type(edit, R.id.etMileage, "12000");
        if (checks) stops(edit, "车型必填");
        // The model field gets its click listener only after the models load, so that listener is
        // the sign to wait for.
        waitFor("the models", () -> edit.findViewById(R.id.tvModel).hasOnClickListeners());
        click(edit.findViewById(R.id.tvModel));
        confirmPicker();
        if (checks) stops(edit, "消费金额必填");
        click(edit.findViewById(R.id.tvMoney));
        confirmPicker();
        if (checks) stops(edit, "购买日期必填");
        click(edit.findViewById(R.id.tvBuyTime));
        // Accepts the date picker's preset date; the field must then read yyyy-MM-dd.
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(text(edit, R.id.tvBuyTime).matches("\\d{4}-\\d{2}-\\d{2}"));
        if (checks) stops(edit, "投诉问题必填");
        // Ticks the first and third question rows; the field shows both, joined by a comma.
        tick(edit, R.id.tvQuestion, ComplainQuestionActivity.class, R.id.rcQuestion, 0, 2);
        assertEquals("发动机,离合器", text(edit, R.id.tvQuestion));
        if (checks) stops(edit, "投诉诉求必填");
        tick(edit, R.id.tvAppeal, ComplainAppealActivity.class, R.id.rcAppeal, 1);
        assertEquals("换车", text(edit, R.id.tvAppeal));
        click(right(edit));

        ComplaintContentActivity content = next(ComplaintContentActivity.class);
        if (checks) stops(content, "标题必填");
        type(content, R.id.edTitle, "刹车异响");
        if (checks) stops(content, "内容必填");
        type(content, R.id.edContent, "低速刹车时有异响");
        if (checks) stops(content, "行驶本必传");
        photos();
        pick(content, R.id.ivInvoice, photo1);
        // Slot 0 of getImgArray is the invoice and slot 1 the licence; each is non-empty once its
        // upload answers.
        waitFor("the invoice upload", () -> !content.getImgArray().get(0).isEmpty());
        pick(content, R.id.ivLicense, photo1);
        waitFor("the licence upload", () -> !content.getImgArray().get(1).isEmpty());
        pick(content, R.id.ivFault, photo1, photo2);
        // Each picked fault photo adds one row to the screen's adapter, so two files give 2.
        waitFor("the fault photo uploads", () -> content.getAdapter().getData().size() == 2);
        click(right(content));
        return next(ComplaintPhoneActivity.class);
    }

    /** Two small real PNGs where the picker looks, with the permissions it needs. */
    private void photos() throws Exception {
        // picture writes a 16x16 PNG to the public Pictures folder and grants the camera and
        // storage permissions.
        photo1 = picture("fault1.png");
        photo2 = picture("fault2.png");
    }

    /** Taps a picture slot and picks the files in the image picker. */
    private void pick(Activity screen, int slot, File... files) {
        // The tap starts the picker for result; the inherited pick then takes that request and
        // delivers the result.
        click(screen.findViewById(slot));
        pick(screen, files);
    }

    /** Opens a choice screen for result, ticks the rows and confirms, and hands its result back. */
    private void tick(Activity edit, int field, Class<? extends Activity> type, int list, int... picks) {
        click(edit.findViewById(field));
        // Consumes the request the tap made and checks it opened the expected choice screen.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        Activity choice = Robolectric.buildActivity(type, request.intent).setup().get();
        RecyclerView rv = choice.findViewById(list);
        waitFor("the choices", () -> !rows(rv).getData().isEmpty());
        // Each row's tvBoxAppeal is its tick box, on both the question and the appeal screens.
        for (int p : picks) click(row(rv, p).findViewById(R.id.tvBoxAppeal));
        click(right(choice));
        // Delivers the choice screen's result code and data to the edit screen, as Android would
        // on return.
        shadowOf(edit).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    /** Taps the title's right text ("下一步"/"提交"): it shows the message and starts nothing. */
    private void stops(Activity screen, String message) {
        // Peeked, not taken: an unchanged head of the queue after the tap counts as nothing
        // started.
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ShadowToast.reset();
        click(right(screen));
        // toast idles the looper first, so a toast posted by the tap is counted.
        assertEquals(message, toast());
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** Confirms the options picker with what it shows first. */
    private void confirmPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Finds the confirm button by its text, since the picker dialog's views have no ids here.
        dialog.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }

    private boolean started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // An intent with no component cannot match, so that case is checked before its class name
        // is read.
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    private static View right(Activity screen) {
        return screen.findViewById(R.id.tvRight);
    }

    private static BaseQuickAdapter<?, ?> rows(RecyclerView rv) {
        // The list is laid out at 1080x1920 on every call, so its adapter data is read after a
        // layout pass.
        layout(rv);
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
