/*
 * Before each test, a local sales server is started and its base URL is written into the default
 * preferences. The API client is then built from a ClientConfig made from the app, and the server
 * is stopped after each test. The test creates a mobile profile, reads the information elements
 * and checks that a missing element fails with the server's status and error code.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ClientConfig;
import app.di.ApiClientFactory;
import no.ralmelin.android.network2.sales.unsuccessful.HttpResponseNotOkException;
import profile.CreateMobileProfileRequest;
import salesserver.SalesServer;

/** The Retrofit client with its interceptor chain against the stand-in sales server. */
@RunWith(AppRunner.class)
public class TicketingApiTest {
    private SalesServer server;
    private TicketingApi api;
    private String pta;

    @Before
    public void startServer() throws Exception {
        server = SalesServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit, unlike apply, writes synchronously, so the URL is stored before ClientConfig is
        // built on the next lines.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ClientConfig.BASE_URL_KEY, server.baseUrl()).commit();
        ClientConfig config = new ClientConfig(app);
        pta = config.ptaId;
        api = new ApiClientFactory().create(config);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signedCallsGoThroughAndErrorBodiesAreMapped() {
        CreateMobileProfileRequest request = new CreateMobileProfileRequest();
        request.mobileNumber = new MobileNumber("47", "91234567");
        request.password = "secret-pass";
        request.privacyPolicyAccepted = true;
        // The blocking calls make each request finish before the next starts, and any error
        // becomes an exception that fails the test.
        api.createMobileProfile(pta, request).blockingAwait();
        assertEquals("Billettregler", api.getInformationElements(pta).blockingGet().get(0).title);

        // fail() is reached only if the lookup succeeds. The 404 must arrive as
        // HttpResponseNotOkException with the error body parsed into errorInfo.
        try {
            api.getInformationElement(pta, "no-such-element").blockingGet();
            fail();
        } catch (HttpResponseNotOkException e) {
            assertEquals(404, e.code());
            assertEquals("NOT_FOUND", e.errorInfo.getCode());
        }
    }
}
