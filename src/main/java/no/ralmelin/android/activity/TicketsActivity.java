package no.ralmelin.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import adapters.TicketPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import model.TicketContract;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import services.AppEventBus;
import no.welvador.android.R;

/**
 * Own piece: shows one stored ticket, the one whose orderId the extra QRTicketID names: its
 * product group, product counts, status and validity.
 */
public final class TicketsActivity extends AppCompatActivity {
    public static final Logger LOG3 = LoggerFactory.getLogger(TicketsActivity.class);

    /**
     * The ticket pager's members that the receipt e-mail and waybill actions of the merged
     * callbacks use (MultiDialogClickListener kind 2, MultiTaskConsumer kind 0); this one-ticket
     * screen has no pager, so they stay unset.
     */
    public TicketPagerAdapter adapter;
    public ViewPager viewPager;
    public AppEventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
        view.setPadding(padding, padding, padding, padding);
        setContentView(view);
        String orderId = getIntent().getStringExtra("QRTicketID");
        try (Cursor cursor = getContentResolver().query(
                TicketContract.TicketsColumns.buildUri("no.welvador.android.provider"),
                new String[]{"productGroup", "group_concat(count_name,' ') AS description", "status", "validFrom", "validTo"},
                "orderId=?", new String[]{String.valueOf(orderId)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                view.setText(R.string.ticket_not_found);
                return;
            }
            view.setText(getString(R.string.ticket_details, cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
    }
}
