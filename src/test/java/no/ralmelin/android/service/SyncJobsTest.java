/*
 * Runs the app's download and sync services against a local sales server, then checks the database
 * rows, preferences, broadcasts and bus events they leave. Setup points the app at the server,
 * clears the service starts made during app start, and records each local broadcast for internal
 * errors, ticket updates and product updates into reports. runQueue queues an action the way the
 * app does, then runs the started DownloadIntentService by hand. It keeps the main looper going
 * until an internal-error report carries state 3. The helper last picks the newest report with a
 * given action, and rows flattens a provider query into pipe-joined strings for comparison.
 */
package no.ralmelin.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

import api.TicketingApi;
import app.main.BaseApplication;
import app.main2.PtaSyncManager;
import bus.BusProvider;
import callbacks.ErrorCallback;
import events.ProductDownloadComplete;
import model.OrderRequest;
import model.OrderResponse;
import model.ProviderUris;
import no.ralmelin.android.dataset.DatasetIntentService;
import no.ralmelin.android.exception.ResponseStatusException;
import no.ralmelin.android.storage.DatabaseMonitorReceiver;
import prefs.DatasetPreferences;
import profile.MobileProfile;
import provider.ProviderContract;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;
import testing.Customers;
import vipps.VippsInitV2Request;

/**
 * The sync jobs against the stand-in sales server, in the real InnApplication (pointed at the
 * server before it starts), each started as the app starts it. Replies and broadcasts reach the
 * main looper, which the tests run; the retry waits pass on Robolectric's clock.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SyncJobsTest {
    /**
     * The content provider authority from which every table URI in these tests is built.
     */
    private static final String AUTHORITY = "no.welvador.android.provider";
    private static final String PTA = "welvador";
    private static final String PASSWORD = "secret-pass";
    private SalesServer server;
    private Application app;
    private TicketingApi api;
    /**
     * Filled by the receiver registered in setup and cleared at the start of each runQueue, so it
     * holds only that run's reports.
     */
    private final List<Intent> reports = new ArrayList<>();

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        api = ((BaseApplication) app).profileStore.api;
        // Only the starts the tests make count (the app starts its Firebase set-up).
        shadowOf(app).clearStartedServices();
        IntentFilter filter = new IntentFilter(DownloadIntentService.ACTION_INTERNAL_ERROR);
        filter.addAction(DownloadIntentService.ACTION_UPDATE_TICKET);
        // Product updates are broadcast under the base action with the product action appended, so
        // the filter adds the joined string.
        filter.addAction(DownloadIntentService.ACTION_UPDATE_BASE + DownloadIntentService.ACTION_UPDATE_PRODUCT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, filter);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, while the services' threads and the server work. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done, 1500, false);
    }

    /** Queues an action as the app does, runs the service that starts and waits until the queue is idle. */
    private void runQueue(String action) throws Exception {
        reports.clear();
        // Under Robolectric a service start only records the intent; the next line takes that
        // intent and runs create and the start command by hand.
        DownloadIntentService.sendActionIntent(app, action);
        Robolectric.buildService(DownloadIntentService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        // Until a matching report arrives, last returns an empty Intent whose getIntExtra falls
        // back to 0, so the wait goes on until state 3 is seen.
        await(() -> last(DownloadIntentService.ACTION_INTERNAL_ERROR).getIntExtra("States", 0) == 3);
    }

    private Intent last(String action) {
        // An empty Intent rather than null lets callers read extras at once; each later match
        // overwrites it, leaving the newest.
        Intent found = new Intent();
        for (Intent report : reports) {
            if (action.equals(report.getAction())) {
                found = report;
            }
        }
        return found;
    }

    private List<String> rows(Uri uri, String columns, String selection) {
        List<String> rows = new ArrayList<>();
        // columns is split on commas with no trimming, so it must hold no spaces;
        // try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = app.getContentResolver().query(uri, columns.split(","), selection, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are joined with | and a null column appends the word null; for
                    // example 10, Enkeltbillett, -1, -1 becomes 10|Enkeltbillett|-1|-1.
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private void storeProfile(String customerId, String profileId) {
        // commit writes synchronously, so the services started next already see these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DatasetPreferences.CUSTOMER_ID, customerId)
                .putString(DatasetPreferences.CUSTOMER_PASSWORD, PASSWORD)
                .putString(DatasetPreferences.PROFILE_ID, profileId).commit();
    }

    /** Registers a mobile profile on the server, as the sign-up wizard does, and stores it. */
    private MobileProfile signUp(String number) {
        return Customers.signUp(app, api, server, number, PASSWORD);
    }

    /** One adult single ticket within zone 1. */
    private OrderResponse buy(MobileProfile profile, int paymentMethod) {
        OrderRequest order = new OrderRequest();
        order.paymentMethod = paymentMethod;
        order.productMedium = 1;
        order.products = List.of(Map.of("productId", 101, "count", 1));
        order.fromZone = 1;
        order.toZone = 1;
        // blockingGet waits for the order on the test thread, and the response gives the orderId
        // and travelDocumentId used below.
        return api.createSingleTicketOrder(profile.customerId, PASSWORD, PTA, order, null).blockingGet();
    }

    @Test
    public void dataSetDownloadsFillTheProductAndGeoTables() throws Exception {
        // The credentials go straight into preferences, and no profile is registered on the server
        // for this test.
        storeProfile("C7000001", "1");

        runQueue(DownloadIntentService.ACTION_UPDATE_PRODUCT);
        // The product report from this run must carry state 1.
        assertEquals(1, last(DownloadIntentService.ACTION_UPDATE_BASE + DownloadIntentService.ACTION_UPDATE_PRODUCT)
                .getIntExtra("States", 0));
        assertEquals(List.of("10|Enkeltbillett|-1|-1", "30|Nattbuss|-1|-1", "20|Periodebillett|-1|-1"),
                rows(ProviderContract.build(AUTHORITY, "PTAProductGroupTable"), "groupId,name,fromZoneId,toZoneId",
                        "pta='welvador'"));
        // What the buy screen offers: the product classes, by payment method and medium.
        List<String> offered = rows(ProviderUris.authority.productsUri(AUTHORITY).buildUpon().appendPath("distinct")
                .build(), "productClass,PTAProductTable.paymentMethod,productMedium", null);
        // Sorting keeps the comparison independent of the provider's row order.
        Collections.sort(offered);
        // Two product classes, each with payment methods 1 to 3 on medium 1, make the six rows.
        assertEquals(List.of("1|1|1", "1|2|1", "1|3|1", "2|1|1", "2|2|1", "2|3|1"), offered);
        // The night bus sells by its calendar.
        assertEquals(List.of("30|301"), rows(ProviderContract.build(AUTHORITY, "ProductCalendar"),
                "PTAProductGroupTable.groupId,product_id", null));

        // The geo job is started with version 5, which is later expected under
        // dataset_geo_version.
        Intent geo = new Intent(app, DatasetIntentService.class).setAction("GEO")
                .putExtra(DatasetIntentService.datasetVersionKey.key, 5);
        Robolectric.buildService(DatasetIntentService.class, geo).create().startCommand(0, 1);
        // The wait ends once the GEO job is no longer pending.
        await(() -> !DatasetIntentService.isPending("GEO"));
        assertEquals(List.of("1|Sentrum", "2|Nord", "3|Fjord", "4|Ytre"),
                rows(ProviderContract.build(AUTHORITY, "PTAZoneTable"), "zoneId,name", null));
        // The stop query joins the zone table, so zoneId 1 comes back with its name, Sentrum.
        assertEquals(List.of("1001|Torget|torget|1|Sentrum"), rows(ProviderContract.build(AUTHORITY, "PTAStopTable"),
                "stopId,PTAStopTable.name,nameLc,PTAStopTable.zoneId,PTAZoneTable.name", "stopId=1001"));
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("dataset_geo_version", null));
        // The geo download leaves the calendar from the product download as it was, still one row.
        assertEquals(1, rows(ProviderContract.build(AUTHORITY, "ProductCalendar"), "product_id", null).size());
    }

    @Test
    public void ticketDownloadRetriesUntilThePaymentIsApproved() throws Exception {
        MobileProfile profile = signUp("91000002");
        OrderResponse order = buy(profile, 2);
        VippsInitV2Request vipps = new VippsInitV2Request();
        vipps.orderId = order.orderId;
        // The payment is started but not approved, so every ticket download in the first run is
        // answered 402.
        api.initVipps(PTA, profile.mobileProfileId, profile.customerId, PASSWORD, vipps).blockingGet();

        // Robolectric's uptime clock moves with the looper's idle waits, so the retry delays can
        // be measured without real waiting.
        long start = SystemClock.uptimeMillis();
        runQueue(DownloadIntentService.ACTION_UPDATE_TICKET);
        // Six attempts, all answered 402, the last five after 2, 2, 10, 15 and 20 s on the clock.
        Intent failed = last(DownloadIntentService.ACTION_UPDATE_TICKET);
        assertEquals(-1, failed.getIntExtra("States", 0));
        // (Wrapped by the blocking wait on the job, as a checked exception.)
        assertEquals(402, ((ResponseStatusException) ((Exception) failed.getSerializableExtra("error")).getCause())
                .statusCode);
        // 2 + 2 + 10 + 15 + 20 = 49 seconds of waits between attempts, the least the clock can
        // have moved.
        assertTrue(SystemClock.uptimeMillis() - start >= 49_000);
        Uri tickets = ProviderContract.build(AUTHORITY, "TravelDocumentTable");
        // The failed run stored no ticket.
        assertEquals(List.of(), rows(tickets, "_id", null));

        // approvePayment must report true for this order before the ticket download is queued
        // again.
        assertTrue(server.approvePayment(order.orderId));
        runQueue(DownloadIntentService.ACTION_UPDATE_TICKET);
        assertEquals(1, last(DownloadIntentService.ACTION_UPDATE_TICKET).getIntExtra("States", 0));
        // Valid from its payment, which the trusted clock (server Date headers, to the second) may
        // not have reached yet; two seconds on, the database monitor has it active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DatabaseMonitorReceiver.sendMonitorBroadcast(app);
        // The status is polled because the monitor writes it off the main thread.
        await(() -> rows(tickets, "status", null).equals(List.of("ACTIVE")));
        List<String> stored = rows(tickets, "orderId,travelDocumentId,status,productClass,paymentMethodId", null);
        // Product class 1 and payment method 2 match the order buy placed with method 2.
        assertEquals(List.of(order.orderId + "|" + order.travelDocumentId + "|ACTIVE|1|2"), stored);
        // The stored ticket must have a download time and a validity window of positive length.
        assertEquals(1, rows(tickets, "_id", "downloadTime IS NOT NULL AND validTo > validFrom").size());
    }

    @Test
    public void receiptEmailReachesTheServer() throws Exception {
        MobileProfile profile = signUp("91000003");
        OrderResponse order = buy(profile, 3);
        // A one-element array lets the anonymous callback set a value that the lambda in await can
        // read.
        Object[] outcome = new Object[1];
        // As the tickets screen sends it, through the app's legacy client.
        ((BaseApplication) app).httpClient.sendReceiptEmail(PTA, order.orderId, "kari@example.no", new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                outcome[0] = error;
            }

            @Override
            public void onResult(Object result) {
                outcome[0] = "sent";
            }
        });
        // Either callback ends the wait, and an error would then fail the next assertion with the
        // error object as the outcome.
        await(() -> outcome[0] != null);
        assertEquals("sent", outcome[0]);
        assertEquals(List.of("kari@example.no"), server.receiptEmails(order.orderId));
    }

    @Test
    public void productDownloadWaitsForTheQueueThenPostsItsCompletion() throws Exception {
        storeProfile("C7000004", "4");
        PtaSyncManager.getInstance().sync();
        List<Object> events = new ArrayList<>();
        // The anonymous subscriber records each ProductDownloadComplete posted on the app's bus.
        BusProvider.bus.register(new Object() {
            @Subscribe
            public void onComplete(ProductDownloadComplete event) {
                events.add(event);
            }
        });
        // Marking the download queue occupied makes the product service defer instead of running.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("DownloadIntentServiceOccupancy", true).commit();

        // The extras the ticket screen starts it with: single tickets from zone 1 to zone 2 on QR.
        app.startService(new Intent(app, ProductDownloadService.class).putExtra("pta", PTA).putExtra("medium", 1)
                .putExtra("class", 1).putExtra("from", 1).putExtra("to", 2));
        ServiceController<ProductDownloadService> deferred = Robolectric.buildService(ProductDownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // While the queue is marked busy, the service stops itself without posting a completion.
        await(() -> shadowOf(deferred.get()).isStoppedBySelf());
        assertEquals(List.of(), events);

        // The queue goes idle: the deferred start is made again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("DownloadIntentServiceOccupancy", false).commit();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(DownloadIntentService.ACTION_INTERNAL_ERROR).putExtra("States", 3));
        // Idling delivers the local broadcast, and the restart it triggers is recorded, then taken
        // and run by hand below.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ProductDownloadService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        await(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof ProductDownloadComplete);
        // Zones 1 and 2 from the start extras are stored on each fetched group, and Periodebillett
        // is not among the groups.
        assertEquals(List.of("10|Enkeltbillett|1|2", "30|Nattbuss|1|2"),
                rows(ProviderContract.build(AUTHORITY, "PTAProductGroupTable"), "groupId,name,fromZoneId,toZoneId",
                        null));
    }
}
