package no.ralmelin.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import adapters.TicketPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import app.callbacks.MultiDialogClickListener;
import app.callbacks.MultiTaskConsumer;
import account.ProfileInfo;
import bus.BusProvider;
import dialogs.DialogFactory;
import model.ProviderUris;
import model.QrTicketResponse;
import model.Ticket;
import model.TicketContract;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import profile.MobileProfile;
import services.AppEventBus;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;

/**
 * The stored tickets in a pager, a page each with its QR code (TicketPagerAdapter),
 * opened on the one whose orderId the extra QRTicketID names; above the pager the shown ticket's
 * product group, travellers, status and validity. Its menu, in its toolbar, sends the shown
 * ticket's receipt by e-mail (MultiDialogClickListener kind 2); the waybill item shows for a ticket
 * that a sales profile sold (MultiTaskConsumer kind 0, on the ticket's QR answer).
 */
public final class TicketsActivity extends BaseActivity {
    public static final Logger LOG3 = LoggerFactory.getLogger(TicketsActivity.class);

    public TicketPagerAdapter adapter;
    public ViewPager viewPager;
    public AppEventBus eventBus;
    public TextView detailsView;
    public MenuItem wayBillItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        detailsView = findViewById(R.id.ticket_details);
        viewPager = findViewById(R.id.ticket_pager);
        eventBus = new AppEventBus(syncHelper.baseUrl);
        ProfileInfo profile = settings.profileInfo();
        adapter = new TicketPagerAdapter(getSupportFragmentManager(), this,
                new TicketPagerAdapter.Session(profile == null ? null : profile.account),
                new TicketPagerAdapter.ReceiptService(syncHelper, getString(R.string.pta_id)));
        // The tickets with a travel document, in the order of My tickets.
        adapter.setCursor(getContentResolver().query(TicketContract.TicketsColumns.buildUri("no.welvador.android.provider"),
                new String[]{"TravelDocumentTable._id AS _id", "orderId", "travelDocumentId", "productGroup",
                        "group_concat(count_name,' ') AS description", "status", "validFrom", "validTo"},
                "travelDocumentId IS NOT NULL", null, "listStatusOrder DESC,invalidStatusTime ASC,validFrom DESC"));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDetails(position);
            }
        });
        // Without the extra, orderId is null and no page matches.
        String orderId = getIntent().getStringExtra("QRTicketID");
        Cursor tickets = adapter.cursor;
        for (boolean more = tickets.moveToFirst(); more; more = tickets.moveToNext()) {
            if (tickets.getString(adapter.ticketIdColumn).equals(orderId)) {
                viewPager.setCurrentItem(tickets.getPosition(), false);
                // No page change fires for the page already current (page 0), so the details are
                // set here either way.
                showDetails(tickets.getPosition());
                return;
            }
        }
        // No match: the pager stays on its first page, but the details say the ticket wasn't
        // found.
        detailsView.setText(R.string.ticket_not_found);
    }

    /** The ticket of the page: product group, travellers, status and validity. */
    public void showDetails(int position) {
        // Columns by index, as projected in onCreate: 2 travelDocumentId, 3 productGroup, 4
        // description, 5 status, 6 validFrom, 7 validTo. Reordering the projection shifts all of
        // these.
        Cursor ticket = adapter.cursor;
        ticket.moveToPosition(position);
        // The stored times (UTC) in the phone's zone, as the expiry notice shows them.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        detailsView.setText(getString(R.string.ticket_details,
                ProviderUris.nameOf(getContentResolver(), "no.welvador.android.provider", ticket.getString(3)), ticket.getString(4),
                ticket.getString(5), DateUtils.formatDateTime(this, TrustedTime.formatter.parseMillis(ticket.getString(6)), flags),
                DateUtils.formatDateTime(this, TrustedTime.formatter.parseMillis(ticket.getString(7)), flags)));
        // Hidden on every page shown; only that page's QR answer (onQrCode) can show it again. It
        // is null until the menu is built.
        if (wayBillItem != null) {
            wayBillItem.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tickets, menu);
        // Kept so that page changes and QR answers can show or hide it.
        wayBillItem = menu.findItem(R.id.action_waybill);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_receipt) {
            // This class's own eventBus field hides the base activity's; the customer profile is
            // read from the base's. Without a profile, the e-mail field starts empty.
            MobileProfile customer = super.eventBus.profile;
            DialogFactory.createSendReceiptDialog(this, new MultiDialogClickListener(2, this),
                    customer == null ? null : customer.email).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A page's QR answer: the waybill item shows if the shown ticket was sold by a sales profile. */
    @Subscribe
    public void onQrCode(QrTicketResponse code) {
        Cursor shown = adapter.cursor;
        // Dropped before the menu exists, or when the answer is for a ticket other than the shown
        // page's (column 2, travelDocumentId).
        if (wayBillItem == null || !shown.moveToPosition(viewPager.getCurrentItem())
                || !shown.getString(2).equals(code.travelDocumentId)) {
            return;
        }
        // Only the answer's fields are filled in; the rest are null or 0.
        new MultiTaskConsumer(0, this, wayBillItem).accept(new Ticket(code.salesOrderId, code.travelDocumentId,
                code.currency, code.priceAmount, 0, code.vatAmount, null, null, null, code.usageValidFromTime,
                code.usageValidUntilTime, null, null, null, null, null, null));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop undoes it, so QR answers posted while stopped are
        // not seen.
        BusProvider.bus.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The activity queried this cursor and owns it; the pager reads it up to this point.
        adapter.cursor.close();
        super.onDestroy();
    }
}
