/*
 * Robolectric tests of the first start. StartActivity shows a dialog whose text names 隐私保护协议.
 * Accepting opens MainActivity on the home tab, and later launches go straight there. Declining
 * finishes the activity, and the dialog comes back on the next launch.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.StartActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity;
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.IndexFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsWelcomeAndAcceptingOpensHome() {
        launch();
        // A first launch shows exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.agreement_tv)).getText().toString().contains("隐私保护协议"));

        click(dialog.findViewById(R.id.btn_ok));
        MainActivity main = next(MainActivity.class);
        assertEquals(R.id.navigation_home, main.<BottomNavigationView>findViewById(R.id.navigation).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof IndexFragment);

        // Later starts go straight to the home screen.
        StartActivity again = launch();
        // getNextStartedActivity consumes each intent it returns, so the null that follows shows
        // MainActivity was the only activity this launch started.
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void decliningFinishesAndAsksAgainNextStart() {
        StartActivity start = launch();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(start.isFinishing());
        // Declining starts no activity at all; this is checked on the application rather than on
        // the activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        launch();
        // The dialog showing again means declining did not record acceptance.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
