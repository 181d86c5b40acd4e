package no.ralmelin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.main2.TicketsPagerAdapter;
import app.ordersummary.BackPressHandler;

import no.welvador.android.R;

/**
 * The main screen, which BaseApplication.getMainActivity() names and the splash opens
 * (with the incoming URI as its data). It has the toolbar and the navigation drawer of
 * BaseActivity2, and a pager with the Buy and Tickets tabs of app.main2.TicketsPagerAdapter. The
 * tabs come with their fragments (app.order.ProductOrderFragment, app.ordersummary.TicketsFragment).
 */
public class DataGrafikkActivity extends BaseActivity2 {
    /** Where an order was started from (the extra "extra_source" of the order screens). */
    public enum Source {
        DATA_GRAFIKK
    }

    public ViewPager pager;
    public TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity2.setContentView sets up the toolbar and drawer, so this layout must have
        // their ids.
        setContentView(R.layout.activity_data_grafikk);
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);
        pager.setAdapter(new TicketsPagerAdapter(getSupportFragmentManager(), this));
        // The tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(pager);
    }

    /** The shown tab handles back first (the Buy tab's order editor returns to its list). */
    @Override
    public void onBackPressed() {
        for (Fragment tab : getSupportFragmentManager().getFragments()) {
            // isMenuVisible picks the shown tab. A handler that returns false lets back go on to
            // the other fragments and then to the activity.
            if (tab.isMenuVisible() && tab instanceof BackPressHandler && ((BackPressHandler) tab).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /** The menu's settings open the settings screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
