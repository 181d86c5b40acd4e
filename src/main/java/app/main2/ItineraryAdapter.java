/*
 * Shows the journeys of an itinerary as list rows with start and end time, total travel time and
 * one icon per leg, and also holds helpers that load stop id mappings into a content provider.
 * MappingSyncTask takes a successful Response, feeds its body line by line to MappingLineParser,
 * which fills a SparseIntArray, then turns that array into a batch that deletes the agency's old
 * rows and inserts the new ones. The row views read the public itinerary field each time they are
 * drawn.
 */
package app.main2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.PorterDuff;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.main.BaseApplication;
import convert.Preconditions;
import data.DataSource;
import provider.StopContract;
import io.reactivex.observers.DisposableSingleObserver;
import okhttp3.ResponseBody;
import retrofit2.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import model.Itinerary;
import no.priteria.routeplanner.model.Trip;
import model.Leg;
import no.ralmelin.android.activity.TravelPlannerActivity;
import no.welvador.android.R;
import planner.PlannerView;
import provider.BatchHandler;
import time.Dates;
import tb.FontUtils;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class ItineraryAdapter extends BaseAdapter {

    // Collects lines of the form "<n>,<resRobotId>,<mappedId>", keyed by the mapped id.
    public static final class MappingLineParser implements LineProcessor<Object> {
        /**
         * Only whole lines of exactly three comma-separated digit runs match; group 1 is the
         * second field and group 2 the third, so "4,740001,12" stores 12 -> 740001, and lines with
         * spaces, signs or other fields are skipped without error.
         */
        public static final Pattern linePattern = Pattern.compile("^\\d+,(\\d+),(\\d+)$");
        public final SparseIntArray mapping;
        public int count = 0;

        public MappingLineParser(SparseIntArray mapping) {
            this.mapping = mapping;
        }

        @Override
        public boolean processLine(String line) {
            Matcher matcher = linePattern.matcher(line);
            if (matcher.matches()) {
                // A digit run beyond the int range makes parseInt throw NumberFormatException.
                int mappedId = Integer.parseInt(matcher.group(2));
                int resRobotId = Integer.parseInt(matcher.group(1));
                // Keyed by mapped id, so a repeated mapped id keeps the last resRobotId while
                // count still counts every matching line, and count can then exceed
                // mapping.size().
                mapping.put(mappedId, resRobotId);
                count++;
            }
            // Returning true for every line makes readLines go on to the end of the input.
            return true;
        }

        @Override
        public Object getResult() {
            return count;
        }
    }

    // Replaces the stored stop mappings of the agency with the ones read from the source.
    public final class MappingSyncTask extends DisposableSingleObserver<Object> {

        public final int agencyId;
        public final ContentResolver resolver;

        public MappingSyncTask(int agencyId, ContentResolver resolver) {
            this.agencyId = agencyId;
            this.resolver = resolver;
        }

        @Override
        public void onSuccess(Object result) {
            Response<ResponseBody> source = (Response<ResponseBody>) result;
            // 3000 is only the starting capacity; the array grows as lines are added.
            SparseIntArray mapping = new SparseIntArray(3000);
            // An error answer has no body: the stored mappings stay.
            if (!source.isSuccessful()) {
                return;
            }
            // The try-with-resources closes the reader, and with it the body stream, on both the
            // normal and the error path.
            try (InputStreamReader input = new InputStreamReader(source.body().byteStream(), Charsets.UTF_8)) {
                MappingLineParser parser = new MappingLineParser(mapping);
                CharStreams.readLines(input, parser);
            } catch (IOException e) {
                // a read error keeps the stored mappings: a partial set would replace them
                return;
            }
            BatchHandler batchHandler = new BatchResultCallback(resolver);
            BaseApplication.instance.initDependencies();
            int count = mapping.size();
            // Sized for one delete plus one insert per mapping, e.g. 3 mappings give 4 operations.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(count + 1);
            ContentValues values = new ContentValues(3);

            BaseApplication.instance.initDependencies();
            // The delete comes first in the list so the agency's old rows go before the new ones
            // are inserted; an empty body still yields this delete and so clears the agency's
            // rows.
            operations.add(ContentProviderOperation.newDelete(StopContract.buildUri("no.welvador.android.provider"))
                    .withSelection("agencyID=?", new String[]{String.valueOf(agencyId)})
                    .build());
            // SparseIntArray keeps its keys sorted, so inserts run in ascending mappedID order.
            for (int i = 0; i < count; i++) {
                values.put("agencyID", agencyId);
                values.put("resRobotID", mapping.valueAt(i));
                values.put("mappedID", mapping.keyAt(i));
                BaseApplication.instance.initDependencies();
                operations.add(ContentProviderOperation.newInsert(StopContract.buildUri("no.welvador.android.provider"))
                        .withValues(values)
                        .build());
            }
            // Token 0 is passed through to onBatchResults, which ignores it.
            batchHandler.applyBatch(0, "no.welvador.android.provider", operations);
        }

        @Override
        public void onError(Throwable error) {
            // errors are ignored
        }
    }

    /**
     * Gives BatchHandler a result hook that does nothing with the results.
     */
    public static final class BatchResultCallback extends BatchHandler {

        public BatchResultCallback(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        public void onBatchResults(int token, ContentProviderResult[] results) {
            // the batch results are not used
        }
    }

    public static final Logger logger = LoggerFactory.getLogger(ItineraryAdapter.class);

    public final TravelPlannerActivity activity;
    public final ItemListener listener;
    public final DataSource dataSource;

    /**
     * Set from outside; the rows show the new value only after the list redraws, and a null value
     * or null journey list gives an empty list.
     */
    public Itinerary itinerary;

    public ItineraryAdapter(TravelPlannerActivity activity, PlannerView.ItemHandler listener, DataSource dataSource) {
        this.activity = activity;
        this.listener = listener;
        this.dataSource = dataSource;
    }

    /**
     * The comparison ignores case, so "walk" and "Trsf" also match; a null mode makes this throw
     * NullPointerException.
     */
    public static boolean isWalkOrTransfer(Leg leg) {
        return leg.getMode().equalsIgnoreCase("WALK")
                || leg.getMode().equalsIgnoreCase("TRSF");
    }

    @Override
    public int getCount() {
        return itinerary == null || itinerary.getJourneys() == null ? 0 : itinerary.getJourneys().size();
    }

    @Override
    public Trip getItem(int position) {
        // Positions are expected to lie below getCount; the null checks only cover a missing
        // itinerary.
        return itinerary == null || itinerary.getJourneys() == null ? null : itinerary.getJourneys().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the trip's hashCode, so two trips with equal hash codes share an id.
        return itinerary == null || itinerary.getJourneys() == null ? 0 : itinerary.getJourneys().get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TravelPlannerActivity context = this.activity;

        View view;
        // A recycled view already carries its ItineraryViewHolder as tag, so the three child
        // lookups happen only when a row is inflated.
        if (convertView != null)
            view = convertView;
        else {
            view = LayoutInflater.from(context).inflate(R.layout.view_travelplanner_listitem, parent, false);
            view.setTag(new ItineraryViewHolder(view));
        }

        Trip journey = getItem(position);
        if (journey == null)
            throw new IllegalStateException("no data exists for position " + position);
        final List<Leg> legs = journey.getLegs();
        // Times come from the first and last leg, so a journey without legs cannot be drawn and
        // fails here instead.
        if (legs == null || legs.isEmpty())
            throw new IllegalStateException("no data exists for position " + position);

        ItineraryViewHolder viewHolder = (ItineraryViewHolder) view.getTag();
        Leg firstLeg = legs.get(0);
        Leg lastLeg = legs.get(legs.size() - 1);
        // The start is the first leg's start date and time and the end is the last leg's end, so
        // waiting between legs is part of the span.
        final LocalDateTime start = Preconditions.toLocalDateTime(Dates.combine(firstLeg.getStart().getDate(), firstLeg.getStart().getTime()));
        final LocalDateTime end = Preconditions.toLocalDateTime(Dates.combine(lastLeg.getEnd().getDate(), lastLeg.getEnd().getTime()));
        DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");
        // Prints, e.g., "08:05 - 09:40" in 24-hour form.
        viewHolder.timeView.setText(String.format("%s - %s", timeFormat.print(start), timeFormat.print(end)));

        // Both local times are placed in the default zone before the difference is taken; 08:05 to
        // 09:40 gives 95 minutes, which toPeriod splits into 1 hour and 35 minutes, while a span
        // over a day stays in hours, e.g. 26 hours.
        Duration duration = new Duration(start.toDateTime(), end.toDateTime());
        PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
        // Zero fields are dropped with their suffix: 95 minutes prints "1 <hours> 35 <min>", 40
        // minutes prints "40 <min>", and an exact 2 hours prints "2 <hours> " with a trailing
        // space.
        builder.printZeroNever();
        builder.appendHours();
        builder.appendSuffix(" " + context.getString(R.string.date_suffix_hour_plural) + " ");
        builder.appendMinutes();
        builder.appendSuffix(" " + context.getString(R.string.date_suffix_minute_medium));

        // The travel time string is used as a format with the period text as its only argument.
        String durationText = String.format(context.getString(R.string.atp_travel_time), builder.toFormatter().print(duration.toPeriod()));
        viewHolder.durationView.setText(durationText);

        for (int i = 0; i < legs.size(); i++) {
            final ViewGroup segmentsView = viewHolder.segmentsView;

            if (i == 0) {
                // A recycled row still holds the previous journey's segment views, so they are
                // cleared before the first leg is added.
                segmentsView.removeAllViewsInLayout();
            }

            View child;
            // A chevron goes before every leg but the first, so three legs give five children:
            // leg, chevron, leg, chevron, leg.
            if (i > 0) {
                child = createSegmentView(R.drawable.ic_chevron_right_black_18dp, context, null);
                segmentsView.addView(child);
            }

            Leg leg = legs.get(i);
            if (isWalkOrTransfer(leg)) {
                // Walk and transfer legs pass null text and so get a bare icon without a line
                // label.
                child = createSegmentView(R.drawable.ic_directions_walk_white_18dp, context, null);
            } else {
                // the first letter of the leg type selects the icon
                switch (leg.getType().charAt(0)) {
                    case 'E':
                    case 'T':
                    case 'C':
                        child = createSegmentView(R.drawable.ic_local_taxi_white_18dp, context, String.valueOf(leg.getLine()));
                        break;
                    case 'G':
                        child = createSegmentView(R.drawable.ic_directions_walk_white_18dp, context, null);
                        break;
                    case 'F':
                    case 'K':
                        child = createSegmentView(R.drawable.ic_directions_boat_white_18dp, context, String.valueOf(leg.getLine()));
                        break;
                    case 'S':
                    case 'U':
                    case 'J':
                        child = createSegmentView(R.drawable.ic_directions_railway_white_18dp, context, String.valueOf(leg.getLine()));
                        break;
                    case 'A':
                        child = createSegmentView(R.drawable.ic_flight_white_18dp, context, String.valueOf(leg.getLine()));
                        break;
                    default:
                        child = createSegmentView(R.drawable.ic_directions_bus_white_18dp, context, String.valueOf(leg.getLine()));
                }
            }
            segmentsView.addView(child);
        }

        return view;
    }

    /**
     * With null text this returns a plain ImageView whose drawable is tinted text_primary through
     * SRC_ATOP; otherwise a rounded label in the inverted text colour with the icon to the left of
     * the text and padding_xsmall on all four sides.
     */
    public static View createSegmentView(int iconId, TravelPlannerActivity context, String text) {
        View child;
        if (text == null) {
            ImageView icon = new ImageView(context);
            child = icon;
            icon.setImageResource(iconId);
            icon.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.text_primary), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
            AppCompatTextView label = new AppCompatTextView(context, null);
            FontUtils.setFont(label, R.font.roboto_regular);
            label.setText(text);
            child = label;
            label.setBackgroundResource(R.drawable.rounded_rectangle_background);
            label.setTextColor(ContextCompat.getColor(context, R.color.text_primary_inverted));
            label.setPadding(padding, padding, padding, padding);
            label.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        }
        return child;
    }

    /**
     * Holds the three child views found once per inflated row, kept as the row's tag.
     */
    public static final class ItineraryViewHolder {
        public final TextView timeView;
        public final TextView durationView;
        public final LinearLayout segmentsView;

        public ItineraryViewHolder(View view) {
            this.timeView = view.findViewById(R.id.vtl_time);
            this.durationView = view.findViewById(R.id.vtl_duration);
            this.segmentsView = view.findViewById(R.id.vtl_segments);
        }
    }

    public interface ItemListener {

    }

}
