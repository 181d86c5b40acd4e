/*
 * Routes the setup wizard's three buttons: next lets the current page fragment decide how to
 * advance, back moves the pager one page earlier, and skip hands off to the activity.
 */
package app.callbacks;

import android.view.View;

import listeners.BaseClickListener;
import no.ralmelin.android.activity.InitActivity;
import wizard.WizardFragment;

public final class InitPageClickListener extends BaseClickListener {
    public final InitActivity activity;

    public InitPageClickListener(final InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onViewClick(final View v) {
        // Views are matched by equality against the activity's buttons, so a click from any other
        // view does nothing.
        if (v.equals(activity.nextButton)) {
            ((WizardFragment) activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem())).onNext();
        } else if (v.equals(activity.backButton)) {
            activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() - 1);
        } else if (v.equals(activity.skipButton)) {
            activity.skip();
        }
    }
}
