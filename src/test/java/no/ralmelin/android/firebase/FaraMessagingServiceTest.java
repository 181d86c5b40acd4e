/*
 * Drives push messages end to end from app start against the test's sales server. Each test signs
 * a customer up and launches the app, then feeds a push or a new token through FCM's own broadcast
 * processor, which binds to the app's messaging service registered in setup. A push is followed
 * into the system notification, the drawer's unread count, the messages list and the detail view;
 * a token is followed into the server's record for the profile. The server and app settings must
 * be in place before the lazily created application is first fetched.
 */
package no.ralmelin.android.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import api.TicketingApi;
import app.main.BaseApplication;
import no.ralmelin.android.activity.DataGrafikkActivity;
import no.ralmelin.android.activity.MessageActivity;
import no.welvador.android.R;
import profile.MobileProfile;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * Push messages from the app's start, against the stand-in sales server: a push, built here as FCM
 * builds it and handed on as FCM's receiver does, reaches the app's service; a new token too.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FaraMessagingServiceTest {
    private SalesServer server;
    private Application app;
    private TicketingApi api;

    @Before
    public void startServerThenApp() throws Exception {
        // The server starts and the app is pointed at its URL before getApplication, which under
        // lazy loading is what creates the application.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // The app's own API client, so the sign-ups below go through the same client the app uses.
        api = ((BaseApplication) app).profileStore.api;
        // FCM hands a push or a new token on by binding to the app's messaging service (its
        // connection is kept for the process); Android creates the service for the binding.
        FcmBroadcastProcessor.reset();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Any bind with this intent now reaches the binder of a freshly created
        // FaraMessagingService, so FCM's processor delivers into the app's real service code.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(app, FaraMessagingService.class),
                Robolectric.buildService(FaraMessagingService.class, event).create().get().onBind(event));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Hands a push to the app as FCM's receiver does. */
    private void deliver(String id, String text, long expiry) {
        // The data carries the text and the expiry as epoch milliseconds written as a string.
        RemoteMessage push = new RemoteMessage.Builder("welvador@fcm.googleapis.com").setMessageId(id)
                .addData("message", text).addData("expiry", String.valueOf(expiry)).build();
        // Gives the intent the RECEIVE action that a push from FCM arrives with.
        new FcmBroadcastProcessor(app).process(push.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter with no view to reuse, so it reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Gives the drawable resource the row's icon was created from, which tells the unread icon
        // from the read one.
        return shadowOf(((ImageView) row.findViewById(R.id.vmr_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPushIsStoredNotifiedListedOpenedAndMarkedReadAndTheDrawerCountFollows() throws Exception {
        Customers.signUp(app, api, server, "91000031", "secret-pass");
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);

        // The expiry is one hour ahead, so the message stays listable for the whole test.
        deliver("m-1", "Line 3 is delayed by 10 minutes", System.currentTimeMillis() + 3_600_000);
        // Waits until the service has posted exactly one notification.
        phone.runUntil(() -> notifications().size() == 1, 10);
        Notification notification = notifications().get(0);
        assertEquals("Line 3 is delayed by 10 minutes", shadowOf(notification).getContentText().toString());

        // The drawer's Messages item counts it, and opens the list, where it is unread.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        MenuItem messages = main.navigationView.getMenu().findItem(R.id.nav_messages);
        // The padded title carries the unread count, 1 here, so the check waits until the count
        // has loaded.
        phone.runUntil(() -> messages.getTitle().toString().equals("Messages    1  "), 5);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_messages, 0);
        MessageActivity screen = phone.runUntilShown(MessageActivity.class);
        ListView list = screen.findViewById(R.id.mlf_list);
        phone.runUntil(() -> list.getCount() == 1, 5);
        assertEquals("Line 3 is delayed by 10 minutes", text(row(list, 0), R.id.vmr_content));
        // The email icon marks an unread message; once the message is opened, the list shows the
        // drafts icon instead.
        assertEquals(R.drawable.ic_email_white_24dp, icon(row(list, 0)));

        // Tapped, it opens with the Up arrow; back, the list shows it read.
        list.performItemClick(row(list, 0), 0, 0);
        phone.run(1);
        assertEquals("Line 3 is delayed by 10 minutes", text(screen.findViewById(R.id.afn_fragment_container), R.id.mdf_content));
        assertFalse(screen.drawerToggle.isDrawerIndicatorEnabled());
        screen.onBackPressed();
        // The list is looked up again here, because after the back press the earlier view may no
        // longer be the one shown.
        phone.runUntil(() -> screen.findViewById(R.id.mlf_list) != null && ((ListView) screen.findViewById(R.id.mlf_list)).getCount() == 1, 5);
        assertEquals(R.drawable.ic_drafts_white_24dp, icon(row(screen.findViewById(R.id.mlf_list), 0)));

        // Back on the main screen, the count is gone.
        screen.onBackPressed();
        phone.runUntilShown(DataGrafikkActivity.class);
        // With the one message read, the title no longer shows a count.
        phone.runUntil(() -> messages.getTitle().toString().equals("Messages  "), 5);

        // The notification opens the message in Messages.
        notification.contentIntent.send();
        MessageActivity opened = phone.runUntilShown(MessageActivity.class);
        phone.run(1);
        assertEquals("Line 3 is delayed by 10 minutes", text(opened.findViewById(R.id.afn_fragment_container), R.id.mdf_content));
    }

    @Test
    public void anExpiredMessageIsNotShown() throws Exception {
        Customers.signUp(app, api, server, "91000032", "secret-pass");
        Phone phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);

        // One push expired a minute ago and one is valid for another minute. Both still raise a
        // notification, but only the live one may be listed or counted.
        deliver("m-2", "The old timetable applies", System.currentTimeMillis() - 60_000);
        deliver("m-3", "The new timetable applies", System.currentTimeMillis() + 60_000);
        phone.runUntil(() -> notifications().size() == 2, 10);

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_messages, 0);
        MessageActivity screen = phone.runUntilShown(MessageActivity.class);
        ListView list = screen.findViewById(R.id.mlf_list);
        phone.runUntil(() -> list.getCount() > 0, 5);
        // The extra step after the first row appears gives a late second row time to show, so the
        // count of exactly 1 means something.
        phone.run(1);
        assertEquals(1, list.getCount());
        assertEquals("The new timetable applies", text(row(list, 0), R.id.vmr_content));
        assertEquals("Messages    1  ", screen.navigationView.getMenu().findItem(R.id.nav_messages).getTitle().toString());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheSalesServer() throws Exception {
        MobileProfile profile = Customers.signUp(app, api, server, "91000033", "secret-pass");
        Phone phone = Phone.launch();
        phone.runUntilShown(DataGrafikkActivity.class);

        // A token refresh reaches the service through the same processor as a push. The server
        // must end up with exactly this one token for the profile.
        new FcmBroadcastProcessor(app).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        phone.runUntil(() -> server.pushTokens(profile.mobileProfileId).equals(List.of("fcm-token-2")), 10);
    }
}
