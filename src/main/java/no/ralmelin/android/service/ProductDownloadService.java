/*
 * For a PTA, product class, zone pair and medium given as intent extras, looks up matching product
 * groups in the content provider. When none are stored, it downloads them, replaces the stored
 * rows for that PTA and zone pair, and then refreshes the calendar of each active group. The
 * result is posted on the Otto bus as ProductDownloadComplete or ProductDownloadError. While the
 * occupancy flag of DownloadIntentService is set, the intent is not handled. Instead a
 * DeferredServiceStart is registered with LocalBroadcastManager under DeferredTask.filter(), and
 * it restarts the same intent once that broadcast arrives.
 */
package no.ralmelin.android.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.android.DaggerIntentService;

import bus.BusProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.DatasetPreferences;
import data.GroupsMapper;
import data.ProductGroupFetch;

import app.main2.ProductCalendarDao;
import app.main2.ProductCalendarStore;

import events.ProductDownloadComplete;
import events.ProductDownloadError;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Single;

import model.ProviderUris;

import api.TicketingApi;

import no.ralmelin.android.storage.ProductGroupRepository;

import status.DeferredTask;

public final class ProductDownloadService extends DaggerIntentService {

    public static final Logger LOG =
            LoggerFactory.getLogger(ProductDownloadService.class);
    @Inject public ProductGroupRepository productGroupRepository;
    @Inject public DatasetPreferences settings;
    @Inject public TicketingApi productSyncer;

    public ProductDownloadService() {
        super("ProductDownloadService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        if (settings.preferences.getBoolean("DownloadIntentServiceOccupancy", false)) {
            // The download service is busy: start this intent again later
            final Context ctx = this;
            LocalBroadcastManager.getInstance(ctx).registerReceiver(
                    new DeferredServiceStart(ctx, intent),
                    DeferredTask.filter()
            );
            return;
        }

        final com.squareup.otto.Bus channel = BusProvider.bus;
        final ContentResolver mResolver = getContentResolver();
        // Missing int extras default to 0, which then becomes the string "0" in the selection.
        final String pta_ = intent.getStringExtra("pta");
        final int medium = intent.getIntExtra("medium", 0);
        final int clazz = intent.getIntExtra("class", 0);
        final int from = intent.getIntExtra("from", 0);
        final int to = intent.getIntExtra("to", 0);
        final ProductCalendarStore calendarSource =
                new ProductCalendarStore(mResolver);

        final ArrayList<ProviderUris> productGroupList = new ArrayList<>();

        final String[] groupColumns = {"PTAProductGroupTable._id"};
        // The order of these values follows the ? placeholders in the query below: pta, class,
        // from zone, to zone, medium.
        final String[] params = {
                pta_,
                String.valueOf(clazz),
                String.valueOf(from),
                String.valueOf(to),
                String.valueOf(medium)
        };
        final String query = "PTAProductGroupTable.pta=? AND " +
                "PTAProductTable.productClass=? AND " +
                "PTAProductGroupTable.fromZoneId=? AND " +
                "PTAProductGroupTable.toZoneId=? AND " +
                "productMedium=?";

        final Uri uri = ProviderUris.Companion.baseUri("no.welvador.android.provider")
                .buildUpon()
                .appendPath("joinedprodclass")
                .build();
        // The "joinedprodclass" path lets one selection filter on columns of both the group table
        // and the product table.
        final Cursor groupIds =
                mResolver.query(uri, groupColumns, query, params, null);

        if (groupIds != null) {
            if (groupIds.getCount() > 0) {
                final int groupIndex = groupIds.getColumnIndexOrThrow("_id");
                // Each matching id is turned into an item Uri. That Uri is queried for the full
                // group, and the group is added to the list; a null cursor is skipped.
                for (boolean more = groupIds.moveToFirst(); more; more = groupIds
                        .moveToNext()) {
                                final Uri groupUri = ContentUris.withAppendedId(
                            ProviderUris.Companion.itemUri("no.welvador.android.provider"),
                            groupIds.getInt(groupIndex)
                    );
                    final Cursor groupCursor = calendarSource.resolver.query(
                            groupUri,
                            ProviderUris.Companion.DEFAULT_PROJECTION,
                            null,
                            null,
                            null
                    );

                    if (groupCursor != null) {
                        productGroupList
                                .add(ProviderUris.fromCursor(groupCursor));
                    }
                }
            }
            groupIds.close();
        }

        // The download runs only when nothing matching is stored locally.
        if (productGroupList.isEmpty()) {
            // Nothing stored locally: download the product groups and store them
            try {
                final ProductGroupRepository repository =
                        this.productGroupRepository;
                final Integer fromZone = from;
                final Integer toZone = to;
                final ProductGroupFetch call =
                        new ProductGroupFetch(repository, clazz, fromZone, toZone);
                // fromCallable runs the fetch on subscription. retry re-subscribes, so each retry
                // repeats both the fetch and the mapping.
                final Single<List<? extends ProviderUris>> source = Single.fromCallable(call);
                final GroupsMapper loader = new GroupsMapper(repository);
                // The download is retried up to 3 times.
                productGroupList.addAll(source.map(loader).retry(3).blockingGet());
            } catch (final Exception e) {
                LOG.warn(
                        "Error downloading productGroup - {}",
                        e.getMessage()
                );
                channel.post(new ProductDownloadError(e));
                // Returning here leaves the stored rows untouched.
                return;
            }

            // The delete runs only after a successful download. Its selection has pta and zones
            // but not class or medium, so it removes every group stored for that PTA and zone
            // pair.
            mResolver.delete(
                    ProviderUris.Companion.baseUri("no.welvador.android.provider"),
                    "pta=? AND fromZoneId=? AND toZoneId=? ",
                    new String[]{
                            pta_,
                            String.valueOf(from),
                            String.valueOf(to)
                    }
            );

            try {
                        mResolver.applyBatch(
                        "no.welvador.android.provider",
                        ProviderUris.ops(productGroupList, pta_, false)
                );
            } catch (final RemoteException | OperationApplicationException e) {
                // This failure comes after the delete above, so the old rows for that zone pair
                // are already gone when the error is posted.
                LOG.error("Error inserting new productGroups into database");
                channel.post(new ProductDownloadError(e));
                return;
            }
        }

        final ProductCalendarDao dao = new ProductCalendarDao(getContentResolver());
        for (final ProviderUris productGroup : productGroupList) {
            // Both stored and freshly downloaded groups pass through this filter; inactive ones
            // get no calendar refresh.
            if (!productGroup.active) {
                continue;
            }
            dao.refreshCalendar(productGroup, this.productSyncer);
        }

        channel.post(new ProductDownloadComplete());
    }

    /**
     * Holds the deferred intent. When the broadcast fires, run restarts the service with that
     * intent and unregisters itself, so it acts only once.
     */
    public static final class DeferredServiceStart extends DeferredTask {

        public final Context ctx;
        public final Intent intent;

        public DeferredServiceStart(final Context ctx, final Intent intent) {
            this.ctx = ctx;
            this.intent = intent;
        }

        @Override
        public void run() {
            final Context ctx = this.ctx;
            ctx.startService(intent);
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this);
        }
    }
}
