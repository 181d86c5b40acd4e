package no.ralmelin.android.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import app.main.BaseApplication;

import base.BaseIntentService;

import bus.BusProvider;

import cd.b_2;
import cd.c_2;

import prefs.DatasetPreferences;
import data.GroupsInRangeCall;
import data.ProductGroupLoader;

import app.main2.ProductCalendarDao;
import app.main2.ProductCalendarStore;

import events.ProductDownloadComplete;
import events.ProductDownloadError;

import java.util.ArrayList;
import java.util.Collection;

import model.ProviderUris;

import app.reactive.o_2;
import app.reactive.p;

import api.TicketingApi;

import no.ralmelin.android.storage.ProductGroupRepository;

import reactive.RetryPolicy;

import status.DeferredTask;

public final class ProductDownloadService extends BaseIntentService {

    public static final b_2 LOG =
            c_2.b(ProductDownloadService.class);
    public ProductGroupRepository productGroupRepository;
    public DatasetPreferences settings;
    public TicketingApi productSyncer;

    public ProductDownloadService() {
        super("ProductDownloadService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        // The intent is handed to a deferred task that restarts the service later, instead of
        // running while DownloadIntentService is marked occupied.
        if (settings.preferences.getBoolean("DownloadIntentServiceOccupancy", false)) {
            // The download service is busy: start this intent again later
            final Context ctx = this;
            e1.a_2.a(ctx).b(
                    new DeferredServiceStart(ctx, intent),
                    DeferredTask.filter()
            );
            return;
        }

        final com.squareup.otto.Bus channel = BusProvider.bus;
        final ContentResolver mResolver = getContentResolver();
        final String pta_ = intent.getStringExtra("pta");
        final int medium = intent.getIntExtra("medium", 0);
        final int clazz = intent.getIntExtra("class", 0);
        final int from = intent.getIntExtra("from", 0);
        final int to = intent.getIntExtra("to", 0);
        final ProductCalendarStore calendarSource =
                new ProductCalendarStore(mResolver);

        final ArrayList<ProviderUris> productGroupList = new ArrayList<>();

        final String[] groupColumns = {"PTAProductGroupTable._id"};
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

        BaseApplication.Companion.getInstance();
        final Uri uri = ProviderUris.Companion.baseUri("no.welvador.android.provider")
                .buildUpon()
                .appendPath("joinedprodclass")
                .build();
        final Cursor result =
                mResolver.query(uri, groupColumns, query, params, null);

        // Each matching group id is resolved to a full product group through its item URI.
        if (result != null) {
            if (result.getCount() > 0) {
                final int groupIndex = result.getColumnIndexOrThrow("_id");
                for (boolean more = result.moveToFirst(); more; more = result
                        .moveToNext()) {
                    BaseApplication.Companion.getInstance();
                    final Uri groupUri = ContentUris.withAppendedId(
                            ProviderUris.Companion.itemUri("no.welvador.android.provider"),
                            result.getInt(groupIndex)
                    );
                    final Cursor result2 = calendarSource.resolver.query(
                            groupUri,
                            ProviderUris.Companion.DEFAULT_PROJECTION,
                            null,
                            null,
                            null
                    );

                    // Rows whose item query returns null are skipped.
                    if (result2 != null) {
                        productGroupList
                                .add(ProviderUris.fromCursor(result2));
                    }
                }
            }
            result.close();
        }

        // The network is used only when no matching groups are stored locally.
        if (productGroupList.isEmpty()) {
            // Nothing stored locally: download the product groups and store them
            try {
                final ProductGroupRepository repository =
                        this.productGroupRepository;
                final Integer fromZone = from;
                final Integer toZone = to;
                final GroupsInRangeCall call =
                        new GroupsInRangeCall(repository, clazz, fromZone, toZone);
                final o_2 source = new o_2(0, call);
                final ProductGroupLoader loader = new ProductGroupLoader(repository);
                // The loader is wrapped in a RetryPolicy with the argument 3.
                final RetryPolicy mapper = new RetryPolicy(3, loader);
                productGroupList.addAll((Collection) new p(source, mapper).f());
            } catch (final Exception e) {
                LOG.g(
                        e.getMessage(),
                        "Error downloading productGroup - {}"
                );
                channel.post(new ProductDownloadError(e));
                return;
            }

            BaseApplication.Companion.getInstance();
            // Stored groups for this PTA and zone pair are deleted before the downloaded ones are
            // inserted, so the same pair is not stored twice. If the insert then fails, the pair
            // is left with no groups.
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
                BaseApplication.Companion.getInstance();
                mResolver.applyBatch(
                        "no.welvador.android.provider",
                        ProviderUris.ops(productGroupList, pta_, false)
                );
            } catch (final RemoteException | OperationApplicationException e) {
                LOG.a("Error inserting new productGroups into database");
                channel.post(new ProductDownloadError(e));
                return;
            }
        }

        final ProductCalendarDao dao = new ProductCalendarDao(getContentResolver());
        // Calendars are refreshed only for active groups.
        for (final ProviderUris productGroup : productGroupList) {
            if (!productGroup.active) {
                continue;
            }
            dao.refreshCalendar(productGroup, this.productSyncer);
        }

        channel.post(new ProductDownloadComplete());
    }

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
            // The task removes itself after starting the service, so it runs only once.
            e1.a_2.a(ctx).d(this);
        }
    }
}
