/*
 * Feeds a fixed sequence of WizardFragment pages to a view pager and, whenever the pager
 * instantiates a page, wires that fragment's listener, page index and next-button state. The page
 * list is chosen once in the constructor and its length is the page count.
 */
package app.main2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wizard.NameFragment;
import wizard.PhoneNumberFragment;
import wizard.PrivacyPolicyFragment;
import wizard.SummaryFragment;
import wizard.TermsFragment;
import wizard.WizardEmailFragment;
import wizard.WizardFragment;

public final class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public PageListener listener;
    public final WizardFragment[] fragments;

    /**
     * With the privacy policy page there are 6 pages and every page after the terms page moves one
     * index later; without it there are 5.
     */
    public TabPagerAdapter(FragmentManager manager, boolean privacyPolicy) {
        super(manager);
        if (privacyPolicy)
            this.fragments = new WizardFragment[]{new TermsFragment(), new PrivacyPolicyFragment(), new PhoneNumberFragment(), new NameFragment(), new WizardEmailFragment(), new SummaryFragment()};
        else
            this.fragments = new WizardFragment[]{new TermsFragment(), new PhoneNumberFragment(), new NameFragment(), new WizardEmailFragment(), new SummaryFragment()};
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the array return null instead of throwing.
        if (position < 0 || position >= fragments.length)
            return null;
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // keep the fragment the pager actually uses, which may be a restored instance
        WizardFragment fragment = (WizardFragment) super.instantiateItem(container, position);
        // The array slot is replaced by the fragment the pager really uses, so later lookups reach
        // the instance on screen.
        fragments[position] = fragment;
        fragment.listener = listener;
        fragment.pageIndex = position;
        // The fragment's own enabled flag is applied again only when a listener has been set.
        if (listener != null)
            fragment.setNextEnabled(fragment.enabled);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }


    public interface PageListener {
    }
}
