/*
 * Checks a first PTA sync and a repeat of it. After the first sync, the PTA, product-medium and
 * payment-method tables must hold the server's data, the dataset version must be stored, and a
 * request with the stored ETag must get a 304. A second sync must then send no change notification
 * under the provider root and must leave the PTA row as it was. Each test starts the server and
 * points the app at it first, and stops the server afterwards.
 */
package app.main2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import model.PaymentMethod;
import model.PtaInfo;
import net.jalvovia.ApiClient;
import no.ralmelin.android.exception.ResponseStatusException;
import prefs.DatasetPreferences;
import provider.ProviderContract;
import salesserver.SalesServer;
import testing.AppSettings;

/**
 * The app's PTA sync against the stand-in sales server. The server's address is written into the
 * default SharedPreferences before the application exists (the application is created lazily,
 * on first use), so the real InnApplication reads it when it builds its clients.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PtaSyncManagerTest {
    private static final String AUTHORITY = "no.welvador.android.provider";
    private SalesServer server;
    private ContentResolver resolver;

    @Before
    public void startServerThenApp() throws Exception {
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        // The resolver is taken last because getApplication is the call that creates the
        // application.
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the given comma-separated columns of one provider table, sorted by _id, and joins each
     * row's values with "|". For example, "pta,mediumId" over two rows gives ["1|1", "1|2"]. A
     * null value shows as the text "null" through StringBuilder.append.
     */
    private List<String> rows(String table, String columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(ProviderContract.build(AUTHORITY, table), columns.split(","), null, null,
                "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void syncStoresThePtaAndThenGetsNotModified() throws Exception {
        PtaSyncManager manager = PtaSyncManager.getInstance();
        // The manager is the one the lazily created app built, so its client must already use the
        // address written in setup.
        assertEquals(server.baseUrl(), manager.apiClient.baseUrl);

        manager.sync();

        List<String> pta = rows("PTATable", "_id,id,name,companyNumber,organisationNumber,color");
        assertEquals(1, pta.size());
        assertEquals("1|welvador|Welvador Kollektivtrafikk|047001012|998877665|#0A5C8C", pta.get(0));
        // Expected lists follow _id order, the order rows() sorts by.
        assertEquals(List.of("1|1", "1|2"), rows("PTAProductMediumTable", "pta,mediumId"));
        // Premium SMS is not among the types the app sells with.
        assertEquals(List.of("1|1|Bankkort|CREDIT_CARD_MOBILE", "1|2|Vipps|VIPPS", "1|3|Faktura|INVOICE"),
                rows("PTAPaymentMethodsTable", "pta,id,name,paymentType"));
        // The payment-method list the buy screen shows.
        try (Cursor list = resolver.query(PaymentMethod.Uris.build(AUTHORITY), PaymentMethod.PROJECTION, null, null,
                null)) {
            // All three stored methods must also reach the buy screen's list through the
            // payment-method URI.
            assertEquals(3, list.getCount());
        }
        DatasetPreferences settings = manager.settings;
        assertEquals("7", settings.getBaseDatasetVersion());
        assertEquals(3, manager.getPta().paymentMethods.size());

        // The stored ETags are current: the server answers 304 to them.
        String etag = rows("PTATable", "etag").get(0);
        ApiClient client = manager.apiClient;
        try {
            // executeSync must throw ResponseStatusException for the 304, so reaching the
            // AssertionError means the stored ETag no longer matched.
            client.executeSync(client.createPtaRequest("welvador", etag), new ApiClient.PtaParser(settings),
                    "no.ralmelin.android.DATA_SET_BASE");
            throw new AssertionError("Expected 304");
        } catch (ResponseStatusException e) {
            assertEquals(304, e.statusCode);
        }

        // A second sync with nothing changed on the server writes nothing.
        List<Uri> changes = new ArrayList<>();
        // The observer is registered only after the first sync and its checks, with descendants
        // included, so it sees any change under the root during the second sync.
        resolver.registerContentObserver(ProviderContract.Root.contentUri(AUTHORITY), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        manager.sync();
        // An empty list means no change notification reached the observer while the second sync
        // ran.
        assertEquals(List.of(), changes);
        assertEquals(pta, rows("PTATable", "_id,id,name,companyNumber,organisationNumber,color"));
    }
}
