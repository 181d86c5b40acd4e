/*
 * Keeps the setup wizard's controls in step with the page the pager shows. On each page selection
 * it moves focus to the view of the first or last page and sets the progress bar to the one-based
 * position. It labels the next button finish on the final page and next elsewhere, enables that
 * button from the page fragment's own flag, and allows going back on every page but the first.
 * Scroll events are ignored.
 */
package app.callbacks;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import no.ralmelin.android.activity.InitActivity;
import no.welvador.android.R;
import wizard.WizardFragment;

public final class InitPageChangeListener implements ViewPager.OnPageChangeListener {
    public final InitActivity activity;

    public InitPageChangeListener(final InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Ignoring these events
    }

    @Override
    public final void onPageSelected(final int position) {
        // Focus is requested only on the first page and on the last page.
        if (position == 0 || position == activity.pagerAdapter.getCount() - 1) {
            final Fragment fragment = activity.pagerAdapter.getItem(position);
            if (fragment != null) {
                final View view = fragment.getView();
                if (view != null) {
                    view.requestFocus();
                }
            }
        }

        // Progress is one-based, so selecting page 0 shows 1 and page 2 shows 3.
        activity.progressBar.setProgress(position + 1);
        activity.nextButton.setText(activity.getString(position >= activity.pagerAdapter.fragments.length - 1
                ? R.string.finish
                : R.string.next));
        activity.nextButton.setEnabled(((WizardFragment) activity.pagerAdapter.getItem(position)).enabled);
        activity.backButton.setEnabled(position > 0);
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // Ignoring these events
    }
}
