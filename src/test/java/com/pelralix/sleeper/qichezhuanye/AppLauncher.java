/*
 * Brings up the replacement backend, points the app's HTTP layer at its URL and runs the launcher
 * screen through Robolectric's lifecycle. settle drains the main looper while background requests
 * answer. show renders the screen, and any dialog still showing, into one bitmap. print dumps
 * visible texts depth-first. With acceptance on, the dialog's OK button is tapped, and the
 * activity it started is rebuilt from its intent and shown the same way.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralix.sleeper.mts.http.retrofit.RetrofitUtils;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import backend.Server;

/**
 * Starts the app as Android would (App, then the launcher StartActivity) against the replacement
 * backend, prints the texts on the screen and writes target/screen-*.png. With -Dlaunch.accept=true
 * it accepts the welcome dialog and shows the home screen too. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Integer.getInteger gives 0 when launch.port is unset, the same port the test base passes
        // to Server.start.
        Server server = Server.start(Integer.getInteger("launch.port", 0));
        // Set before the activity is built, because the screen may ask the backend during setup.
        System.setProperty(RetrofitUtils.SERVER_PROPERTY, server.url());
        System.out.println("backend: " + server.url());
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle();
        show(screen, "start");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (Boolean.getBoolean("launch.accept") && dialog != null && dialog.isShowing()) {
            // Tapping OK is expected to start the next screen, whose intent is taken from the
            // application's started-activity queue.
            dialog.findViewById(R.id.btn_ok).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The class is resolved from the intent's component, and the intent is passed in so
            // the new screen sees its extras.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            show(screen, "home");
        }
        server.stop();
    }

    /** Lets the screen load what it asks the backend for. */
    private static void settle() throws InterruptedException {
        // A hundred rounds of idle plus a 20 ms sleep give about two seconds, so posted
        // main-thread work runs and request threads can answer.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At the configured 360x640 dp and xhdpi (2x), the screen is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View content = dialog.getWindow().getDecorView();
            // The dialog window is not part of the activity's view tree, so it is measured by
            // hand: exactly 90% of the width (720 * 9 / 10 = 648) and at most the full height.
            content.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            // Half-transparent black over the drawn screen dims it before the dialog goes on top.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            // Centres the dialog, for example (720 - 648) / 2 = 36 px from the left.
            canvas.translate((bitmap.getWidth() - content.getWidth()) / 2f, (bitmap.getHeight() - content.getHeight()) / 2f);
            content.draw(canvas);
            System.out.println("== dialog");
            print(content);
        }
        // A relative path, so the target directory must already exist under the working directory
        // or the stream throws.
        String file = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons and edit fields are printed too, but empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
