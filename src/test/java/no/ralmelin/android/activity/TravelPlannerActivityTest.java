/*
 * Drives the journey planner, opened from the main screen's drawer, through a search, a recent
 * route, trip details, a booking sheet, a restore from saved state and a stop edited after its
 * pick. Before each test a sales server and a journey server are started and the app is pointed at
 * the sales server. The journey server's URL is written to the default preferences under
 * journey_base_url, and a customer is signed up. openPlanner launches the app and waits for the
 * planner's starting state. pick, search and shown build on it to choose stops and read the
 * fragment in the planner's container, while mappings reads the stop mapping rows from the content
 * provider as comma-joined strings.
 */
package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

import app.main.BaseApplication;
import journeyserver.JourneyServer;
import no.priteria.routeplanner.common.activity.TripMapActivity;
import no.priteria.routeplanner.common.dialog.BookingDetailsBottomSheet;
import no.priteria.routeplanner.common.fragment.PriceInfoFragment;
import no.priteria.routeplanner.model.RouteDetailResult;
import no.welvador.android.R;
import planner.RecentRoutesFragment;
import planner.RouteListFragment;
import provider.StopContract;
import salesserver.SalesServer;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * The drawer's journey planner, from the app's start, against the stand-in sales and journey
 * servers: the stops come from the sales server's data set, joined to the journey server's
 * (resRobot) stop ids by the agency mapping, the trips from the journey server.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TravelPlannerActivityTest {
    /**
     * Content URI of the stop mapping table for the app's provider authority, used both to insert
     * rows directly and to query them.
     */
    private static final Uri MAPPINGS = StopContract.getContentUri("no.welvador.android.provider");
    private SalesServer sales;
    private JourneyServer journeys;
    private Application app;
    /**
     * Set by openPlanner; pick and search use it, so they only work after openPlanner has run.
     */
    private Phone phone;

    @Before
    public void startServersThenApp() throws Exception {
        sales = SalesServer.start(0);
        journeys = JourneyServer.start(0);
        AppSettings.pointAppAt(sales.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the URL is stored before the launch that
        // follows in each test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("journey_base_url", journeys.baseUrl()).commit();
        // Signed up here, before any test launches the app, so every test starts with a customer.
        Customers.signUp(app, ((BaseApplication) app).profileStore.api, sales, "91000012", "secret-pass");
    }

    @After
    public void stopServers() {
        sales.stop();
        journeys.stop();
    }

    /** The planner from the main screen's drawer, once its stops (downloaded and mapped) can be searched. */
    private TravelPlannerActivity openPlanner() throws Exception {
        phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_travel_planner, 0);
        TravelPlannerActivity planner = phone.runUntilShown(TravelPlannerActivity.class);
        // Two conditions must hold: exactly six agency-1 mapping rows whose PTAStopTable.stopId is
        // not null, and the recent routes fragment in the container. A planner that is only shown
        // is not enough for the searches that follow.
        phone.runUntil(() -> mappings("agencyID=1 AND PTAStopTable.stopId IS NOT NULL").size() == 6 && planner.getSupportFragmentManager()
                .findFragmentById(R.id.atp_fragment_container) instanceof RecentRoutesFragment, 20);
        return planner;
    }

    /** Types a stop's name and picks it from the suggestions (the name typed in full: the picked text). */
    private void pick(AutoCompleteTextView field, String name) throws Exception {
        field.setText(name);
        // Column 2 of the first suggestion's cursor must equal the typed name, so the wait ends
        // only when that exact stop is first; a different stop that merely starts with the text
        // keeps it waiting.
        phone.runUntil(() -> field.getAdapter().getCount() > 0
                && name.equals(((Cursor) field.getAdapter().getItem(0)).getString(2)), 10);
        // The user's tap on the first suggestion.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Searches the trips between two stops and waits for the list. */
    private ListView search(TravelPlannerActivity planner, String from, String to) throws Exception {
        pick(planner.searchFrom, from);
        pick(planner.searchTo, to);
        // The search button reads the stops chosen by pick, so both picks must be done before this
        // click.
        planner.searchButton.performClick();
        // Waits for the route list to replace the recent routes and hold at least one trip; the
        // returned view is the list inside that fragment.
        phone.runUntil(() -> shown(planner) instanceof RouteListFragment
                && ((RouteListFragment) shown(planner)).getListView().getCount() > 0, 10);
        return ((RouteListFragment) shown(planner)).getListView();
    }

    /**
     * The fragment in the planner's container at the moment of the call, or null when none is
     * there, so callers use instanceof before casting.
     */
    private static Fragment shown(TravelPlannerActivity planner) {
        return planner.getSupportFragmentManager().findFragmentById(R.id.atp_fragment_container);
    }

    /** agencyID,resRobotID,mappedID of the provider's stop mappings picked by the selection. */
    private List<String> mappings(String selection) {
        // The selection is passed straight to the provider's query, and null reads every row; rows
        // are sorted by mappedID so callers can compare with a fixed list.
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(MAPPINGS,
                new String[]{"agencyID", "StopMappingTable.resRobotID", "mappedID"}, selection, null, "mappedID")) {
            while (cursor.moveToNext()) {
                // Each row becomes "agencyID,resRobotID,mappedID" read as ints, for example
                // "1,740001001,1001".
                rows.add(cursor.getInt(0) + "," + cursor.getInt(1) + "," + cursor.getInt(2));
            }
        }
        return rows;
    }

    /**
     * Reads the text of the TextView with that id under row; an id missing from row gives a
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchBetweenTwoStopsListsTheTrips() throws Exception {
        TravelPlannerActivity planner = openPlanner();
        ListView trips = search(planner, "Torget", "Nordby skole");

        // Line 12 takes 15 minutes, with no change; the default time is "arrive by now".
        assertEquals(5, trips.getCount());
        // getView with no convert view builds row 0 straight from the adapter, without the list
        // being laid out.
        View row = trips.getAdapter().getView(0, null, trips);
        assertTrue(text(row, R.id.vtl_time), text(row, R.id.vtl_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        assertEquals("Travel time 15 min", text(row, R.id.vtl_duration));
        // The first child of the segments group holds the first leg's line name, here the 12
        // expected.
        assertEquals("12", ((TextView) ((ViewGroup) row.findViewById(R.id.vtl_segments)).getChildAt(0)).getText().toString());
        // The header is read-only while the trips are shown.
        assertEquals(View.GONE, planner.searchButton.getVisibility());
        // Besides the hidden search button, the from field can't take focus while the trips are
        // listed.
        assertTrue(!planner.searchFrom.isFocusable());
    }

    @Test
    public void aRecentRouteIsStoredAndSearchedAgain() throws Exception {
        TravelPlannerActivity planner = openPlanner();
        search(planner, "Kaia", "Nordby skole");
        // Back from the trip list returns to the recent routes, where the search just made must
        // appear as the one entry.
        planner.onBackPressed();
        phone.runUntil(() -> shown(planner) instanceof RecentRoutesFragment
                && ((RecentRoutesFragment) shown(planner)).getListView().getCount() == 1, 10);
        ListView recent = ((RecentRoutesFragment) shown(planner)).getListView();
        // The entry text is the from and to names joined by an en dash.
        assertEquals("Kaia – Nordby skole", ((TextView) recent.getAdapter().getView(0, null, recent)).getText().toString());
        assertEquals(View.VISIBLE, planner.searchButton.getVisibility());

        // Tapping the stored route searches it again without any stop being picked.
        recent.performItemClick(null, 0, recent.getItemIdAtPosition(0));
        phone.runUntil(() -> shown(planner) instanceof RouteListFragment
                && ((RouteListFragment) shown(planner)).getListView().getCount() > 0, 10);
        // No line goes from Kaia to Nordby skole: line 3 to Torget, a change, then line 12 (which trip
        // comes first depends on the time of day: line 50 with a change to T7 goes too).
        ListView trips = ((RouteListFragment) shown(planner)).getListView();
        ViewGroup legs = null;
        for (int i = 0; i < trips.getCount() && legs == null; i++) {
            ViewGroup row = trips.getAdapter().getView(i, null, trips).findViewById(R.id.vtl_segments);
            legs = "3".equals(((TextView) row.getChildAt(0)).getText().toString()) ? row : null;
        }
        assertEquals(5, legs.getChildCount());
        assertEquals("3", ((TextView) legs.getChildAt(0)).getText().toString());
        assertEquals("12", ((TextView) legs.getChildAt(4)).getText().toString());
        // Running the stored route also refills the from field with its start stop.
        assertEquals("Kaia", planner.searchFrom.getText().toString());
    }

    @Test
    public void theAgencyMappingReplacesTheProviderRows() throws Exception {
        // Before the app starts, two rows with a resRobotID outside the expected set are inserted
        // for mappedID 1001: one for agency 1, then the same values reused with agencyID set to 2.
        ContentValues stale = new ContentValues();
        stale.put("agencyID", 1);
        stale.put("resRobotID", 740009999);
        stale.put("mappedID", 1001);
        app.getContentResolver().insert(MAPPINGS, stale);
        stale.put("agencyID", 2);
        app.getContentResolver().insert(MAPPINGS, stale);

        openPlanner();
        // With no selection the whole table is read, so both inserted rows must be gone, including
        // the agency-2 one, leaving the six agency-1 rows.
        phone.runUntil(() -> mappings(null).size() == 6, 10);
        // Sorted by mappedID, each row pairs a mappedID with a resRobotID, for example 1001 with
        // 740001001 and 4001 with 740004001.
        assertEquals(List.of("1,740001001,1001", "1,740001002,1002", "1,740001003,1003", "1,740002001,2001",
                "1,740003001,3001", "1,740004001,4001"), mappings(null));
    }

    @Test
    public void aTripOpensItsPriceInfoPage() throws Exception {
        TravelPlannerActivity planner = openPlanner();
        ListView trips = search(planner, "Torget", "Nordby skole");
        // Row 0's view is built and passed to the click along with its position and id.
        trips.performItemClick(trips.getAdapter().getView(0, null, trips), 0, trips.getItemIdAtPosition(0));
        phone.runUntil(() -> shown(planner) instanceof PriceInfoFragment, 10);

        WebView page = planner.findViewById(R.id.price_info_view);
        assertEquals("file:///android_asset/price_info.html", shadowOf(page).getLastLoadedUrl());
        // The WebView client's onPageFinished is called by hand for the asset page; after it, the
        // last loaded URL is expected to be a javascript: call carrying the fares.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/price_info.html");
        String fares = shadowOf(page).getLastLoadedUrl();
        // The fare string must name the product and the Adult traveller and hold the kr 40 price.
        assertTrue(fares, fares.startsWith("javascript:loadTripFare(") && fares.contains("Enkeltbillett buss")
                && fares.contains("Adult") && fares.contains("kr 40"));
        // The note view is found from the window's decor view, not from the page.
        assertTrue(text(planner.getWindow().getDecorView(), R.id.price_note_view).contains("Barn under 6 år reiser gratis."));

        // "Show on map": the trip's route goes to the map (whose own callback needs Play services).
        shown(planner).onOptionsItemSelected(new RoboMenuItem(R.id.menu_show_on_map));
        TripMapActivity map = phone.runUntilShown(TripMapActivity.class);
        // The route is read from the first fragment's arguments under BUNDLE_TRIP_ROUTE_RESULT;
        // requireArguments throws if that fragment has no arguments.
        RouteDetailResult route = (RouteDetailResult) map.getSupportFragmentManager().getFragments().get(0)
                .requireArguments().getSerializable("BUNDLE_TRIP_ROUTE_RESULT");
        assertEquals("12", route.getRoutename());
        // Three of the route's points have valid coordinates.
        assertEquals(3, route.getPointsWithValidCoordinates().size());
    }

    @Test
    public void aTripThatNeedsBookingOpensTheBookingSheet() throws Exception {
        TravelPlannerActivity planner = openPlanner();
        ListView trips = search(planner, "Nordby skole", "Ytre hamn");
        trips.performItemClick(trips.getAdapter().getView(0, null, trips), 0, trips.getItemIdAtPosition(0));
        // Waits until the booking sheet is attached and has a view, since requireView below throws
        // when the view is null.
        phone.runUntil(() -> planner.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BookingDetailsBottomSheet && f.getView() != null), 10);

        View sheet = planner.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookingDetailsBottomSheet).findFirst().get().requireView();
        // The phone, deadline, performer and online-booking texts all come from the first trip
        // between these two stops.
        assertEquals("+47 81500001", text(sheet, R.id.bookPhoneButton));
        assertEquals("Book by 16:00 the day before", text(sheet, R.id.bookingTimeText));
        assertEquals("Welvador Taxi", text(sheet, R.id.performerText));
        assertEquals("Book online", text(sheet, R.id.bookOnlineButton));
        // One below the other, readable.
        assertTrue(sheet.findViewById(R.id.performerText).getTop() >= sheet.findViewById(R.id.bookingTimeText).getBottom()
                && sheet.findViewById(R.id.bookOnlineButton).getTop() >= sheet.findViewById(R.id.performerText).getBottom()
                && sheet.findViewById(R.id.bookPhoneButton).getTop() >= sheet.findViewById(R.id.bookOnlineButton).getBottom());
    }

    @Test
    public void theTimeDialogOpenWhenTheProcessIsKilledComesBackWithThePlanner() throws Exception {
        TravelPlannerActivity planner = openPlanner();
        // Opens the TravelTimeDialog; accepting it with the positive button is the step after
        // which the TimePickerFragment is looked for at the end.
        planner.searchTimeButton.performClick();
        // Runs the phone once so the dialog fragment can be found by its tag.
        phone.run(1);
        DialogFragment modes = (DialogFragment) planner.getSupportFragmentManager().findFragmentByTag("TravelTimeDialog");
        ((AlertDialog) modes.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(1);

        // The planner in the background with the time picker open: the process is killed, and the
        // planner comes back from its saved state.
        Bundle state = new Bundle();
        // Saves the planner's state into the bundle as the system does before killing the process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(planner, state);
        // A new planner built from the same intent and set up with that bundle plays the activity
        // recreated after the process died.
        TravelPlannerActivity restored = Robolectric.buildActivity(TravelPlannerActivity.class, planner.getIntent()).setup(state).get();
        DialogFragment picker = (DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("TimePickerFragment");
        // The picker is found by its tag in the new planner and its dialog shows again, without
        // any click.
        assertTrue(picker.getDialog().isShowing());
    }

    @Test
    public void aStopEditedAfterItsPickIsNotSearched() throws Exception {
        TravelPlannerActivity planner = openPlanner();
        pick(planner.searchFrom, "Torget");
        pick(planner.searchTo, "Nordby skole");
        // Text changed after the pick, here cut to a shorter name, no longer matches the picked
        // stop.
        planner.searchTo.setText("Nordby");
        planner.searchButton.performClick();
        phone.run(1);
        // The button click made no search: the recent routes stay in the container and the search
        // button stays visible.
        assertTrue(shown(planner) instanceof RecentRoutesFragment);
        assertEquals(View.VISIBLE, planner.searchButton.getVisibility());
        // toStopId is -1 after the edit, so the picked stop is no longer held by the search
        // listener.
        assertEquals(-1, planner.searchClickListener.toStopId);
    }
}
