package profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.Geography;
import model.PaymentMethod;
import model.Price;
import model.ProductMedium;
import model.RouteSelection;
import model.TicketCategory;
import paymentoption.PaymentOption;
import za.GeographySnapshot;

/**
 * A ticket the customer has put together for purchase: the product (name, class, the
 * products and their counts), its period (duration and start time, for period tickets), its route,
 * medium and payment. While it is put together on the ticket screens it also keeps the tickets
 * chosen per traveller category, its route (settings), price and the texts the summary shows.
 */
public final class Checkout implements Serializable {

    /**
     * Serializable: any field added here must itself be serializable or transient, or writing the
     * object fails.
     */
    public String productName;
    public int productClassId;
    public int duration;
    public long startTime;
    public ProductMedium medium;
    public PaymentOption paymentOption;
    private RouteSelection routeSelection;
    /**
     * Starts empty, so the first constructor can add items to it.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private boolean options;

    public PaymentMethod paymentMethod;
    /** The product group's description and the order's reference (set once the order is created). */
    public String description;
    public String reference;
    public List<TicketCategory.Ticket> tickets = new ArrayList<>();
    public int saleType;
    public int offset;
    public long sessionTimeout;
    public boolean discounted;
    public Price price;
    /** The stops and zones of the route. */
    public GeographySnapshot settings;
    public int durationMinutes;
    public String label;
    public String validityText;
    public int productGroupId;
    /** The sale calendar the order was priced by. */
    public String salesPeriod;
    public boolean manualActivation;

    /** An order of tickets per traveller category, as the ticket screens put it together. */
    public Checkout(PaymentMethod paymentMethod, String description, List<TicketCategory.Ticket> tickets,
            String reference, int productClassId, int saleType) {
        this.paymentMethod = paymentMethod;
        this.description = description;
        // A copy, so later changes to the caller's list leave this order unchanged.
        this.tickets = new ArrayList<>(tickets);
        this.reference = reference;
        this.productClassId = productClassId;
        this.saleType = saleType;
        for (TicketCategory.Ticket ticket : tickets) {
            // Each ticket id must be a decimal integer, or parseInt throws NumberFormatException.
            // For example, id "12" with count 2 becomes Item(12, 2).
            this.items.add(new Item(Integer.parseInt(ticket.id), ticket.count));
        }
    }

    /** An order of a whole product group (the Buy tab's simplified UI), for the given route. */
    public Checkout(PaymentMethod paymentMethod, GeographySnapshot settings, model.ProviderUris group) {
        // A group order starts with no tickets and sale type 0, so getCategoryIds and getItems are
        // empty until tickets are set.
        this(paymentMethod, group.description, new ArrayList<>(), group.checkoutReference, group.getOrderType(), 0);
        // Set after this() returns, because the delegated constructor doesn't take settings or the
        // group id.
        this.settings = settings;
        this.productGroupId = group.groupId;
    }

    public Checkout(String productName, int productClassId, int duration, long startTime, ProductMedium medium,
            PaymentOption paymentOption, RouteSelection routeSelection, List<Item> items, boolean options) {
        this.productName = productName;
        this.productClassId = productClassId;
        this.duration = duration;
        this.startTime = startTime;
        this.medium = medium;
        this.paymentOption = paymentOption;
        this.routeSelection = routeSelection;
        // A copy of the caller's list.
        this.items = new ArrayList<>(items);
        this.options = options;
    }

    /** The category id of every ticket, an id repeated as often as its count. */
    public List<String> getCategoryIds() {
        List<String> ids = new ArrayList<>();
        for (TicketCategory.Ticket ticket : tickets) {
            // A count of 0 or less adds nothing. For example, id "5" with count 2 gives ["5",
            // "5"].
            for (int i = 0; i < ticket.count; i++) {
                ids.add(ticket.id);
            }
        }
        return ids;
    }

    public boolean requiresManualActivation() {
        return manualActivation;
    }

    /** The route; an order from the ticket screens has it only as the snapshot in settings. */
    public RouteSelection getRouteSelection() {
        // Builds a new RouteSelection on every call and leaves routeSelection null. The result is
        // null when neither routeSelection nor settings is set.
        if (routeSelection == null && settings != null) {
            return new RouteSelection(place(settings.fromStop), place(settings.toStop), place(settings.fromZone),
                    place(settings.toZone));
        }
        return routeSelection;
    }

    // The snapshot marks an end it doesn't have with -1.
    private static RouteSelection.Place place(int id) {
        // For example, a fromZone of -1 gives a null departure zone.
        return id == -1 ? null : new RouteSelection.Place(id);
    }

    public List<Item> getItems() {
        // Returns the order's own list, so a caller's changes change the order.
        return items;
    }

    public boolean hasOptions() {
        return options;
    }

    /** The zones the ticket is valid in, from the route selection. */
    public Geography geography() {
        RouteSelection route = getRouteSelection();
        // A missing route or zone gives a null zone id, not an exception.
        return new Geography(
                route == null || route.getDepartureZone() == null ? null : route.getDepartureZone().getId(),
                route == null || route.getArrivalZone() == null ? null : route.getArrivalZone().getId());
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
