package app.main2;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.common.base.Predicate;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import api.TicketingApi;
import app.sync.ProfileStore;
import calendar.TicketGroup;
import data.FilteredCursor;
import data.ProductGroupFetch;
import model.ProviderUris;
import net.jalvovia.ApiClient;
import no.ralmelin.android.gui.view.GenericRowView;
import no.ralmelin.android.notification.TicketNotificationBroadcastReceiver;
import no.ralmelin.android.utils.TrustedTime;
import no.ralmelin.android.storage.ProductGroupRepository;
import prefs.DatasetPreferences;

/**
 * The product data set download. It downloads the PTA's product groups of every product
 * class, for no zone pair (stored with zone ids -1), with the legacy client
 * (ApiClient.loadProductGroups, through ProductGroupFetch), replaces the stored ones and their
 * products in the provider, has the tickets' notifications scheduled again (now with their groups'
 * names), then refreshes the sale calendars of the groups that have one.
 * As the ticket step's list it shows the stored product groups of a cursor, one row per group by
 * name, hiding the groups whose sale calendar does not sell now.
 */
public final class ProductDatasetDownloader extends CursorAdapter {
    public static final Logger LOG = LoggerFactory.getLogger(ProductDatasetDownloader.class);

    /** The product classes sold: 1 STR_SINGLE, 2 STR_PERIOD. */
    public static final int[] PRODUCT_CLASSES = {1, 2};

    public final Context context;
    public final DatasetPreferences settings;
    public final ProfileStore profileStore;
    public final ProductGroupRepository productGroupRepository;
    public final ApiClient apiClient;
    public final TicketingApi api;
    public int productClassId;

    public ProductDatasetDownloader(Context context, DatasetPreferences settings, ProfileStore profileStore,
            ProductGroupRepository productGroupRepository, ApiClient apiClient, TicketingApi api) {
        // No cursor yet and flags 0: the cursor comes through changeCursor, with no automatic
        // requery.
        super(context, null, 0);
        this.context = context;
        this.settings = settings;
        this.profileStore = profileStore;
        this.productGroupRepository = productGroupRepository;
        this.apiClient = apiClient;
        this.api = api;
    }

    /** The list of product groups of the ticket step. */
    public ProductDatasetDownloader(Context context, DatasetPreferences settings, ProfileStore profileStore,
            ProductGroupRepository productGroupRepository) {
        // The list needs neither client, so both are null here.
        this(context, settings, profileStore, productGroupRepository, null, null);
    }

    /**
     * Shows the groups of the cursor that sell now. The cursor is the loader's, which closes it,
     * and hands it again when the screen comes back: the one shown is swapped, not closed.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // swapCursor, unlike the base changeCursor, does not close the old cursor, so the loader's
        // cursor stays open for its owner. Whether a group sells is decided at the time of this
        // call.
        swapCursor(cursor == null ? null : new FilteredCursor(cursor, new SellsNow()));
    }

    /** Filters the groups again for the current time. */
    public void refresh() {
        // The shown cursor is always a FilteredCursor because changeCursor wraps it. A plain
        // cursor given straight to swapCursor would break this cast.
        if (getCursor() != null) {
            swapCursor(new FilteredCursor(((FilteredCursor) getCursor()).getWrappedCursor(), new SellsNow()));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new GenericRowView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((GenericRowView) view).setTitle(cursor.getString(cursor.getColumnIndexOrThrow("groupName")));
    }

    /** Whether a group row's product group sells now: always without a sale calendar. */
    public final class SellsNow implements Predicate<Cursor> {
        @Override
        public boolean apply(Cursor group) {
            // Any value other than 1 means the group has no sale calendar, so it is always shown.
            if (group.getInt(group.getColumnIndexOrThrow("group_sale_calendar")) != 1) {
                return true;
            }
            try {
                // This runs one calendar query for each group with a calendar, every time the
                // filter runs.
                for (TicketGroup calendar : new ProductCalendarDao.ProductCalendarQuery(context.getContentResolver())
                        .apply(group.getInt(group.getColumnIndexOrThrow("_id")))) {
                    // The time is TrustedTime's, not the device clock.
                    if (ProductCalendarDao.isAvailable(calendar, TrustedTime.currentDateTime())) {
                        return true;
                    }
                }
            } catch (java.io.IOException e) {
                // A calendar that cannot be read hides its group, as if nothing sold now.
                LOG.warn("Sale calendar not read", e);
            }
            return false;
        }
    }

    /** Downloads and stores the product groups of the PTA ptaId (named ptaName), stored under pta. */
    public void download(String ptaId, String ptaName, String pta) {
        LOG.debug("Downloading the product data set of {} ({})", ptaId, ptaName);
        // Every class is fetched before anything is deleted, so the stored set is replaced only
        // once all the fetches have returned.
        ArrayList<ProviderUris> groups = new ArrayList<>();
        for (int productClass : PRODUCT_CLASSES) {
            groups.addAll(new ProductGroupFetch(productGroupRepository, productClass, null, null).call());
        }
        for (ProviderUris group : groups) {
            // Zone ids -1/-1 mark the data set's rows, and the deletes below select on them.
            group.fromZone = -1;
            group.toZone = -1;
        }

        String authority = productGroupRepository.getAuthority();
        String[] args = {pta};
        // The ids of this PTA's data set groups. Products and calendars are deleted first because
        // they find their groups through this subquery. Deleting the groups first would leave
        // those rows behind.
        String ofDataset = "SELECT _id FROM PTAProductGroupTable WHERE pta=? AND fromZoneId=-1 AND toZoneId=-1";
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(ProviderUris.authority.productsUri(authority))
                .withSelection("productGroup IN (" + ofDataset + ")", args).build());
        operations.add(ContentProviderOperation.newDelete(ProviderUris.ProductCalendar.buildUri(authority))
                .withSelection("groupAutoIncrement IN (" + ofDataset + ")", args).build());
        operations.add(ContentProviderOperation.newDelete(ProviderUris.contentUri(authority))
                .withSelection("pta=? AND fromZoneId=-1 AND toZoneId=-1", args).build());
        try {
            // The two batches are not atomic together. If the second fails, the old set stays
            // deleted and an IllegalStateException is thrown.
            context.getContentResolver().applyBatch(authority, operations);
            // The products refer back to their group rows by index in the batch: one of their own.
            context.getContentResolver().applyBatch(authority, ProviderUris.ops(groups, pta, false));
        } catch (RemoteException | OperationApplicationException e) {
            throw new IllegalStateException("Unable to store the product data set", e);
        }
        // A ticket stored before its group (a first start, a transfer) gets its notice again, with the group's name.
        context.sendBroadcast(new Intent(context, TicketNotificationBroadcastReceiver.class)
                .setAction("schedule_ticket_notifications"));

        ProductCalendarDao calendars = new ProductCalendarDao(context.getContentResolver());
        for (ProviderUris group : groups) {
            // Only active groups get their sale calendar refreshed, and only after the groups are
            // stored.
            if (group.active) {
                calendars.refreshCalendar(group, api);
            }
        }
    }
}
