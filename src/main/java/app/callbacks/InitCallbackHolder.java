/*
 * Keeps a reference to the setup activity while serving as a page listener for the tab pager
 * adapter, and declares no methods of its own.
 */
package app.callbacks;

import app.main2.TabPagerAdapter;
import no.ralmelin.android.activity.InitActivity;

public final class InitCallbackHolder implements TabPagerAdapter.PageListener {
    public final InitActivity activity;

    public InitCallbackHolder(final InitActivity activity) {
        this.activity = activity;
    }
}
