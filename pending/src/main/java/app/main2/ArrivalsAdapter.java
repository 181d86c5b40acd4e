/*
 * Supplies a list view with real-time arrivals for one stop, fetched through SiriService.
 * loadRealtime subscribes on a background scheduler and delivers the result on the main thread to
 * ArrivalsCallback. ArrivalsCallback drops arrivals without an expected time, sorts them by
 * departure, detects whether more than one line is present, applies the line filter into
 * visibleArrivals, rebuilds one expand state per visible row and notifies the list. RefreshTask
 * reposts itself on a Handler every minute and reloads while the activity has focus.
 * LineFilterAdapter shows the sorted lines as toggleable circles, coloured the same way as the
 * arrival rows.
 */
package app.main2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import logging.LoggerFactory;
import prefs.DatasetPreferences;
import async.ResultCallback;
import rows.AlarmButtonListener;
import rows.ExpandableRowAdapter;
import expand.RowExpandState;
import siri.SiriService;
import scheduling.BackgroundSchedulers;
import uithread.UiSchedulers;
import observers.ResultObserver;
import realtime.Arrival;
import realtime.DepartureBoard;
import realtime.RealtimeResponse;
import math.Numbers;
import compat.ColorResources;
import no.ralmelin.android.gui.view.CircleView;
import no.ralmelin.android.gui.view.ExpandingLayout;
import no.welvador.android.R;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * visibleArrivals, rowStates and the list positions must stay the same length, which is why the
 * callback calls rebuildRowStates after every change to visibleArrivals and before
 * notifyDataSetChanged.
 */
public final class ArrivalsAdapter extends BaseAdapter implements ExpandableRowAdapter {

    public static final Logger log = LoggerFactory.getLogger(ArrivalsAdapter.class);

    /**
     * Holds only weak references, so a pending post does not keep the adapter, activity or handler
     * alive; the caller posts it once and each run schedules the next.
     */
    public static final class RefreshTask implements Runnable {

        public final WeakReference<ArrivalsAdapter> mAdapterRef;
        public final WeakReference<Activity> mActivityRef;
        public final WeakReference<Handler> mHandlerRef;

        public RefreshTask(ArrivalsAdapter adapter, Activity activity, Handler handler) {
            mAdapterRef  = new WeakReference<>(adapter);
            mActivityRef = new WeakReference<>(activity);
            mHandlerRef  = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            ArrivalsAdapter adapter = mAdapterRef.get();
            Activity activity = mActivityRef.get();
            Handler handler = mHandlerRef.get();

            // exit immediately if objects have been GCed
            if (activity == null || adapter == null || handler == null) {
                return;
            }

            // reload real-time data only while the activity has focus
            if (activity.hasWindowFocus()) {
                // stopId stays null until loadRealtime has run once; the reload reuses the last
                // callback given to it.
                if (adapter.stopId != null) {
                    adapter.loadRealtime(adapter.stopId, adapter.callback);
                }
            }

            // re-post this task for a minute into the future
            handler.postDelayed(this, 1000 * 60);
        }
    }

    /**
     * Runs on the main thread because of observeOn in loadRealtime, and rewrites the adapter's
     * list state; the adapter is held weakly, the outer callback strongly.
     */
    public static final class ArrivalsCallback extends ResultObserver {

        public static final Logger log = LoggerFactory.getLogger(ArrivalsCallback.class);

        public final WeakReference<ArrivalsAdapter> adapterRef;
        public final ResultCallback<DateTime, ?> callback;

        public ArrivalsCallback(ArrivalsAdapter adapter, ResultCallback<DateTime, ?> callback) {
            this.adapterRef = new WeakReference<>(adapter);
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object result) {
            // The cast expects the observable to emit a RealtimeResponse; any other type throws
            // ClassCastException.
            RealtimeResponse response = (RealtimeResponse) result;
            ArrivalsAdapter adapter = adapterRef.get();
            if (adapter != null) {
                DepartureBoard board = response.delivery.departures;
                adapter.serverTime = board.serverTime;

                // keep only arrivals that have an expected time
                List<Arrival> allArrivals = board.arrivals;
                ArrayList<Arrival> list;
                if (allArrivals == null) {
                    list = new ArrayList<>(0);
                } else {
                    list = new ArrayList<>(allArrivals.size());
                    for (Arrival arrival : allArrivals) {
                        // Arrivals with only aimed times are dropped, so getDepartureTime in the
                        // sort below returns an expected time for every element.
                        if (arrival.expectedDepartureTime == null && arrival.expectedArrivalTime == null) {
                            continue;
                        }
                        list.add(arrival);
                    }
                }
                adapter.arrivals = list;
                // Sorts ascending by departure, e.g. arrivals at 12:05 and 12:02 become 12:02,
                // 12:05; the adapter already holds this same list object, so it sees the sorted
                // order.
                Collections.sort(list, (first, second) -> getDepartureTime(first).compareTo(getDepartureTime(second)));

                // check whether the arrivals belong to more than one line
                adapter.multipleLines = false;
                List<Arrival> arrivals = adapter.arrivals;
                if (arrivals != null) {
                    String line = null;
                    for (Arrival arrival : arrivals) {
                        if (line == null) {
                            line = arrival.line;
                            continue;
                        }
                        // line is non-null here; an arrival without a line counts as another line.
                        if (!line.equals(arrival.line)) {
                            adapter.multipleLines = true;
                            break;
                        }
                    }
                }

                // Filtering comes after the flag so multipleLines reflects all arrivals, not just
                // the selected ones.
                adapter.visibleArrivals = filterByLines(adapter.arrivals, adapter.selectedLines);
                adapter.rebuildRowStates();
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    // Reports the server time used as the reference for remaining-time labels.
                    callback.onResult(adapter.serverTime);
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            log.error("Error getting realtime information", error);
            Exception exception = new IOException(error);

            ArrivalsAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.serverTime = null;
                adapter.arrivals = null;
                adapter.multipleLines = false;
                adapter.visibleArrivals = filterByLines(null, adapter.selectedLines);
                adapter.rebuildRowStates();
                adapter.notifyDataSetChanged();
            }

            if (callback != null) {
                callback.onFailure(exception);
            }
        }
    }

    /**
     * Forwards an alarm button click only while the listener is still reachable; once it is
     * collected, clicks do nothing.
     */
    public static final class RowClickListener implements View.OnClickListener {

        public final WeakReference<AlarmButtonListener> listenerRef;

        public RowClickListener(WeakReference<AlarmButtonListener> listenerRef, Arrival arrival) {
            this.listenerRef = listenerRef;
        }

        @Override
        public void onClick(View v) {
            AlarmButtonListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAlarmClicked();
            }
        }

    }

    /**
     * Looks up a row's views once at inflation and is stored as the view tag, so recycled rows
     * skip the lookups.
     */
    @SuppressWarnings("unused")
    public static final class RowViewHolder {

        public final TextView direction;
        public final CircleView lineNumber;
        public final TextView lineName;
        public final TextView remainingTime;

        public final ExpandingLayout expandingLayout;
        public final TextView alarmButton;

        public RowViewHolder(View row) {
            direction = (TextView) row.findViewById(R.id.art_listitem_direction);
            lineNumber = (CircleView) row.findViewById(R.id.art_listitem_line_number);
            lineName = (TextView) row.findViewById(R.id.art_listitem_line_name);
            remainingTime = (TextView) row.findViewById(R.id.art_listitem_remaining_time);

            expandingLayout = (ExpandingLayout) row.findViewById(R.id.art_expanding_layout);
            TextView deviationMessage = (TextView) row.findViewById(
                    R.id.art_expanding_layout_text_view);
            alarmButton = (TextView) row.findViewById(
                    R.id.art_expanding_layout_alarm_button);
        }

    }

    /**
     * Copies the given sets; onItemClick toggles a line in selected, and a circle's enabled state
     * shows whether its line is selected, so the caller reads choices back from selected.
     */
    public static final class LineFilterAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener {

        public final ArrayList<String> lines;
        /**
         * A list rather than a set, so contains and remove scan it linearly.
         */
        public final ArrayList<String> selected = new ArrayList<>();
        public boolean styled;
        public int textColor, invertedTextColor;
        public int[] iconColors;
        public int diameter;
        public float textSize;

        public LineFilterAdapter(HashSet<String> lines, HashSet<String> selectedLines) {
            this.lines = new ArrayList<>(lines);
            Collections.sort(this.lines);
            this.selected.addAll(selectedLines);
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return lines.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Colours and sizes are read on the first getView because the constructor has no
            // Context; styled makes this one-time.
            if (!styled) {
                textColor = ColorResources.getColor(context, R.color.text_primary);
                invertedTextColor = ColorResources.getColor(context, R.color.text_primary_inverted);
                iconColors = context.getResources().getIntArray(R.array.bg_list_icon);

                // dimensions
                diameter = context.getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge);
                textSize = context.getResources().getDimension(R.dimen.fara_text_size_large_material);

                styled = true;
            }

            CircleView view;

            if (convertView == null) {
                view = new CircleView(context, null);
                view.setDiameter(diameter);
                view.textColor = textColor;
                view.textColorInverted = invertedTextColor;
                // re-apply the enabled state with the new colours
                if (view.isEnabled()) {
                    view.setEnabled(true);
                }
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                view = (CircleView) convertView;
            }

            // set content
            String line = lines.get(position);
            view.setText(line);
            // The palette index comes from the line's hash, so one line gets the same colour here
            // and in getView of the arrivals list; a null line or missing palette falls back to
            // gray.
            view.setBackgroundColor(iconColors == null || line == null ?
                    Color.GRAY : iconColors[Numbers.floorMod(line.hashCode(), iconColors.length)]);
            view.setEnabled(selected.contains(line));

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String line = lines.get(position);
            // Toggles membership; notifyDataSetChanged redraws the enabled state of every circle.
            if (selected.contains(line)) {
                selected.remove(line);
            } else {
                selected.add(line);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Returns the first non-null of expected departure, expected arrival, aimed departure and
     * aimed arrival, and null only when all four are null.
     */
    public static DateTime getDepartureTime(Arrival arrival) {
        if (arrival.expectedDepartureTime != null) {
            return arrival.expectedDepartureTime;
        }
        if (arrival.expectedArrivalTime != null) {
            return arrival.expectedArrivalTime;
        }
        if (arrival.aimedDepartureTime != null) {
            return arrival.aimedDepartureTime;
        }
        return arrival.aimedArrivalTime;
    }

    public static ArrayList<Arrival> filterByLines(List<Arrival> arrivals, HashSet<String> selectedLines) {
        if (arrivals == null) {
            return new ArrayList<>(0);
        } else if (selectedLines.size() == 0) {
            return new ArrayList<>(arrivals);
        } else {
            ArrayList<Arrival> result = new ArrayList<>(arrivals.size());
            for (Arrival arrival : arrivals) {
                if (selectedLines.contains(arrival.line)) {
                    result.add(arrival);
                }
            }
            if (result.size() == 0 && arrivals.size() != 0) {
                result.addAll(arrivals);
            }
            return result;
        }
    }

    /**
     * Formats clock times with two-digit fields in the dataset's time zone, e.g. 9:05 prints
     * 09:05.
     */
    public final DateTimeFormatter timeFormatter;
    public final PeriodFormatter durationFormatter;
    public final int[] iconColors;

    /**
     * All arrivals with an expected time, sorted; null after an error.
     */
    public List<Arrival> arrivals;
    /**
     * Non-null from construction on; the callback only ever assigns new lists.
     */
    public List<Arrival> visibleArrivals;
    /**
     * Reference point for the remaining-time calculation in getView.
     */
    public DateTime serverTime;
    public Integer stopId;
    public ResultCallback<DateTime, ?> callback;
    public WeakReference<AlarmButtonListener> listener;
    public SiriService siriService;
    public boolean multipleLines;
    /**
     * Empty means no filter; cleared when loadRealtime switches stops.
     */
    public HashSet<String> selectedLines = new HashSet<>();

    public final Handler handler = new Handler();
    /**
     * One RowExpandState per visible arrival, null before the first response.
     */
    public ArrayList rowStates;
    public int[] rowColors;

    public ArrivalsAdapter(Context context, DatasetPreferences settings) {
        // Prints whole minutes followed by a space and the localized minute suffix.
        this.durationFormatter = new PeriodFormatterBuilder()
                .appendMinutes().appendSuffix(" " + context.getString(R.string.date_suffix_minute_medium))
                .toFormatter().withLocale(Locale.US);

        timeFormatter = new DateTimeFormatterBuilder()
                .appendHourOfDay(2)
                .appendLiteral(':')
                .appendMinuteOfHour(2)
                .toFormatter()
                .withLocale(Locale.US)
                .withZone(settings.getTimeZone());

        iconColors = context.getResources().getIntArray(R.array.bg_list_icon);
        multipleLines = false;
        visibleArrivals = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        return visibleArrivals.get(0) == null ? 0 : visibleArrivals.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.art_listitem, parent, false);
            view.setTag(new RowViewHolder(view));
        }

        // Positions index visibleArrivals, matching getCount.
        Arrival arrival = visibleArrivals.get(position);

        RowExpandState expandedState = null;

        // Before the first response there are no row states, and rows get no expand state.
        if (rowStates != null) {
            expandedState = (RowExpandState) rowStates.get(position);
        }

        // validate data
        if (arrival == null) {
            view.setVisibility(View.GONE);
            return view;
        }

        Context context = view.getContext();
        RowViewHolder holder = (RowViewHolder) view.getTag();

        // hide direction text
        holder.direction.setVisibility(View.GONE);

        // set line name and number
        holder.lineNumber.setText(String.valueOf(arrival.line));
        holder.lineNumber.setBackgroundColor(arrival.line == null || iconColors == null ? Color.GRAY
                : iconColors[Numbers.floorMod(arrival.line.hashCode(), iconColors.length)]);
        holder.lineNumber.setEnabled(true);
        String to = context.getString(R.string.fst_to_prefix);
        String text = to + " " + arrival.destination;
        holder.lineName.setText(text);

        // set time left
        DateTime time = getDepartureTime(arrival);

        // Whole minutes from serverTime to departure, with seconds dropped, e.g. server 12:00:30
        // and departure 12:08:10 give 7.
        Period period = new Period(serverTime, time).normalizedStandard(PeriodType.minutes());

        // More than 10 minutes shows the clock time, 1 to 10 the duration, and 0 or less the "now"
        // text; e.g. 7 prints through durationFormatter, 25 through timeFormatter.
        String departureText = period.getMinutes() > 10 ? timeFormatter.print(time)
                : period.getMinutes() > 0 ? durationFormatter.print(period)
                : context.getString(R.string.art_now);
        holder.remainingTime.setText(departureText);

        // Arrivals that are not monitored get a second line saying they are not real-time.
        if (!arrival.monitored) {
            holder.remainingTime.append("\n" + context.getString(R.string.art_not_realtime));
        }

        // set expanded state height
        if (expandedState != null) {
            holder.expandingLayout.setExpandedHeight(expandedState.expandedHeight);

            if (!expandedState.expanded) {
                holder.expandingLayout.setVisibility(View.GONE);
            } else {
                holder.expandingLayout.setVisibility(View.VISIBLE);
            }
        }

        // Set even when null, which replaces any listener left from a previous row.
        holder.expandingLayout.setSizeChangedListener(expandedState);

        // A fresh RowClickListener is attached on every bind.
        if (listener != null) {
            // forward alarm button clicks to the listener
            holder.alarmButton.setOnClickListener(
                    new RowClickListener(listener, arrival));
        }

        return view;
    }

    /**
     * Without a SiriService it reports failure at once and changes nothing. Otherwise it stores
     * the callback for RefreshTask, clears visible rows and the line selection when the stop
     * changes, then fetches. For the same stop, current rows stay while the request runs.
     */
    public void loadRealtime(int stopId, ResultCallback<DateTime, ?> callback) {
        if (siriService == null) {
            if (callback != null) {
                callback.onFailure(new NullPointerException("Siri not configured"));
            }
            return;
        }

        this.callback = callback;

        // this.stopId is an Integer, so the null check must come first; != then unboxes and
        // compares values.
        if (this.stopId == null || this.stopId != stopId) {
            visibleArrivals.clear();
            selectedLines.clear();
            notifyDataSetChanged();

            this.stopId = stopId;
        }

        // load data from server
        siriService.getArrivals(stopId)
                .subscribeOn(BackgroundSchedulers.io)
                .observeOn(UiSchedulers.mainThread())
                .subscribe(new ArrivalsCallback(this, callback));
    }

    /**
     * Fresh states replace the old ones, so per-row expansion does not carry across a refresh.
     */
    public void rebuildRowStates() {
        rowStates = new ArrayList<>(visibleArrivals.size());

        for (int i = 0; i < visibleArrivals.size(); i++) {
            rowStates.add(new RowExpandState());
        }
    }

    @Override
    public RowExpandState getRowState(int position) {
        // Returns null before the first response has built the states.
        return rowStates == null ? null : (RowExpandState) rowStates.get(position);
    }

    @Override
    public int getCount() {
        return visibleArrivals.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleArrivals.get(position);
    }

}
