/*
 * Edits a submitted order on the Buy tab. newInstance packs the order, the product group and the
 * calendars into arguments, and onCreateView rebuilds a TicketCategoryAdapter from them. Each time
 * the adapter reports a price, the edited order is stored in orderHolder and the price is posted
 * on the bus, so the tab reads the order that matches the last price.
 */
package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.events.PriceUpdatedEvent;
import app.main.BaseApplication;
import app.main2.TicketCategoryAdapter;
import app.values.CalendarLookupResult;
import bus.BusProvider;
import calendar.TicketGroup;
import model.ProviderUris;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;
import profile.Checkout;

/**
 * The Buy tab's order editor. It shows a submitted order (from the ticket definition, or
 * back from the order screen) with its traveller rows (TicketCategoryAdapter) and tells the tab its
 * price (PriceUpdatedEvent), whose Buy button then opens the order screen with the order as edited
 * here.
 */
public class OrderEditFragment extends Fragment {
    /**
     * Final and shared with the tab; its order stays null until the adapter first reports a price.
     */
    public final OrderHolder orderHolder = new OrderHolder();
    public TicketCategoryAdapter tickets;

    /**
     * Stores three serializable values under the keys onCreateView reads back, so the key strings
     * in both places must match.
     */
    public static OrderEditFragment newInstance(CalendarLookupResult lookup) {
        Bundle args = new Bundle();
        args.putSerializable("Order", lookup.order);
        args.putSerializable("extra_product_group", lookup.productGroup);
        args.putSerializable("extra_calendars", lookup.calendars);
        OrderEditFragment editor = new OrderEditFragment();
        editor.setArguments(args);
        return editor;
    }

    public OrderHolder getOrderHolder() {
        return orderHolder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_edit, container, false);
        // requireArguments throws if the fragment was not made through newInstance.
        Checkout submitted = (Checkout) requireArguments().getSerializable("Order");
        ((TextView) view.findViewById(R.id.foe_title)).setText(submitted.label);
        ((TextView) view.findViewById(R.id.foe_description)).setText(submitted.description);
        // A new adapter is built each time the view is created, so row state lives in the
        // arguments, not in the adapter.
        tickets = new TicketCategoryAdapter(BaseApplication.instance.datasetPreferences, BaseApplication.instance.profileStore);
        tickets.setPaymentMethod(submitted.paymentMethod);
        // The calendars are passed with the trusted current time, not the device clock.
        tickets.setCategories((ArrayList<TicketGroup>) requireArguments().getSerializable("extra_calendars"),
                TrustedTime.currentDateTime());
        ProviderUris group = (ProviderUris) requireArguments().getSerializable("extra_product_group");
        group.priceFor(submitted.duration);
        // Fills the rows from the submitted order and its product group.
        tickets.restoreState(submitted, group);
        tickets.priceListener = price -> {
            // The holder is updated before the event is posted, so a subscriber reading getOrder
            // sees the order for this price.
            orderHolder.order = tickets.buildOrder();
            BusProvider.bus.post(new PriceUpdatedEvent(price));
        };
        // Rows are added into the layout's container; notifyDataSetChanged then draws them.
        tickets.showRows(view.findViewById(R.id.foe_ticket_rows));
        tickets.notifyDataSetChanged();
        return view;
    }

    /** The order being edited. */
    public static final class OrderHolder {
        public Checkout order;

        public Checkout getOrder() {
            return order;
        }
    }
}
