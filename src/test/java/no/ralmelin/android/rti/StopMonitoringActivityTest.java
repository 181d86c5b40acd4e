/*
 * Drives the departures screen of a launched app for a signed-up customer, with a sales server and
 * a departures server both running locally. The tests open the screen from the main screen's
 * drawer and choose a stop in one of two ways: by feeding a position to the fragment's location
 * listener, or by picking it in the stop picker. Each then waits for the fragment's adapter to
 * fill and reads the stop name, line numbers and row texts. Other tests hold back the io scheduler
 * to check that the picker survives leaving and returning. The rest use the line filter dialog,
 * stop the departures server to see the error state, and advance the server's time to see the
 * refresh.
 */
package no.ralmelin.android.rti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.main.BaseApplication;
import app.stopmonitoring.LineSelectionDialog;
import app.stopmonitoring.StopMonitoringFragment;
import departuresserver.DeparturesServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import no.ralmelin.android.activity.BusStopActivity;
import no.ralmelin.android.activity.DataGrafikkActivity;
import no.welvador.android.R;
import org.threeten.bp.OffsetDateTime;
import salesserver.SalesServer;
import stops.Stop;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * The drawer's Departures for a signed-up user, from the app's start, against the stand-in sales
 * and departures servers.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StopMonitoringActivityTest {
    private SalesServer server;
    private DeparturesServer departures;
    private Phone phone;

    @Before
    public void startServersThenApp() throws Exception {
        // Both servers take free ports, and the departures address is set on its own under
        // departures_base_url.
        server = SalesServer.start(0);
        departures = DeparturesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
        AppSettings.put("departures_base_url", departures.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Signing up before any screen launches means the main screen starts with a customer
        // already stored.
        Customers.signUp(app, ((BaseApplication) app).profileStore.api, server, "91000013", "secret-pass");
    }

    @After
    public void stopServers() {
        server.stop();
        departures.stop();
    }

    /** Opens Departures from the main screen's drawer, once the stops are stored. */
    private void openDepartures() throws Exception {
        phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // Three runs give the main screen's start-up work time to finish before the drawer item is
        // used.
        phone.run(3);
        // performIdentifierAction fires the drawer item as a tap would, without opening the
        // drawer.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_real_time, 0);
        phone.run(1);
    }

    /** The departures on screen. */
    private StopMonitoringFragment departuresScreen() throws Exception {
        StopMonitoringActivity screen = phone.runUntilShown(StopMonitoringActivity.class);
        return (StopMonitoringFragment) screen.getSupportFragmentManager().findFragmentById(R.id.asm_fragment_container);
    }

    /** Picks the stop in the stop picker, which hands it back. */
    private void pickStop(String name) throws Exception {
        ListView stops = phone.runUntilShown(BusStopActivity.class).findViewById(R.id.listView_stops);
        // The picker's list fills later, so it is polled, with a limit of 10, before any row is
        // read.
        phone.runUntil(() -> stops.getCount() > 0, 10);
        for (int i = 0; i < stops.getCount(); i++) {
            // Each row is built from the adapter with no recycled view, and its text1 is compared
            // to the name; the click passes the row, its position and its id.
            View row = stops.getAdapter().getView(i, null, stops);
            if (name.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                stops.performItemClick(row, i, stops.getItemIdAtPosition(i));
            }
        }
    }

    /** The line numbers of the departures shown, in order. */
    private static List<String> lines(StopMonitoringFragment fragment) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            // Each adapter item is a Stop whose departure carries its line, so this list keeps
            // adapter order and indexOf on it gives a row position.
            lines.add(((Stop) fragment.adapter.getItem(i)).departure().line().number());
        }
        return lines;
    }

    @Test
    public void showsTheDeparturesOfTheNearestStop() throws Exception {
        // With fine location granted the fragment waits for a position, while the picker test
        // below runs without the grant and gets the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openDepartures();
        StopMonitoringFragment fragment = departuresScreen();
        phone.run(2);
        // The fragment waits for the fused location provider, which has no fix here: its answer
        // is played, a position by the quay.
        assertTrue(phone.screen() instanceof StopMonitoringActivity);
        Location location = new Location("fused");
        location.setLatitude(59.9082);
        location.setLongitude(10.7405);
        fragment.locationListener.onSuccess(location);
        // The listener's fix sets off the fetch, and the poll waits for its first rows.
        phone.runUntil(() -> fragment.adapter.getCount() > 0, 10);

        assertEquals("Kaia", fragment.stopNameView.getText().toString());
        assertTrue(lines(fragment).contains("3") && lines(fragment).contains("B1"));
        assertTrue(!lines(fragment).contains("12"));
        // The boat's row: its number, its destination, and that its time is not real time.
        View boat = fragment.adapter.getView(lines(fragment).indexOf("B1"), null, fragment.requireView().findViewById(R.id.fsm_list));
        assertEquals("Ytre hamn", ((TextView) boat.findViewById(R.id.sml_line_name)).getText().toString());
        // The marker sits on its own second line of the remaining-time text.
        assertTrue(((TextView) boat.findViewById(R.id.sml_remaining_time)).getText().toString().endsWith("\nNot real time"));
    }

    @Test
    public void showsTheDeparturesOfAStopPickedInThePicker() throws Exception {
        openDepartures();
        // Without a position the stop picker opens.
        pickStop("Nordby skole");
        StopMonitoringFragment fragment = departuresScreen();
        // The fragment fetches the picked stop's departures itself, so the poll waits for the
        // first answer.
        phone.runUntil(() -> fragment.adapter.getCount() > 0, 10);

        assertEquals("Nordby skole", fragment.stopNameView.getText().toString());
        assertTrue(lines(fragment).stream().allMatch("12"::equals));
    }

    @Test
    public void aStopPickerLeftBeforeItsStopsAreReadyListsThemOnReturn() throws Exception {
        phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        phone.run(3);
        // A slow phone: the app's background work of the picker's opening waits until the user has
        // left the app and come back.
        CountDownLatch slow = new CountDownLatch(1);
        // The single io thread is blocked on the latch at once, so any work sent to the io
        // scheduler queues behind it until countDown.
        ExecutorService io = Executors.newSingleThreadExecutor();
        io.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Routing RxJava's io scheduler to that executor holds back the picker's background
        // loading.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        try {
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_real_time, 0);
            phone.runUntilShown(BusStopActivity.class);
        } finally {
            // The handler is reset in finally, so later io work uses the normal scheduler even if
            // the picker never shows.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The user leaves and comes back while the loading is still blocked, and only then is the
        // latch released.
        phone.leaveAndReturn();
        slow.countDown();

        // The pick can only succeed if the picker, after the return, lists the stops the delayed
        // work produced.
        pickStop("Nordby skole");
        StopMonitoringFragment fragment = departuresScreen();
        phone.runUntil(() -> fragment.adapter.getCount() > 0, 10);
        assertEquals("Nordby skole", fragment.stopNameView.getText().toString());
        io.shutdown();
    }

    @Test
    public void theLineFilterHidesTheOtherLines() throws Exception {
        openDepartures();
        pickStop("Stasjonen");
        StopMonitoringFragment fragment = departuresScreen();
        // Stasjonen is served by both 3 and 12, which gives the filter another line to hide.
        phone.runUntil(() -> lines(fragment).contains("3") && lines(fragment).contains("12"), 10);

        // The filter menu item is visible once there are lines to choose from; the error test
        // checks the opposite.
        assertTrue(fragment.menuItem.isVisible());
        shadowOf(fragment.requireActivity()).clickMenuItem(R.id.menu_line_filter);
        phone.run(1);
        // One run lets the dialog's transaction commit, and it is then found by its tag in the
        // parent fragment manager.
        LineSelectionDialog dialog = (LineSelectionDialog) fragment.getParentFragmentManager().findFragmentByTag("line_filter");
        GridView grid = dialog.getDialog().findViewById(R.id.dls_gridview);
        assertEquals("12", grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(1);

        // The size check keeps an empty list from passing allMatch.
        assertTrue(lines(fragment).size() > 0 && lines(fragment).stream().allMatch("12"::equals));
    }

    @Test
    public void aServerErrorShowsTheErrorMessageUntilTheNextMinutesFetch() throws Exception {
        openDepartures();
        pickStop("Stasjonen");
        StopMonitoringFragment fragment = departuresScreen();
        phone.runUntil(() -> fragment.adapter.getCount() > 0 && fragment.menuItem.isVisible(), 10);
        // The server down as another stop is picked: its error, and no lines to filter.
        int port = URI.create(departures.baseUrl()).getPort();
        departures.stop();
        // Tapping the stop name reopens the picker, where the next stop is chosen while the server
        // is down.
        fragment.stopNameView.performClick();
        pickStop("Torget");
        // A shown or queued snackbar marks that the failed fetch has been handled.
        phone.runUntil(() -> fragment.snackbar.isShownOrQueued(), 10);

        String error = fragment.getString(R.string.art_error);
        assertEquals(error, fragment.emptyView.getText().toString());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(error, ((TextView) fragment.snackbar.getView().findViewById(R.id.snackbar_text)).getText().toString());
        // With no departures there are no lines to filter, so the menu item is hidden.
        assertFalse(fragment.menuItem.isVisible());

        // Back up, the next minute's fetch shows the stop's departures.
        departures = DeparturesServer.start(port);
        // Advancing the main looper by REFRESH_SECONDS fires the fragment's next scheduled fetch,
        // now against the restarted server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StopMonitoringFragment.REFRESH_SECONDS));
        // A successful fetch both fills the list and clears the snackbar.
        phone.runUntil(() -> fragment.adapter.getCount() > 0 && !fragment.snackbar.isShownOrQueued(), 10);
        assertTrue(fragment.menuItem.isVisible());
    }

    @Test
    public void theBoardRefreshesEveryMinute() throws Exception {
        openDepartures();
        pickStop("Torget");
        StopMonitoringFragment fragment = departuresScreen();
        phone.runUntil(() -> fragment.adapter.getCount() > 0, 10);
        // The first row's aimed departure time is the baseline the refresh is compared with.
        OffsetDateTime first = ((Stop) fragment.adapter.getItem(0)).departure().times().aimedDepartureTime();

        // Half an hour later at the server, the next minute's refresh shows later departures.
        departures.advance(Duration.ofMinutes(30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StopMonitoringFragment.REFRESH_SECONDS));
        // Requiring more than 20 minutes later, against a 30-minute jump, accepts any later list
        // without pinning exact times.
        phone.runUntil(() -> ((Stop) fragment.adapter.getItem(0)).departure().times().aimedDepartureTime()
                .isAfter(first.plusMinutes(20)), 10);
    }
}
