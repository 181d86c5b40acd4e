package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.GravityCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

import app.main2.TicketsPagerAdapter;
import app.order.ProductOrderFragment;
import app.ordersummary.TicketsFragment;
import no.ralmelin.android.information.InformationActivity;
import no.welvador.android.R;
import testing.Phone;

/**
 * The main screen: the wizard first for a user without a profile; toolbar, drawer and the tab row with the Buy and My tickets tabs. The drawer's items open their screens:
 * nav_info (InformationActivity), nav_real_time (StopMonitoringActivity, see StopMonitoringActivityTest),
 * nav_travel_planner and nav_messages (see FaraMessagingServiceTest).
 */
@RunWith(AppRunner.class)
public class DataGrafikkActivityTest {

    /**
     * Lets the drawer finish sliding. Robolectric draws no frames of its own, and the drawer moves
     * as it is drawn: the window is drawn while the clock runs.
     */
    private static void settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so this needs a laid-out window,
        // as after setup().
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 10 steps of 100 ms give one second of clock, with a draw after each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(canvas);
        }
    }

    /** The main screen as the wizard opens it for a user who skipped it (no profile). */
    private static DataGrafikkActivity mainScreen() {
        Intent skipped = new Intent(RuntimeEnvironment.getApplication(), DataGrafikkActivity.class)
                .putExtra(InitActivity.EXTRA_LAUNCH_STATE, 0);
        return Robolectric.buildActivity(DataGrafikkActivity.class, skipped).setup().get();
    }

    @Test
    public void aUserWithoutAProfileWhoSkipsTheWizardStaysOnTheMainScreen() throws Exception {
        Phone phone = Phone.launch();
        InitActivity wizard = phone.runUntilShown(InitActivity.class);
        wizard.skipButton.performClick();
        phone.runUntilShown(DataGrafikkActivity.class);
        // Runs on so that a return to the wizard would show before the check.
        phone.run(2);
        assertTrue(phone.screen() instanceof DataGrafikkActivity);
        // The wizard finished instead of staying below the main screen.
        assertTrue(wizard.isDestroyed());
    }

    @Test
    public void showsToolbarDrawerAndTabs() {
        DataGrafikkActivity activity = mainScreen();

        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        assertEquals(activity.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        assertEquals(2, activity.tabLayout.getTabCount());

        Menu menu = activity.navigationView.getMenu();
        // The drawer's items must appear in this order; they are compared index by index.
        int[] items = { R.id.nav_travel_planner, R.id.nav_real_time, R.id.nav_messages, R.id.nav_info };
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getItem(i).getItemId());
        }

        // The toolbar's home button opens the drawer and closes it again.
        ImageButton home = null;
        // The home button has no id; it is found as the toolbar's ImageButton, the last one if
        // there are several.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                home = (ImageButton) activity.toolbar.getChildAt(i);
            }
        }
        // With the indicator enabled the home button toggles the drawer rather than going up.
        assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());
        home.performClick();
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        home.performClick();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        // nav_info closes the drawer and opens the information screen.
        activity.drawerLayout.openDrawer(GravityCompat.START);
        settle(activity);
        menu.performIdentifierAction(R.id.nav_info, 0);
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(InformationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheBuyAndMyTicketsTabsWithTheirFragments() {
        DataGrafikkActivity activity = mainScreen();
        // Lets the pager add and resume its fragments.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("BUY", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("MY TICKETS", activity.tabLayout.getTabAt(1).getText().toString());
        TicketsPagerAdapter tabs = (TicketsPagerAdapter) activity.pager.getAdapter();
        // isResumed() below only means something if getItem returns the instances the pager shows.
        assertTrue(tabs.getItem(0) instanceof ProductOrderFragment);
        assertTrue(tabs.getItem(1) instanceof TicketsFragment);
        // The Buy tab is on screen with its list of what can be bought.
        assertEquals(0, activity.pager.getCurrentItem());
        assertTrue(tabs.getItem(0).isResumed());
        assertNotNull(activity.findViewById(R.id.product_list));

        // Selecting the tab has to move the pager to it.
        activity.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(tabs.getItem(1).isResumed());
    }

    @Test
    public void launchOpensTheMainScreenWithItsExtras() {
        DataGrafikkActivity activity = mainScreen();
        Bundle extras = new Bundle();
        extras.putString("from", "wizard");

        BaseActivity2.launch(activity, 0, extras);

        // The started intent must carry the extras passed to launch.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataGrafikkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("wizard", started.getStringExtra("from"));
    }
}
