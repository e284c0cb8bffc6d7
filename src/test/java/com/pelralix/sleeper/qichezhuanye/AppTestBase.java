package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelralix.sleeper.mts.ContentValue;
import com.pelralix.sleeper.mts.http.retrofit.RetrofitUtils;
import com.pelralix.sleeper.mts.tools.manager.ActivityStackManager;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.StartActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Server;
import cn.jpush.im.android.api.IMService;

/**
 * Runs the app as Android would under Robolectric (App, then the activities it starts), against a
 * fresh replacement backend on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Server server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server. Port 0 lets it pick a free one.
        server = Server.start(0);
        System.setProperty(RetrofitUtils.SERVER_PROPERTY, server.url());
        IMService.reset();
        // A new process starts without these; Robolectric keeps statics from test to test.
        ContentValue.UID = "";
        ContentValue.TOKEN = "";
    }

    @After
    public void stopServer() {
        // The stack manager's instance outlives a test. Finishing its activities keeps them out of
        // the next test.
        ActivityStackManager.Companion.getInstance().finishAllActivity();
        server.stop();
    }

    /** Lets the main looper run until the condition holds (requests run on other threads). */
    protected void waitFor(String what, BooleanSupplier condition) {
        // There is a 10 s deadline. fail() throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle before each check, so results that request threads have posted are handled
            // first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The sleep gives the server and request threads time between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // BooleanSupplier and this method cannot throw a checked exception, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity, as the launcher does. */
    protected StartActivity launch() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        return start;
    }

    /** Starts the app and accepts the welcome dialog when it shows: the app's home screen. */
    protected MainActivity startApp() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is accepted only when it shows. Otherwise MainActivity is taken directly.
        if (dialog != null && dialog.isShowing()) click(dialog.findViewById(R.id.btn_ok));
        return next(MainActivity.class);
    }

    /** Starts the app and logs in with phone and password from the My tab. */
    protected MainActivity startLoggedIn(String phone, String password) {
        MainActivity main = startApp();
        // As a guest, selecting the My tab starts LoginActivity.
        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.navigation)
                .setSelectedItemId(R.id.navigation_my);
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.image_xieyi).performClick();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, password);
        click(login.findViewById(R.id.tvLogin));
        // The login screen finishes itself on success. main stays the home screen that is
        // returned.
        waitFor("login", login::isFinishing);
        return main;
    }

    /** The next activity the app started, created as Android would create it. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent;
        // getNextStartedActivity consumes intents. Those before the match are dropped for good, so
        // ask for activities in the order they were started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                // The activity is built from the started intent, so its extras reach it.
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return activity;
            }
        }
        fail("no " + type.getSimpleName() + " was started");
        // fail() always throws; this return is never reached.
        return null;
    }

    protected void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view of the list's row at position, scrolled into sight. */
    protected static View row(RecyclerView list, int position) {
        // Scroll and idle first. An unbound or off-screen row has no holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** A picture on the device's storage, and the permissions the image picker asks for. */
    protected static File picture(String name) throws IOException {
        // These permissions are granted before the picker starts, so it does not stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 16 x 16 PNG, so the picker and any upload get a decodable image.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the files in the image picker that the screen started, and hands its answer back. */
    protected void pick(Activity screen, File... files) {
        // The screen must already have started the picker for a result. Otherwise request is null.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, request.intent).setup().get();
        View decor = picker.getWindow().getDecorView();
        // The picker is laid out at 1080 x 1920. Until it is laid out, its grid has no item views
        // to find by tag.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Picker items are tagged with the file's absolute path, and the confirm button with
        // "matisse_confirm".
        for (File file : files) click(decor.findViewWithTag(file.getAbsolutePath()));
        click(decor.findViewWithTag("matisse_confirm"));
        // The picker's result code and data go to the screen's onActivityResult.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    protected String toast() {
        // Idle first, so a toast posted by the last action is shown before it is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
