/*
 * Exercises the drawer's information screen, reached from the main screen, against the test's
 * sales server. The list of elements and the contact buttons come from the server. A tap swaps in
 * the element's page fragment with the Up arrow, and back pops it. A second test opens the screen
 * with an element already in its arguments and checks that recreating the activity keeps one back
 * stack entry instead of pushing the page again.
 */
package no.ralmelin.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import args.ArgValue;
import common.Preconditions;
import model.InformationElement;
import no.ralmelin.android.activity.DataGrafikkActivity;
import no.welvador.android.R;
import salesserver.SalesServer;
import testing.Await;
import testing.AppSettings;

/** The drawer's information screen, in the real InnApplication against the stand-in sales server. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InformationActivityTest {
    private SalesServer server;

    @Before
    public void startServer() throws Exception {
        // Started before any activity is built, so the app talks to this server.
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
    public void listsElementsAndContactsThenShowsElementsPages() throws Exception {
        // setup takes the activity through create, start and resume.
        DataGrafikkActivity main = Robolectric.buildActivity(DataGrafikkActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_info, 0);
        // The drawer item only records the started intent, so the screen is built from that intent
        // to get the same extras.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class, opened).setup();
        InformationActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.fil_list);

        // Waits for both server loads: four elements in the list, and the contact block, whose
        // email button turns visible once contacts arrive.
        await(() -> list.getCount() == 4 && activity.findViewById(R.id.fil_contact_email).getVisibility() == View.VISIBLE);
        assertEquals("Billettregler", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // The server's twitter contact is not visible, so its button stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fil_contact_phone).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fil_contact_facebook).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fil_contact_twitter).getVisibility());
        activity.findViewById(R.id.fil_contact_phone).performClick();
        // The phone button starts an activity with a tel: URI built from the server's number.
        assertEquals("tel:81500000", shadowOf(activity).getNextStartedActivity().getDataString());

        // A tap opens the element's page under its title, with the Up arrow; back returns to the list.
        CharSequence listTitle = activity.getTitle();
        list.performItemClick(null, 0, 0);
        // Runs the queued fragment transaction so the page and the title are in place before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals("Billettregler", activity.getTitle().toString());
        assertTrue(!activity.drawerToggle.isDrawerIndicatorEnabled());
        WebView page = activity.findViewById(R.id.fid_webview);
        // HTML text is loaded as data, with its MIME type and encoding passed along.
        assertEquals("<p>Billetten må være gyldig når du går om bord.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(page).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("UTF-8", shadowOf(page).getLastLoadDataWithBaseURL().encoding);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(listTitle, activity.getTitle());
        assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());
        // Back popped the page's entry, leaving the list as the root with the drawer indicator
        // restored.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // An element typed text/vnd.no.fara.url is a link: its page is loaded from there.
        list.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        WebView linked = activity.findViewById(R.id.fid_webview);
        assertEquals("https://welvador.example/hjelp/app", shadowOf(linked).getLastLoadedUrl());
    }

    @Test
    public void anElementOpenedWithTheScreenIsShownOnceAfterTheScreenIsRecreated() throws Exception {
        // The problem report opens its element with the screen; then the phone is turned.
        InformationElement element = new InformationElement();
        element.title = "Problemer med appen";
        element.text = "<p>Ring oss.</p>";
        element.contentType = "text/html";
        Bundle args = new Bundle();
        Preconditions.putArg(args, new ArgValue(InformationActivity.ARG_ELEMENT_KEY, element));
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtras(args);
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class, opened).setup();
        // The element in the intent arguments is pushed once when the activity is created.
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());

        // recreate destroys the activity and rebuilds it from saved state; a second push would
        // make the count 2.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
