package app.ordersummary;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.callbacks.ActionCallback;
import app.callbacks.MultiTaskConsumer;
import app.main2.TicketCategoryAdapter;
import data.ProductGroupQuery;
import events.DurationSelectedEvent;
import events.StepCompletedEvent;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import javax.inject.Inject;
import kotlin.Pair;
import model.ProviderUris;
import no.ralmelin.android.gui.cards.CardButton;
import no.ralmelin.android.storage.ProductGroupRepository;
import no.welvador.android.R;
import profile.Checkout;
import sync.ArgKey;

/**
 * The period details step
 * of a period ticket. It shows the order's product group, lets the customer pick the day and hour
 * the ticket starts and its duration, and completes with the order (start time and duration set).
 * The group (with its durations and products) is loaded as the sales server lists it, by the order's
 * productGroupId, and bound by MultiTaskConsumer kind 1.
 */
public final class PeriodDetailsFragment extends BaseFragment<Checkout> {

    public static final Logger LOG = LoggerFactory.getLogger(PeriodDetailsFragment.class);

    public static final ArgKey ORDER_EXTRA = new ArgKey("extra_order", 0);

    public TicketCategoryAdapter ticketPicker;
    public CardButton ticketButton;
    public Button dayButton;
    public TextView timeLabel;
    public Button hourButton;
    public Button periodButton;
    public Button confirmButton;
    /**
     * The ticket's start. refreshLabels and complete both read it, so it must be set before either
     * is called.
     */
    public DateTime validFrom;
    public Bus eventRelay;
    public Checkout order;
    @Inject public ProductGroupRepository productGroupRepository;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_period_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ticketButton = view.findViewById(R.id.period_ticket_button);
        dayButton = view.findViewById(R.id.period_day_button);
        timeLabel = view.findViewById(R.id.period_time_label);
        hourButton = view.findViewById(R.id.period_hour_button);
        periodButton = view.findViewById(R.id.period_duration_button);
        confirmButton = view.findViewById(R.id.period_confirm_button);
        eventRelay = bus;
        ticketPicker = new TicketCategoryAdapter(settings, productClassConfig);
        // The order comes from the arguments under ORDER_EXTRA and must be a Checkout. Picked
        // durations and the start time are written into this same object.
        order = (Checkout) getArgument(ORDER_EXTRA);

        // The group id is a string because selection arguments are strings.
        final String groupId = Integer.toString(order.productGroupId);
        // The content query and the group load both run on the io scheduler. MultiTaskConsumer
        // kind 1 gets the result on the main thread, and ActionCallback kind 1 gets any error.
        disposables.add(Single.fromCallable(() -> {
                    // the stored group row and medium, then the group as the server lists it now
                    long row;
                    int medium;
                    // This selects the product rows of the group whose groupId is the order's.
                    // Their productGroup is that group's _id.
                    try (Cursor cursor = requireContext().getContentResolver().query(
                            ProviderUris.authority.productsUri("no.welvador.android.provider"),
                            new String[]{"productGroup", "productMedium"},
                            "productGroup IN (SELECT _id FROM PTAProductGroupTable WHERE groupId=?)",
                            new String[]{groupId}, null)) {
                        // Only the first matching row is read. Its group row id and medium choose
                        // the group that ProductGroupQuery loads.
                        cursor.moveToFirst();
                        row = cursor.getLong(0);
                        medium = cursor.getInt(1);
                    }
                    // Only the first value of the query's pair is passed on to the consumer.
                    return (ProviderUris) ((Pair<?, ?>) new ProductGroupQuery(productGroupRepository, row, medium).call())
                            .getFirst();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MultiTaskConsumer(1, this, order), new ActionCallback(1, this)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Duration picks are received only while started. Registering in onStart and unregistering
        // in onStop keeps the two calls paired.
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    /** A duration was picked in the duration dialog. */
    @Subscribe
    public void onDurationSelected(DurationSelectedEvent event) {
        // The event's duration is stored on the order as an Integer, and its label is shown on the
        // button.
        order.duration = (Integer) event.getDuration();
        periodButton.setText(event.getLabel());
    }

    /** Shows the chosen start day and hour. */
    public void refreshLabels() {
        // These are Joda patterns in the default locale, for example "Monday 5. February" and
        // "07:30" (24-hour).
        dayButton.setText(validFrom.toString("EEEE d. MMMM"));
        hourButton.setText(validFrom.toString("HH:mm"));
    }

    /** The start and duration are chosen: the step completes with the order. */
    public void complete() {
        // The start is stored as epoch milliseconds just before posting, so the completed order
        // always carries the shown start.
        order.startTime = validFrom.getMillis();
        bus.post(new StepCompletedEvent<>(PeriodDetailsFragment.class, order));
    }
}
