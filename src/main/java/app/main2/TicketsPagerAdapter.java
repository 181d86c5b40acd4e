/*
 * Backs a two-page pager: page 0 is the product order fragment and page 1 the tickets fragment.
 * Both fragments are created once in the constructor and returned by index. Tab titles are read
 * from string resources and upper-cased with Locale.US, so their casing does not change with the
 * device locale.
 */
package app.main2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.order.ProductOrderFragment;
import app.ordersummary.TicketsFragment;

import java.util.Locale;

import no.welvador.android.R;

public final class TicketsPagerAdapter extends FragmentPagerAdapter {

    public final Context context;
    public final Fragment[] fragments;

    public TicketsPagerAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);

        this.context = context;
        this.fragments = new Fragment[] { new ProductOrderFragment(), new TicketsFragment() };
    }

    @Override
    public Fragment getItem(int position) {
        // Positions beyond 1 fall outside the array and throw.
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final Context context = this.context;

        switch (position) {
            case 0: return context.getString(R.string.tab_buy).toUpperCase(Locale.US);
            case 1: return context.getString(R.string.tab_tickets).toUpperCase(Locale.US);
            // Any position other than 0 or 1 has no title.
            default: return null;
        }
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
