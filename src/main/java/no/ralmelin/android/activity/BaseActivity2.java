package no.ralmelin.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import javax.inject.Inject;

import app.callbacks.NavMessageCountCallback;
import app.callbacks.NavigationListenerHolder;
import app.di.AppComponent;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import no.ralmelin.android.database.PushMessage;

import no.priteria.routeplanner.common.CommonInfo;
import no.ralmelin.android.information.InformationActivity;
import no.ralmelin.android.rti.StopMonitoringActivity;
import no.welvador.android.R;

/**
 * Base of the screens with the navigation drawer (the main screen, the journey planner,
 * information, real-time departures, messages), on the common screen base BaseActivity. It holds the toolbar, the drawer with its toggle
 * and the progress dialog, and opens the screen of a drawer item. A subclass's layout has
 * R.id.toolbar, R.id.drawer_layout and R.id.navigation_view; they are set up as soon as the
 * subclass sets its layout, so they are there in its onCreate and onStart. The drawer's Messages
 * item shows the count of unread messages, read again whenever the screen resumes or the drawer
 * opens.
 */
public abstract class BaseActivity2 extends BaseActivity {
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /** Toolbar home button: the drawer indicator, or an Up arrow while it is disabled. */
    public ActionBarDrawerToggle drawerToggle;
    /** The screen's progress dialog while one is shown. */
    public ProgressDialog progressDialog;
    /** The app's component; its message store gives the unread count (and MessageActivity marks read). */
    @Inject public AppComponent appComponent;

    /**
     * Opens the screen of a drawer item with the given extras; state 0 is the main screen, nav_info
     * InformationActivity, nav_real_time StopMonitoringActivity, nav_travel_planner
     * TravelPlannerActivity, nav_messages MessageActivity.
     */
    public static void launch(Activity activity, @IdRes int state, Bundle extras) {
        Class<?> screen;
        if (state == 0) {
            screen = CommonInfo.getInstance().getApplicationFeatures().getMainActivity();
        } else if (state == R.id.nav_info) {
            screen = InformationActivity.class;
        } else if (state == R.id.nav_real_time) {
            screen = StopMonitoringActivity.class;
        } else if (state == R.id.nav_travel_planner) {
            screen = TravelPlannerActivity.class;
        } else if (state == R.id.nav_messages) {
            screen = MessageActivity.class;
        } else {
            // An id with no screen opens nothing.
            return;
        }
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (activity instanceof InitActivity) {
            // From the wizard, done or skipped: the screen opens without sending the user back to it.
            intent.putExtra(InitActivity.EXTRA_LAUNCH_STATE, state);
        }
        activity.startActivity(intent);
    }

    /**
     * A user without a profile goes through the wizard on the way to this screen (unless he comes
     * from it); the wizard opens the screen again when it is done or skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the launch-state extra, a user without a profile is sent to the wizard. The
        // wizard sets that extra when it reopens this screen, so the user is not sent back in a
        // loop.
        if (!settings.hasProfile() && !getIntent().hasExtra(InitActivity.EXTRA_LAUNCH_STATE)) {
            startActivity(new Intent(this, InitActivity.class)
                    .putExtra(InitActivity.EXTRA_LAUNCH_STATE, getNavigationId())
                    .putExtra(InitActivity.EXTRA_LAUNCH_EXTRAS, getIntent().getExtras()));
            // The subclass's onCreate still runs to its end after this returns; the screen it sets
            // up is then closed.
            finish();
        }
    }

    /** The drawer item of this screen, 0 for none (the main screen). */
    @IdRes
    public int getNavigationId() {
        // Subclasses with a drawer item override this. It picks the checked item, the screen the
        // wizard returns to, and the item that only closes the drawer.
        return 0;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home button must be shown for the toggle to get its clicks in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // A second listener besides the toggle: each time the drawer opens, the unread count is
        // read again.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                showMessageCount();
            }
        });
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationListenerHolder(this));
        navigationView.setCheckedItem(getNavigationId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages can be marked read on other screens, so the count is read again on each resume.
        showMessageCount();
    }

    /** Counts the unread messages that have not expired, off the main thread, onto the Messages item. */
    public void showMessageCount() {
        // Held in disposables so the result is dropped once they are cleared.
        disposables.add(Single.fromCallable(() -> {
            int unread = 0;
            // Only messages not expired at this moment are counted.
            for (PushMessage message : appComponent.messageDao().getMessages(System.currentTimeMillis())) {
                if (!message.read) {
                    unread++;
                }
            }
            // The cast makes the Single's type Object, the type the callback takes.
            return (Object) unread;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new NavMessageCountCallback(navigationView)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After a restore the drawer may be open: the indicator follows its state.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer while its indicator is shown.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** A drawer item: this screen's own item only closes the drawer, another opens its screen. */
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes in both cases, even for this screen's own item.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == getNavigationId()) {
            return true;
        }
        launch(this, item.getItemId(), null);
        // The opened screen checks its own item.
        return false;
    }

    /** Shows the drawer indicator (true) or an Up arrow (false), e.g. while a detail page is open. */
    public void showToolbarNavigation(boolean show) {
        // While disabled, the toggle no longer takes home clicks; they go on to
        // super.onOptionsItemSelected.
        drawerToggle.setDrawerIndicatorEnabled(show);
    }

    /** Closes the progress dialog if one is shown: cancelled (its cancel listener runs) or dismissed. */
    public void closeProgressDialog(boolean cancel) {
        if (progressDialog == null) {
            return;
        }
        if (cancel) {
            progressDialog.cancel();
        } else {
            progressDialog.dismiss();
        }
        // Cleared so that a second call does nothing.
        progressDialog = null;
    }
}
