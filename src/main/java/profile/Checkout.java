package profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.Geography;
import model.ProductMedium;
import model.RouteSelection;
import paymentoption.PaymentOption;

/**
 * Own piece: a ticket the customer has put together for purchase: the product (name, class, the
 * products and their counts), its period (duration and start time, for period tickets), its route,
 * medium and payment.
 */
public final class Checkout implements Serializable {

    public final String productName;
    public final int productClassId;
    public final int duration;
    public final long startTime;
    public final ProductMedium medium;
    public final PaymentOption paymentOption;
    private final RouteSelection routeSelection;
    private final ArrayList<Item> items;
    private final boolean options;

    public Checkout(String productName, int productClassId, int duration, long startTime, ProductMedium medium,
            PaymentOption paymentOption, RouteSelection routeSelection, List<Item> items, boolean options) {
        this.productName = productName;
        this.productClassId = productClassId;
        this.duration = duration;
        this.startTime = startTime;
        this.medium = medium;
        this.paymentOption = paymentOption;
        this.routeSelection = routeSelection;
        this.items = new ArrayList<>(items);
        this.options = options;
    }

    public RouteSelection getRouteSelection() {
        return routeSelection;
    }

    public List<Item> getItems() {
        return items;
    }

    public boolean hasOptions() {
        return options;
    }

    /** The zones the ticket is valid in, from the route selection. */
    public Geography geography() {
        return new Geography(
                routeSelection == null || routeSelection.getDepartureZone() == null ? null : routeSelection.getDepartureZone().getId(),
                routeSelection == null || routeSelection.getArrivalZone() == null ? null : routeSelection.getArrivalZone().getId());
    }

    /** One product of the order and how many of it. */
    public static final class Item implements Serializable {

        public final int productId;
        public final int count;

        public Item(int productId, int count) {
            this.productId = productId;
            this.count = count;
        }
    }
}
