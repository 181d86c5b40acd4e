/*
 * Opens the privacy policy screen while the app points at a local sales server, and waits for its
 * progress view to go. It then checks three things: that no error view shows, that the web view
 * was handed the policy text, and that pressing accept finishes the screen with a successful
 * result.
 */
package no.ralmelin.android.privacypolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import no.welvador.android.R;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;

/** The PTA's privacy policy screen in the real InnApplication against the stand-in sales server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivacyPolicyActivityTest {
    private SalesServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, and the app's settings get its base URL before
        // any screen is built.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done);
    }

    @Test
    public void showsThePolicyAndAcceptReturnsOk() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        View progress = activity.findViewById(R.id.fpp_progress);
        // Loading counts as done once the progress view is gone; asserting earlier would read a
        // half-loaded screen.
        await(() -> progress.getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.findViewById(R.id.fpp_error).getVisibility());
        WebView content = activity.findViewById(R.id.fpp_content);
        // The text is read from the last data handed to the web view with a base URL, not from
        // anything rendered.
        assertEquals("We store your phone number and purchases in order to issue tickets.",
                shadowOf(content).getLastLoadDataWithBaseURL().data);

        // Accept is clicked directly on its view, so the finish and the result code it sets can be
        // read right after.
        activity.findViewById(R.id.fpp_accept).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
