/*
 * Forwards navigation drawer selections to the activity's own handler and returns its answer,
 * which tells the view whether the item was handled and should show as selected.
 */
package app.callbacks;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import no.ralmelin.android.activity.BaseActivity2;

public final class NavigationListenerHolder implements NavigationView.OnNavigationItemSelectedListener {
    public final BaseActivity2 activity;

    public NavigationListenerHolder(final BaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(final MenuItem item) {
        return activity.onNavigationItemSelected(item);
    }
}
