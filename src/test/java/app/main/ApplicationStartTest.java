package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;


import com.google.firebase.FirebaseApp;

import io.reactivex.plugins.RxJavaPlugins;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.PushMessageType;
import model.ProviderUris;
import model.TicketContract;
import no.priteria.routeplanner.common.CommonInfo;
import no.ralmelin.android.firebase.FirebaseInitService;
import no.ralmelin.android.service.ProductGroupChangedService;
import no.ralmelin.android.storage.DatabaseMonitorReceiver;
import no.welvador.android.InnApplication;
import no.welvador.android.R;
import reporting.Reporter;

/** The application as the manifest names it, started by Robolectric. */
@RunWith(AppRunner.class)
public class ApplicationStartTest {
    private static final String AUTHORITY = "no.welvador.android.provider";

    @Test
    public void startsWhole() throws Exception {
        InnApplication app = (InnApplication) RuntimeEnvironment.getApplication();

        assertSame(app, BaseApplication.instance);
        assertNotNull(app.datasetPreferences);
        assertNotNull(app.httpClient);
        assertNotNull(app.profileStore);
        assertNotNull(app.timeService);
        assertSame(app, CommonInfo.getInstance().getApplicationFeatures());
        // Reporter receives errors that Rx cannot deliver to a subscriber.
        assertTrue(RxJavaPlugins.getErrorHandler() instanceof Reporter);

        // The manifest's init providers started before the app, as on the platform: Joda-Time
        // reads its zones from android.joda's resources, and FirebaseApp initializes from the
        // (placeholder) resource values.
        assertEquals("Europe/Oslo", DateTimeZone.forID("Europe/Oslo").getID());
        // Exactly one FirebaseApp: the default one, created at start.
        assertEquals(1, FirebaseApp.getApps(app).size());

        // FirebaseInitService was started; without a stored profile it changes nothing, and a
        // token request fails without Google Play services: the subscriber's failure path.
        Intent firebaseStart = shadowOf(app).getNextStartedService();
        assertEquals(FirebaseInitService.class.getName(), firebaseStart.getComponent().getClassName());
        // create() runs onCreate only. onHandleIntent is called directly, so its work runs on the
        // test thread.
        FirebaseInitService firebase = Robolectric.buildService(FirebaseInitService.class, firebaseStart).create().get();
        assertNotNull(firebase.dataStore);
        firebase.onHandleIntent(firebaseStart);
        try {
            firebase.topicSubscriber.subscribe(PushMessageType.FARA);
            // Reaching this line means subscribe returned without a token.
            throw new AssertionError("A token without Play services");
        } catch (IllegalStateException expected) {
            assertEquals("Could not retrieve Firebase token", expected.getMessage());
        }

        // The provider has its authority; a ticket written wakes the database monitor.
        ContentValues ticket = new ContentValues();
        ticket.put("status", TicketContract.Status.ACTIVE.name());
        // The status is stored as the enum's name.
        app.getContentResolver().insert(TicketContract.contentUri(AUTHORITY), ticket);
        // The monitor broadcast must be the first broadcast since start, because index 0 is read.
        Intent monitor = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("monitor", monitor.getAction());
        assertEquals(DatabaseMonitorReceiver.class.getName(), monitor.getComponent().getClassName());

        // A product group written starts ProductGroupChangedService, which switches on the
        // simplified UI for a single group.
        ContentValues group = new ContentValues();
        group.put("pta", "welvador");
        // One product group row: the single-group case.
        group.put("groupId", 11);
        app.getContentResolver().insert(ProviderUris.contentUri(AUTHORITY), group);
        Intent changed = shadowOf(app).getNextStartedService();
        assertEquals(ProductGroupChangedService.class.getName(), changed.getComponent().getClassName());
        ProductGroupChangedService service =
                Robolectric.buildService(ProductGroupChangedService.class, changed).create().get();
        service.onHandleIntent(changed);
        // The default is false, so this fails if the service never wrote the preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_simplified_ui), false));
    }
}
