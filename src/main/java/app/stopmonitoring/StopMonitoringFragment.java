package app.stopmonitoring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import app.ordersummary.ResultMapper;
import app.callbacks.ActionCallback;
import bus.BusProvider;
import dagger.android.support.AndroidSupportInjection;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.subjects.CompletableSubject;
import kotlin.Unit;
import model.StopsDataset;
import no.priteria.routeplanner.common.service.LocationService;
import no.priteria.routeplanner.common.service.LocationServiceKt;
import no.ralmelin.android.activity.BaseActivity2;
import no.ralmelin.android.activity.BusStopActivity;
import no.welvador.android.R;
import purchase.DispatchTask;
import sync.ArgKey;

import org.koin.java.KoinJavaComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The real-time departures at a stop, in StopMonitoringActivity (the drawer's
 * nav_real_time). The stop is the one given under STOP_ID_KEY; else the stop nearest the device
 * (Koin's LocationService), or, without a position, one picked in the stop picker (BusStopActivity,
 * mode 3), which the stop's name also opens. Its departures come from the departures server
 * (StopRepository.stopDao) at once, every minute after and on pull to refresh; an error shows its
 * message. The menu's line filter (LineSelectionDialog) hides the other lines; "buy ticket" opens
 * the main screen's Buy tab.
 */
public class StopMonitoringFragment extends Fragment {
    public static final Logger LOG = LoggerFactory.getLogger(StopMonitoringFragment.class);
    public static final ArgKey STOP_ID_KEY = new ArgKey("stop_id", 2);
    /** The stop picker's mode, and the request code of its result. */
    public static final int PICK_STOP = 3;
    /**
     * This is both the gap between loads and the wait before loading again after an error.
     */
    public static final long REFRESH_SECONDS = 60;

    @Inject public StopRepository repository;
    /**
     * The fragment instance keeps the stop when its view is rebuilt, and onViewCreated reuses it.
     */
    public MonitoredStop currentStop;
    public SwipeRefreshLayout refreshLayout;
    public StopListAdapter adapter;
    public TextView emptyView;
    public TextView stopNameView;
    public Snackbar snackbar;
    /** The line filter's menu item, once the menu is made. */
    public MenuItem menuItem;
    /** Completes once the menu is made, so that menuItem is there. */
    public final CompletableSubject updateRelay = CompletableSubject.create();
    public final NearestStopLocationListener locationListener = new NearestStopLocationListener(this);
    /**
     * Setting a new loop disposes the previous one, so only one refresh loop runs at a time.
     */
    public final SerialDisposable departures = new SerialDisposable();
    /**
     * Holds the stop-by-id lookups so that onDestroyView can end them.
     */
    public final CompositeDisposable lookups = new CompositeDisposable();
    public Bus bus = BusProvider.bus;

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach, so repository is set before any later callback
        // uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, menuItem stays null and updateRelay
        // never completes.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_monitoring, container, false);
        refreshLayout = view.findViewById(R.id.fsm_refresh);
        // Pull to refresh is handled by the same listener that handles the position.
        refreshLayout.setOnRefreshListener(locationListener);
        emptyView = view.findViewById(R.id.fsm_empty);
        stopNameView = view.findViewById(R.id.fsm_stop_name);
        stopNameView.setOnClickListener(new ClickHandler(this, 1));
        view.findViewById(R.id.fsm_buy_ticket).setOnClickListener(new ClickHandler(this, 0));
        adapter = new StopListAdapter(inflater.getContext());
        ListView list = view.findViewById(R.id.fsm_list);
        // The empty text shows while the adapter has no rows.
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made once the view is in the screen, where the snackbar finds its parent.
        snackbar = Snackbar.make(view, R.string.art_error, Snackbar.LENGTH_INDEFINITE);
        // The order of precedence is: a stop already shown, then the STOP_ID_KEY argument, then
        // the device position.
        if (currentStop != null) {
            selectStop(currentStop);
            return;
        }
        // A missing argument gives null, and then the position is used.
        Integer stopId = getArguments() == null ? null : (Integer) getArguments().getSerializable(STOP_ID_KEY.key);
        if (stopId != null) {
            findStop(stopId);
            return;
        }
        LocationService locationService = KoinJavaComponent.get(LocationService.class);
        // Location needs both the permission and location turned on. Otherwise the listener gets
        // null at once.
        if (locationService.isLocationPermissionGranted() && locationService.isLocationEnabled()) {
            // The lambda returns Unit because the callback is a Kotlin function.
            LocationServiceKt.getLocationOnce(this, location -> {
                locationListener.onSuccess(location);
                return Unit.INSTANCE;
            });
        } else {
            locationListener.onSuccess(null);
        }
    }

    /** The stop with this id, with its name's other stop in the zone; the picker if there is none. */
    public void findStop(int stopId) {
        // ResultMapper kind 4 turns the query's first row into a (name, zone) pair. No matching
        // row fails the chain with an IOException.
        SingleMap names = new SingleMap<>(repository.database.query(StopsDataset.Table.contentUri(repository.zoneKey),
                StopsDataset.Table.PROJECTION, "PTAStopTable.stopId=?", new String[]{String.valueOf(stopId)}, null),
                new ActionCallback(7, new ResultMapper(4)));
        // StopsResultHandler kind 0 gets the found stop, and StopByIdHandler kind 0 gets the
        // error.
        ConsumerSingleObserver found = new ConsumerSingleObserver<>(new StopsResultHandler(this, 0), new StopByIdHandler(this, 0));
        // The results are handled on the main thread, where the handlers can touch the views.
        new SingleFlatMap<>(names, new StopLookupMapper(repository, 0)).observeOn(AndroidSchedulers.mainThread()).subscribe(found);
        // The lookup is added here so that it ends with the view.
        lookups.add(found);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Line filter choices are received only while started.
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Setting null disposes the refresh loop, so no load touches a view that is gone.
        departures.set(null);
        // clear(), unlike dispose(), leaves lookups usable for the next view's findStop.
        lookups.clear();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.stop_monitoring, menu);
        menuItem = menu.findItem(R.id.menu_line_filter);
        // Before onCreateView the adapter is null. The filter stays hidden until the stop has
        // lines.
        menuItem.setVisible(adapter != null && !getLineNumbers().isEmpty());
        // This releases whoever waits on updateRelay. A later subscriber is completed at once, so
        // waiting after the menu exists still works.
        updateRelay.onComplete();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.menu_line_filter) {
            return super.onOptionsItemSelected(item);
        }
        Bundle arguments = new Bundle();
        // Both sets are copied into HashSets, which are Serializable, so the dialog's changes
        // never reach the adapter's sets.
        arguments.putSerializable(LineSelectionDialog.EXTRA_LINE_NUMBERS.key, new HashSet<>(adapter.getLineNumbers()));
        arguments.putSerializable(LineSelectionDialog.EXTRA_EXISTING_FILTER.key, new HashSet<>(adapter.getSelectedLineNumbers()));
        LineSelectionDialog dialog = new LineSelectionDialog();
        dialog.setArguments(arguments);
        dialog.show(getParentFragmentManager(), "line_filter");
        return true;
    }

    /** The lines that the filter offers: those of the stop's departures. */
    public Set<String> getLineNumbers() {
        return adapter.getLineNumbers();
    }

    /** The line filter's choice: only these lines are shown, all for none. */
    @Subscribe
    public void onLineFilter(LineSelectionDialog.LineFilter filter) {
        // An empty choice leaves no selected line. Per the filter's rule, all lines then show.
        adapter.getSelectedLineNumbers().clear();
        adapter.getSelectedLineNumbers().addAll(filter.names);
        // The full list is passed again as a new list, so setItems never receives the list it
        // already holds.
        adapter.setItems(new ArrayList<>(adapter.getAllItems()));
    }

    public void openStopPicker() {
        // The picker mode goes both as the extra and as the request code that onActivityResult
        // checks.
        startActivityForResult(new Intent(requireContext(), BusStopActivity.class).putExtra("requestCode", PICK_STOP), PICK_STOP);
    }

    /** The picker's stop, with the other stop of its name in the zone (stopIdList) if there is one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or another request leaves the stop unchanged.
        if (requestCode != PICK_STOP || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A result without stop_ID gives -1.
        int stopId = data.getIntExtra("stop_ID", -1);
        Integer otherStopId = null;
        int[] stopIds = data.getIntArrayExtra("stopIdList");
        // A null list gives no other stop. Only the first id that differs is kept, so stop 12 with
        // [12, 40, 41] gives 40.
        for (int id : stopIds == null ? new int[0] : stopIds) {
            if (id != stopId && otherStopId == null) {
                otherStopId = id;
            }
        }
        // A missing zone gives -1. The stop counts as a favourite only when the extra is Boolean
        // TRUE.
        selectStop(new MonitoredStop(new Pair<>(stopId, otherStopId), data.getIntExtra("zone_ID", -1),
                data.getStringExtra("stopname"), Boolean.TRUE.equals(data.getSerializableExtra("extra_favorite"))));
    }

    /** Shows the stop and its departures; the line filter of another stop, with its lines, is dropped. */
    public void selectStop(MonitoredStop stop) {
        // For the same primary stop, the filter and rows are kept. For a new one they are dropped,
        // and DispatchTask kind 1 runs once the menu exists, or at once if it already does.
        if (currentStop == null || currentStop.getPrimaryStopId() != stop.getPrimaryStopId()) {
            adapter.getSelectedLineNumbers().clear();
            adapter.setItems(new ArrayList<>());
            updateRelay.subscribe(new CallbackCompletableObserver(new DispatchTask(1, this)));
        }
        currentStop = stop;
        stopNameView.setText(stop.getName());
        // The departures are reloaded even when the stop is unchanged.
        loadDepartures(stop);
    }

    /**
     * The stop's departures now and every REFRESH_SECONDS after, until another load or the view goes;
     * after an error the next comes REFRESH_SECONDS later.
     */
    public void loadDepartures(MonitoredStop stop) {
        // The spinner shows until a handler turns it off.
        refreshLayout.setRefreshing(true);
        // The initial delay of 0 loads at once, then every REFRESH_SECONDS. After an error the
        // error is shown, and resubscribing waits REFRESH_SECONDS and then loads at once. For
        // example, an error at 120 s gives the next load at 180 s.
        departures.set(Observable.interval(0, REFRESH_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .flatMapSingle(new StopRecordMapper(repository, stop, 0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach(new StopsResultHandler(this, 1))
                .doOnError(new StopMonitoringHandler(this, snackbar, 0))
                .retryWhen(errors -> ((Observable<?>) errors).delay(REFRESH_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread()))
                .subscribe(new StopMonitoringHandler(this, snackbar, 1)));
    }

    /** "Buy ticket": the main screen, whose first tab sells tickets. */
    public void startProductPurchase(Context context) {
        // Tab 0 of the main screen is opened.
        BaseActivity2.launch(requireActivity(), 0, null);
    }
}
