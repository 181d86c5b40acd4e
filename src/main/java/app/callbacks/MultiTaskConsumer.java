/*
 * Runs one of several tasks on a value emitted by an Rx stream, with kind choosing the task and
 * first and second carrying the objects it acts on. Kind 0 reveals the waybill menu item for a
 * sale-profile ticket, and kind 1 fills the period details screen from loaded product data and
 * wires up its buttons. Kind 2 posts checkout details for the ticket list, and any other kind
 * reports a failed automatic card payment to the payment flow. Each branch casts its inputs, so
 * kind, first, second and the emitted value must agree.
 */
package app.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dialogs.ProductCountDialog;
import errors.MissingRegistrationException;
import events.CheckoutDetailsEvent;
import events.DurationSelectedEvent;
import listeners.InfoButtonListener;
import profile.Checkout;
import app.model.CreditCardPayment;
import duration.DurationUnit;
import model.ProviderUris;
import no.priteria.routeplanner.common.pilot.presentation.MultiClickListener;
import no.ralmelin.android.activity.TicketsActivity;
import app.ordersummary.DateTimeClickListener;
import app.ordersummary.PeriodDetailsFragment;
import app.ordersummary.TimeClickListener;
import org.joda.time.DateTime;
import payment.CreditCardPaymentState;
import payment.PaymentFlow;
import com.google.common.primitives.Ints;

import io.reactivex.functions.Consumer;
import services.AppEventBus;
import model.Ticket;
import tickets.TicketListFragment;
import util.Preconditions;

public final class MultiTaskConsumer implements Consumer<Object> {

    /**
     * Selects the task; every value other than 0, 1 and 2 goes to the payment error branch.
     */
    public final int kind;

    public final Object first;

    public final Object second;

    public MultiTaskConsumer(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(final Object value) {
        // kind selects which task handles the emitted value
        switch (kind) {
            case 0:
                final TicketsActivity ticketsActivity = (TicketsActivity) first;
                final MenuItem wayBillItem = (MenuItem) second;
                final Ticket ticket = (Ticket) value;
                final AppEventBus eventBus = ticketsActivity.eventBus;
                final boolean isSaleProfile = eventBus.isSaleProfile(ticket);
                // This branch only sets the item visible, so for a ticket without a sale profile
                // the item keeps whatever visibility it already had.
                if (isSaleProfile) {
                    wayBillItem.setVisible(true);
                }
                break;
            case 1:
                final PeriodDetailsFragment fragment = (PeriodDetailsFragment) first;
                final Checkout checkout = (Checkout) second;
                final ProviderUris uris = (ProviderUris) value;
                // The checkout reference is copied onto the product data before the picker
                // restores from it, so the restored state carries it.
                uris.checkoutReference = checkout.reference;
                fragment.ticketPicker.restoreState(checkout, uris);

                final DurationUnit durationUnit = uris.getTimeUnit();
                // The hour label and button are hidden unless durations are counted in hours.
                if (durationUnit != DurationUnit.HOURS) {
                    fragment.timeLabel.setVisibility(View.GONE);
                    fragment.hourButton.setVisibility(View.GONE);
                }

                fragment.validFrom = DateTime.now();

                final Context context = fragment.requireContext();
                final ProductCountDialog productCountDialog = new ProductCountDialog();
                final Bundle productCountBundle = new Bundle();
                productCountBundle.putSerializable("extra_duration_unit", durationUnit);
                final int[] durations = uris.periodDurationValueSet;
                final List<Integer> durationList;
                // A null or empty duration set becomes an empty list, which also suppresses the
                // initial duration event further down.
                if (durations == null || durations.length == 0) {
                    durationList = Collections.emptyList();
                } else {
                    durationList = Ints.asList(durations);
                }
                // Ints.asList only gives a list view over the array, so it is copied into the
                // ArrayList the bundle method requires.
                productCountBundle.putIntegerArrayList("extra_duration_list", new ArrayList<>(durationList));
                productCountDialog.setArguments(productCountBundle);

                // The dialog is shown straight away and also kept for the period button, which
                // receives it through MultiClickListener.
                productCountDialog.show(context);

                fragment.dayButton.setOnClickListener(new DateTimeClickListener(fragment, 0));
                fragment.hourButton.setOnClickListener(new TimeClickListener(fragment, 0));
                fragment.periodButton.setOnClickListener(new MultiClickListener(3, fragment, productCountDialog));
                fragment.ticketButton.setText(uris.name);

                final String extraInfo = uris.description;
                if (extraInfo != null && !extraInfo.isEmpty()) {
                    fragment.ticketButton.setInfoButtonListener(new InfoButtonListener(fragment.requireContext(), extraInfo));
                }

                fragment.ticketButton.setOnClickListener(new TimeClickListener(fragment, 1));
                fragment.confirmButton.setOnClickListener(new DateTimeClickListener(fragment, 1));

                // Announces the first duration as the initial choice, when the group has one.
                if (!durationList.isEmpty()) {
                    fragment.eventRelay.post(new DurationSelectedEvent(productCountDialog.adapter.getItem(0), productCountDialog.adapter.formatTitle(productCountDialog.adapter.getItem(0).intValue())));
                }
                // Labels are refreshed last, once the start time, picker state and listeners are
                // all in place.
                fragment.refreshLabels();
                break;
            case 2:
                final TicketListFragment.DetailsCallback callback = (TicketListFragment.DetailsCallback) first;
                final Checkout orderData = (Checkout) second;
                callback.outer.eventRelay.post(new CheckoutDetailsEvent(orderData));
                break;
            default:
                final CreditCardPaymentState paymentState = (CreditCardPaymentState) first;
                final CreditCardPayment payment = (CreditCardPayment) second;
                final Throwable e = (Throwable) value;
                CreditCardPaymentState.LOG.error("AutoPay failed", e);
                // A missing payment registration is wrapped in MissingRegistrationException
                // together with the payment, so the flow can tell it apart from other errors;
                // every other error is passed through unchanged.
                if (Preconditions.hasErrorCode("PAYMENT_REGISTRATION_NOT_FOUND", e)) {
                    ((PaymentFlow.ResultListener) paymentState.flow).onError(new MissingRegistrationException(payment));
                } else {
                    ((PaymentFlow.ResultListener) paymentState.flow).onError(e);
                }
                break;
        }
    }
}
