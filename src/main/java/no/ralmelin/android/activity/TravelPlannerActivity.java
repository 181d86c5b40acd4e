/*
 * Screen for planning a trip between two stops. Two auto-complete fields search the stop table
 * through a content provider, and picking a suggestion stores that row's resRobotID in a shared
 * SearchClickListener. Text watchers reset a field's id to -1 on any edit, so only a picked
 * suggestion counts, and the swap button exchanges both the texts and the ids. Once both ids are
 * set, the search button opens a RouteListFragment with the ids and the TravelTime and stores the
 * pair as a recent route. onResume refreshes the time label, deletes stop rows of agencies not
 * listed in journey_agencies and fetches a mapping for each listed agency.
 */
package no.ralmelin.android.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.cursoradapter.widget.CursorAdapter;

import app.main2.ItineraryAdapter;

import app.main.BaseApplication;

import com.google.common.base.Splitter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import common.Preconditions;

import data.QueryHandler;

import dialog.TravelTimeDialog;

import geo.GeoPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import model.TravelTime;

import no.welvador.android.R;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picker.TravelTimeListener;

import planner.RecentRoutesFragment;
import planner.RouteListFragment;

import provider.ProviderContract;
import provider.StopContract;

public final class TravelPlannerActivity extends BaseActivity2 {
    public final static Logger LOG = LoggerFactory.getLogger(TravelPlannerActivity.class);
    /**
     * One adapter serves both fields, so both show the same suggestion cursor; onDestroy closes
     * that cursor.
     */
    public StopCursorAdapter stopAdapter;
    public AutoCompleteTextView searchFrom;
    public AutoCompleteTextView searchTo;
    public SearchClickListener searchClickListener;
    /**
     * Null until updateTimeButton first runs in onResume, which sets it to now with mode 0.
     */
    public TravelTime travelTime;
    public TravelTimeListener travelTimeCallback;
    public Button searchTimeButton;
    public FloatingActionButton searchButton;

    /*######################################################################################
      # Lifecycle support
      ######################################################################################*/
    @Override
    public final void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops one fragment transaction, such as one added by showFragment, if any is on the back
        // stack; otherwise the default back handling runs.
        if (fm.getBackStackEntryCount() > 0) {
            fm = getSupportFragmentManager();
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int brightAccent;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_planner);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one. It is also skipped when the layout
        // has no container.
        if (savedInstanceState == null && findViewById(R.id.atp_fragment_container) != null) {
            Fragment fragment = new RecentRoutesFragment();
            // The intent extras are passed to the fragment as they are, and may be null.
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.atp_fragment_container, fragment, null);
            transaction.commit();
        }
        searchClickListener = new SearchClickListener(this);
        searchButton = findViewById(R.id.atp_search_button);
        int color = getResources().getColor(R.color.colorAccent);
        double brightness = Preconditions.getBrightness(color);
        // For example, a brightness of 200 keeps the default icon and 120 gets the inverted tint;
        // exactly 160 counts as dark.
        if (brightness > 160.0) {
            brightAccent = 1;
        } else {
            brightAccent = 0;
        }
        // Dark accent colours get an inverted icon tint
        if (brightAccent == 0) {
            Drawable drawable = searchButton.getDrawable();
            color = getResources().getColor(R.color.text_primary_inverted);
            // SRC_ATOP paints the tint colour over the icon while keeping the icon's own alpha
            // shape.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        searchButton.setOnClickListener(searchClickListener);
        stopAdapter = new StopCursorAdapter(this);
        TravelPlannerActivity.StopSearchProvider searchProvider = new StopSearchProvider(getContentResolver());
        // While the user types, the adapter's filter calls runQuery with the text and hands the
        // resulting cursor to changeCursor, which is where the column indexes are set.
        stopAdapter.setFilterQueryProvider(searchProvider);
        searchFrom = findViewById(R.id.tt_search_from);
        searchFrom.setAdapter(stopAdapter);
        // Target 1 means the from field and 2 the to field, in both the click listener and the
        // text watcher.
        searchFrom.setOnItemClickListener(new StopItemClickListener(stopAdapter, searchClickListener, 1));
        searchFrom.addTextChangedListener(new FromToTextWatcher(searchClickListener, 1));
        searchTo = findViewById(R.id.tt_search_to);
        searchTo.setAdapter(stopAdapter);
        searchTo.setOnItemClickListener(new StopItemClickListener(stopAdapter, searchClickListener, 2));
        searchTo.addTextChangedListener(new FromToTextWatcher(searchClickListener, 2));
        ImageButton swapButton;
        swapButton = findViewById(R.id.tt_swap_direction);
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TravelPlannerActivity activity = TravelPlannerActivity.this;
                SearchClickListener listener = activity.searchClickListener;
                int fromStopId = listener.fromStopId;
                int toStopId = listener.toStopId;
                // Swapping the texts resets the stop ids through the text watchers, so restore them afterwards
                Editable fromText = activity.searchFrom.getText();
                // Passing false stops the swapped text from starting a new filter and dropdown.
                activity.searchFrom.setText(activity.searchTo.getText(), false);
                activity.searchTo.setText(fromText, false);
                SearchClickListener swappedListener = activity.searchClickListener;
                // For example, from 12 and to 34 become from 34 and to 12, even though the text
                // watchers set both to -1 during setText.
                swappedListener.fromStopId = toStopId;
                swappedListener.toStopId = fromStopId;
            }
        });
        searchTimeButton = findViewById(R.id.tt_search_time);
        travelTimeCallback = new TravelTimeListener(){};
        searchTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TravelPlannerActivity activity = TravelPlannerActivity.this;
                TravelTime travelTime = activity.travelTime;
                TravelTimeListener callback = activity.travelTimeCallback;
                // The dialog gets the current travelTime as a serializable argument, and its
                // listener field is set directly to travelTimeCallback.
                TravelTimeDialog dialog = new TravelTimeDialog();
                dialog.listener = callback;
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_TRAVEL_TIME_STATE", travelTime);
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), TravelTimeDialog.class.getSimpleName());
            }
        });
        searchTimeButton = findViewById(R.id.tt_search_time);
    }

    @Override
    public final void onDestroy() {
        // changeCursor(null) closes the adapter's current cursor; the override below leaves the
        // cached indexes alone when the cursor is null.
        stopAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer indicator shows, the superclass handles the home button for the drawer;
        // otherwise the button acts as up and is treated like back.
        if (drawerToggle.isDrawerIndicatorEnabled()) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On the first resume this sets the default travelTime before showing its label.
        updateTimeButton();
        ItineraryAdapter adapter = new ItineraryAdapter(this, null, eventBus.getService());
        // Splits the agencies that the app maps (journey_agencies) on commas, with whitespace trimmed
        // and empty parts dropped.
        Iterator iterator = Splitter.on(',').trimResults().omitEmptyStrings().split(getString(R.string.journey_agencies)).iterator();
        ArrayList list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        List excludedAgencies = Collections.unmodifiableList(list);
        Context context = adapter.activity;
        ContentResolver resolver = context.getContentResolver();
        String selection;
        String[] selectionArgs;
        if (excludedAgencies != null) {
            // One ? per agency: three agencies give "agencyID NOT IN (?,?,?)" with the three ids
            // as arguments, and an empty list gives "agencyID NOT IN ()".
            int size = excludedAgencies.size();
            if (size <= 0) {
                selection = "agencyID NOT IN ()";
            } else {
                StringBuilder builder = new StringBuilder("agencyID NOT IN (?");
                // The opening ? is already in the builder, so the loop adds only size - 1 more.
                for (int i = 0; i < size - 1; i++) {
                    builder.append(",?");
                }
                selection = builder.append(")").toString();
            }
            // The arguments are the agency ids in list order, one for each placeholder.
            selectionArgs = (String[]) excludedAgencies.toArray(new String[excludedAgencies.size()]);
        } else {
            selection = null;
            selectionArgs = null;
        }
        QueryHandler handler = new ItineraryAdapter.BatchResultCallback(resolver);
        BaseApplication.instance.initDependencies();
        // Deletes, through the handler, the rows at the stop URI whose agencyID is not one of the
        // listed agencies.
        handler.startDelete(0, null, StopContract.getContentUri("no.welvador.android.provider"), selection, selectionArgs);
        // Each mapping is fetched on the io scheduler and handed to MappingSyncTask on the main
        // thread. Integer.valueOf throws NumberFormatException if a listed entry is not a number.
        for (String agencyId : (List<String>) excludedAgencies) {
            adapter.dataSource.getAgencyMapping(agencyId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(adapter.new MappingSyncTask(Integer.valueOf(agencyId), context.getContentResolver()));
        }
    }

    /**
     * A view id that is missing from the layout is ignored, here and in showView.
     */
    public final void hideView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            // Gone, so the hidden view also gives up its layout space.
            view.setVisibility(View.GONE);
        }
    }

    public final void showView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reduces the header to the two stop fields and makes them read-only: the title, swap, time
     * and search buttons are hidden, and the fields take no focus or clicks.
     */
    public final void showStopSearch() {
        closeProgressDialog(false);
        hideView(R.id.tt_title);
        showView(R.id.tt_search_from_wrapper);
        showView(R.id.tt_search_to_wrapper);
        hideView(R.id.tt_swap_direction);
        hideView(R.id.tt_search_time);
        hideView(R.id.atp_search_button);
        searchFrom.setFocusable(false);
        searchFrom.setClickable(false);
        searchTo.setFocusable(false);
        searchTo.setClickable(false);
        searchFrom.clearFocus();
        searchTo.clearFocus();
    }

    /**
     * Unlike BaseActivity.showFragment, this one uses atp_fragment_container, always adds to the
     * back stack and does not push onto stack.
     */
    public final void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // addToBackStack lets the back key return to the previous fragment.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.replace(R.id.atp_fragment_container, fragment, null);
        transaction.commit();
    }

    public final void updateTimeButton() {
        if (travelTime == null) {
            travelTime = new TravelTime(LocalTime.now(), LocalDate.now(), 0);
        }
        int res;
        int mode = travelTime.mode;
        // Mode 0 shows the arrival label and any other mode the departure label. The label is a
        // format string that gets the time, so 8:05 fills it with "08:05".
        if (mode == 0) {
            res = R.string.atp_arrival;
        } else {
            res = R.string.atp_departure;
        }
        String label = getString(res);
        // HH gives a 24-hour clock with leading zeros, so a 17:30 time reads "17:30".
        String time = travelTime.time.toString("HH:mm");
        String formatted = String.format(label, time);
        searchTimeButton.setText(formatted);
    }

    @Override
    public final int getNavigationId() {
        return R.id.nav_travel_planner;
    }

    /**
     * Resets the target's stop id to -1 on any edit, so typed text no longer counts as a chosen
     * stop. On a suggestion click the field's text is replaced before the item click listener
     * runs, so this reset comes first and the picked id stays.
     */
    public final static class FromToTextWatcher implements TextWatcher {
        public final int target;
        public final TravelPlannerActivity.SearchClickListener searchListener;

        public FromToTextWatcher(TravelPlannerActivity.SearchClickListener listener, int target) {
            this.searchListener = listener;
            this.target = target;
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int count, int after) {
            // By TextWatcher's parameter order, count holds the number of replaced characters and
            // after the number of new ones; the id is reset unless both are 0.
            if (count != 0 || after != 0) {
                TravelPlannerActivity.SearchClickListener listener = searchListener;
                if (target != 1) {
                    if (target == 2) {
                        listener.toStopId = -1;
                    }
                } else {
                    listener.fromStopId = -1;
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int before) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }
    }

    public final static class StopSearchProvider implements FilterQueryProvider {
        public static final Uri STOP_URI;

        static {
            // The static block runs once, on first use of the class, after initDependencies, and
            // the URI carries limit=10.
            BaseApplication.instance.initDependencies();
            Uri queryUri = StopContract.getContentUri("no.welvador.android.provider");
            queryUri = queryUri.buildUpon().appendQueryParameter("limit", "10").build();
            STOP_URI = queryUri;
        }

        public final ContentResolver resolver;

        public StopSearchProvider(ContentResolver contentResolver) {
            this.resolver = contentResolver;
        }

        @Override
        public final Cursor runQuery(CharSequence searchTerm) {
            Cursor cursor = null;
            // A null term gives a null cursor, which leaves the suggestion list empty.
            if (searchTerm == null) {
                return cursor;
            }
            String formatted = searchTerm.toString();
            Locale locale = Locale.US;
            // Lower-casing with Locale.US keeps the match against stopNameLc the same on every
            // device locale, for example the Turkish dotted and dotless i.
            String term = formatted.toLowerCase(locale);
            // The term is passed as a bound argument, so its quotes need no escaping, but any % or
            // _ the user types still acts as a LIKE wildcard.
            String escapedQueryFragment = "%" + term + "%";
            String [] selectionArgs = {escapedQueryFragment};
            // Exact matches first, then prefix matches, then the rest
            String sortOrder = String.format("CASE WHEN %s = %s THEN 1 WHEN %s LIKE %s THEN 2 ELSE 3 END, %s", "stopNameLc", DatabaseUtils.sqlEscapeString(term), "stopNameLc", DatabaseUtils.sqlEscapeString(term + "%"), "stopNameLc");
            String selection = "stopNameLc LIKE ?";
            // The selection and sort order use the stopNameLc alias, and changeCursor looks up
            // stopName, resRobotID, longitude and latitude by name, so renaming any of these
            // breaks them.
            String[] projection = new String[]{"PTAStopTable._id", "resRobotID", "PTAStopTable.name AS stopName", "PTAStopTable.nameLc AS stopNameLc", "longitude", "latitude"};
            return resolver.query(StopSearchProvider.STOP_URI, projection, selection, selectionArgs, sortOrder);
        }
    }

    public final static class StopCursorAdapter extends CursorAdapter {
        /**
         * Column indexes cached by changeCursor from the latest non-null cursor.
         */
        public int resRobotIndex;
        public int latitudeIndex;
        public int longitudeIndex;
        public int stopNameIndex;

        public static final class StopRowHolder {
            public final TextView nameView;

            public StopRowHolder(TextView nameView) {
                this.nameView = nameView;
            }
        }

        @Override
        public final void bindView(View view, Context context, Cursor renderCursor) {
            // The tag is the holder set in newView, so a bind needs no findViewById.
            TravelPlannerActivity.StopCursorAdapter.StopRowHolder holder = (TravelPlannerActivity.StopCursorAdapter.StopRowHolder) view.getTag();
            holder.nameView.setText(renderCursor.getString(this.stopNameIndex));
        }

        @Override
        public final String convertToString(Cursor cursor) {
            // Gives the text put into the field when a suggestion is picked; a null cursor gives
            // empty text.
            if (cursor == null) {
                return "";
            } else {
                return cursor.getString(this.stopNameIndex);
            }
        }

        @Override
        public final void changeCursor(Cursor newCursor) {
            // Indexes are resolved before super.changeCursor so they are ready when the list
            // redraws. getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a
            // column, and a null cursor keeps the old indexes.
            if (newCursor != null) {
                this.stopNameIndex = newCursor.getColumnIndexOrThrow("stopName");
                this.resRobotIndex = newCursor.getColumnIndexOrThrow("resRobotID");
                this.longitudeIndex = newCursor.getColumnIndexOrThrow("longitude");
                this.latitudeIndex = newCursor.getColumnIndexOrThrow("latitude");
            }
            super.changeCursor(newCursor);
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // The dropdown's background is set each time a new row view is made.
            viewGroup.setBackgroundColor(context.getResources().getColor(R.color.bg_primary));
            int layoutId = android.R.layout.simple_list_item_1;
            // Passing attachToRoot false lets the parent supply layout params without adding the
            // row to it.
            View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            int textViewId = android.R.id.text1;
            TextView nameView = view.findViewById(textViewId);
            nameView.setTextColor(context.getResources().getColorStateList(R.color.abc_primary_text_material_light));
            view.setTag(new StopCursorAdapter.StopRowHolder(nameView));
            return view;
        }

        @Override
        public final Cursor getItem(int position) {
            Cursor cursor;
            // Returns the adapter's own cursor moved to that row, so it must be read before
            // anything moves it again. Returns null when the data is invalid or the position is
            // out of range.
            if (mDataValid && (cursor = this.mCursor) != null && cursor.moveToPosition(position)) {
                return this.mCursor;
            }
            return null;
        }

        public StopCursorAdapter(Context context) {
            // Starts with no cursor and flags 0, so there is no auto-requery or content observer;
            // cursors come only from filtering.
            super(context, null, 0);
        }
    }
    public final static class StopItemClickListener implements AdapterView.OnItemClickListener {
        public final int target;
        public final TravelPlannerActivity.SearchClickListener searchListener;
        public final TravelPlannerActivity.StopCursorAdapter stopAdapter;

        public StopItemClickListener(TravelPlannerActivity.StopCursorAdapter stopAdapter, TravelPlannerActivity.SearchClickListener searchListener, int target) {
            this.stopAdapter = stopAdapter;
            this.searchListener = searchListener;
            this.target = target;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TravelPlannerActivity.SearchClickListener listener = searchListener;
            TravelPlannerActivity.StopCursorAdapter adapter = stopAdapter;
            // Target 1 stores the row's resRobotID as fromStopId and target 2 as toStopId; other
            // targets store nothing. A missing row stores -1, which keeps the search disabled.
            int invalidId = -1;
            int target = this.target;
            Cursor cursor;
            int stopId;
            if (target != 1) {
                if (target != 2) {
                } else {
                    cursor = adapter.getItem(position);
                    if (cursor != null) {
                        stopId = cursor.getInt(adapter.resRobotIndex);
                    } else{
                        stopId = invalidId;
                    }
                    listener.toStopId = stopId;
                }
            } else {
                cursor = adapter.getItem(position);
                if (cursor != null) {
                    stopId = cursor.getInt(adapter.resRobotIndex);
                } else{
                    stopId = invalidId;
                }
                listener.fromStopId = stopId;
            }
            cursor = adapter.getItem(position);
            GeoPoint geo;
            if (cursor != null) {
                double longitude = cursor.getDouble(adapter.longitudeIndex);
                double latitude = cursor.getDouble(adapter.latitudeIndex);
                // GeoPoint takes longitude first, then latitude.
                geo = new GeoPoint(longitude, latitude);
            } else {
                geo = null;
            }
            if (geo == null) {
                TravelPlannerActivity.LOG.getClass();
            } else {
                TravelPlannerActivity.LOG.getClass();
            }
        }
    }
    public final static class SearchClickListener implements View.OnClickListener {
        /**
         * A weak reference, so the views and watchers that hold this listener do not keep the
         * activity from being collected.
         */
        public final WeakReference<TravelPlannerActivity> activityRef;
        /**
         * -1 means no stop is chosen; the watchers reset to it and suggestion clicks set a real
         * id.
         */
        public int fromStopId = -1;
        public int toStopId = -1;

        public SearchClickListener(TravelPlannerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(View view) {
            int fromStopId = this.fromStopId;
            // Both ids are needed: from 12 with to -1 only logs "Invalid stop selection: 12 ->
            // -1".
            if (fromStopId != -1 && this.toStopId != -1) {
                TravelPlannerActivity activity = activityRef.get();
                if (activity != null) {
                    int from = this.fromStopId;
                    int to = this.toStopId;
                    TravelTime travelTime = activity.travelTime;
                    Bundle bundle = new Bundle();
                    bundle.putInt("stop_from_id", from);
                    bundle.putInt("stop_to_id", to);
                    // The arguments carry the two ids and the TravelTime under these keys.
                    bundle.putSerializable("travel_time", travelTime);
                    Fragment fragment = new RouteListFragment();
                    fragment.setArguments(bundle);
                    // Goes on the back stack, so back returns to the previous fragment.
                    activity.showFragment(fragment);

                    // Remember the route among the recent routes
                    RecentRoutesFragment.RecentRoutesAdapter recentRoutesAdapter = new RecentRoutesFragment.RecentRoutesAdapter(activity);
                    int recentFrom = this.fromStopId;
                    int recentTo = this.toStopId;
                    // The row holds both ids and the current wall-clock time in milliseconds.
                    ContentValues values = new ContentValues(3);
                    values.put("stopIdFrom", Integer.valueOf(recentFrom));
                    values.put("stopIdTo", Integer.valueOf(recentTo));
                    values.put("instantUsed", Long.valueOf(System.currentTimeMillis()));
                    QueryHandler handler = new RecentRoutesFragment.RecentRoutesAdapter.RecentRouteHandler(recentRoutesAdapter.context.getContentResolver());
                    BaseApplication.instance.initDependencies();
                    // Inserted through the handler, with no cookie, into the recent_routes table.
                    handler.startInsert(null, ProviderContract.getContentUri("no.welvador.android.provider", "recent_routes"), values);
                }
                // The clicked search button is hidden whenever both ids are set, even if the
                // activity has already been collected.
                view.setVisibility(View.GONE);
                return;
            }
            TravelPlannerActivity.LOG.info("Invalid stop selection: {} -> {}", fromStopId, this.toStopId);
        }
    }

}
