/*
 * Tests ApiClient against a SalesServer that each test starts fresh and stops afterwards. The
 * server's base URL is written to the default shared preferences before ClientConfig is built, so
 * the client reaches this server. Each test builds a client from the config values, with its own
 * secret and client version. The tests cover signed loads of payment methods, media and product
 * groups; four threads loading at once; a wrong secret reported through ErrorCallback; and an old
 * client version reported as a broadcast.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ClientConfig;
import callbacks.ErrorCallback;
import config.SignatureConfig;
import model.Credentials;
import model.PaymentMethod;
import model.ProviderUris;
import no.ralmelin.android.exception.OutdatedClientException;
import no.ralmelin.android.exception.ResponseStatusException;
import prefs.DatasetPreferences;
import salesserver.SalesServer;

/** The legacy client against the stand-in sales server, pointed at it through the base URL setting. */
@RunWith(AppRunner.class)
public class ApiClientTest {
    /**
     * Passed as the last argument of every executeSync call in this class.
     */
    private static final String BASE = "no.ralmelin.android.DATA_SET_BASE";
    private SalesServer server;
    private Application app;
    private DatasetPreferences prefs;
    private ClientConfig config;
    /**
     * Filled by loadBaseData and read by invoiceGroups, so loadBaseData must run before
     * invoiceGroups.
     */
    private List<PaymentMethod> methods;
    private List<?> media;

    @Before
    public void startServer() throws Exception {
        server = SalesServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before ClientConfig reads its settings
        // at the next steps.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ClientConfig.BASE_URL_KEY, server.baseUrl()).commit();
        prefs = new DatasetPreferences(app, PreferenceManager.getDefaultSharedPreferences(app));
        config = new ClientConfig(app);
    }

    @After
    public void stopServer() {
        // JUnit runs this after failing tests too, so no server outlives its test.
        server.stop();
    }

    /**
     * Everything but the secret and version comes from the config; the bad-signature and
     * outdated-client tests pass their own values here.
     */
    private ApiClient client(String secret, String version) {
        return new ApiClient(app, prefs, config.baseUrl, config.apiKey, secret, config.clientAppId, version,
                new SignatureConfig());
    }

    /** Loads the PTA's payment methods and product media, as the app's base data sync does. */
    private void loadBaseData(ApiClient client) throws Exception {
        // executeSync returns its result untyped, so both results are cast to lists.
        methods = (List<PaymentMethod>) client.executeSync(
                client.createPtaRequest(config.ptaId + "/paymentMethods/", null), new ProductGroupListParser(prefs), BASE);
        media = (List<?>) client.executeSync(
                client.createPtaRequest(config.ptaId + "/productMedia/", null), new CardListParser(prefs), BASE);
    }

    /** Invoice (the third method) on the QR medium: the single and the period ticket group. */
    private ArrayList<ProviderUris> invoiceGroups(ApiClient client) throws Exception {
        // subList(2, 3) holds exactly one element, the third payment method, and subList(0, 1)
        // holds only the first medium.
        return client.loadProductGroups(config.ptaId, Arrays.asList(1, 2), new ArrayList<>(methods.subList(2, 3)),
                media.subList(0, 1), null, null, new Credentials("", ""));
    }

    @Test
    public void signedRequestsLoadBaseDataAndProductGroups() throws Exception {
        ApiClient client = client(config.apiSecret, config.clientVersion);
        loadBaseData(client);
        assertEquals(4, methods.size());
        assertEquals(2, media.size());

        ArrayList<ProviderUris> groups = invoiceGroups(client);
        // The counts here and below match what the server holds for these groups.
        assertEquals(2, groups.size());
        assertEquals("Enkeltbillett", groups.get(0).name);
        assertEquals(3, groups.get(0).products.size());
        assertEquals(2, groups.get(1).products.size());
        // Loading the groups stores an expiry time for the product data, and it must lie in the
        // future.
        assertTrue(prefs.preferences.getLong("dataset_product_expires", 0) > System.currentTimeMillis());
    }

    @Test
    public void requestsFromSeveralThreadsAtOnceAreAllAnswered() throws Exception {
        ApiClient client = client(config.apiSecret, config.clientVersion);
        loadBaseData(client);
        // As the download queue, an io thread and an AsyncTask do: each loads the product groups at the same time.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        // The barrier has as many parties as the pool has threads, so all four calls start
        // together; with fewer threads the barrier would never trip and every get would time out.
        CyclicBarrier together = new CyclicBarrier(4);
        List<Future<ArrayList<ProviderUris>>> calls = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            calls.add(threads.submit(() -> {
                together.await();
                return invoiceGroups(client);
            }));
        }
        for (Future<ArrayList<ProviderUris>> call : calls) {
            // A 60-second limit makes a hang fail the test. An exception inside a task comes back
            // from get as an ExecutionException.
            assertEquals(2, call.get(60, TimeUnit.SECONDS).size());
        }
        threads.shutdown();
    }

    @Test
    public void badSignatureReachesTheCallbackAsError() throws Exception {
        // A one-element array lets the anonymous callback store the error, since it cannot assign
        // a local variable.
        Throwable[] error = new Throwable[1];
        client("not-the-secret", config.clientVersion).sendReceiptEmail(config.ptaId, "1", "a@b.example",
                new ErrorCallback() {
                    @Override
                    public void onError(Throwable e) {
                        error[0] = e;
                    }

                    @Override
                    public void onResult(Object result) {
                    }
                });
        // Polls for up to 200 × 50 ms = 10 seconds. It idles the main looper each time, so results
        // posted to the main thread get delivered. If nothing arrives, e below is null and the
        // test fails.
        for (int i = 0; i < 200 && error[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ResponseStatusException e = (ResponseStatusException) error[0];
        assertEquals(401, e.statusCode);
        assertEquals("SIGNATURE_INVALID", e.body.getCode());
    }

    @Test
    public void outdatedClientSendsTheErrorBroadcast() throws Exception {
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("no.ralmelin.android.ERROR_BROADCAST"), Context.RECEIVER_NOT_EXPORTED);

        ApiClient client = client(config.apiSecret, "1.9.0");
        // Version 1.9.0 is refused, so executeSync returns null and the error goes out as a
        // broadcast instead.
        assertNull(client.executeSync(client.createPtaRequest(config.ptaId + "/productMedia/", null),
                new CardListParser(prefs), BASE));
        // Broadcasts reach the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertTrue(received.get(0).getSerializableExtra("error") instanceof OutdatedClientException);
    }
}
