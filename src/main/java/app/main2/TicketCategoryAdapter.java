/*
 * Holds the ticket order being put together: the ticket categories shown as rows, a quantity per
 * category, the payment method, route and contact settings, and the period data, and turns them
 * into a Checkout. restoreState loads categories, quantities and settings from a stored checkout
 * and the provider order, and setCategories supplies the TicketGroup calendar data that prices are
 * computed from. Each change to quantities, the payment method or the restored state ends in
 * notifyDataSetChanged, which refilters the categories by payment method, carries quantities over
 * by category name, recomputes the total for the price listener and then notifies observers such
 * as the row container set up in showRows. buildOrder reads this state back into a Checkout.
 */
package app.main2;

import paymentoption.PaymentOption;
import model.ProductMedium;
import model.IdEnum;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import common.ViewList;
import listeners.PriceListener;
import listeners.TicketListener;
import profile.Checkout;
import za.GeographySnapshot;
import model.PaymentMethod;
import model.Price;
import model.ProviderUris;
import model.TicketCategory;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;
import calendar.SaleDay;
import calendar.SalePeriod;
import calendar.SlotTime;
import calendar.TicketGroup;
import app.sync.ProfileStore;
import prefs.DatasetPreferences;
import widgets.TicketRowView;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TicketCategoryAdapter extends BaseAdapter implements TicketListener {

    public static final Logger log = LoggerFactory.getLogger(TicketCategoryAdapter.class);

    public final DatasetPreferences datasetPreferences;
    public final ProfileStore profileStore;

    /**
     * Keyed by TicketCategory instance, and a missing key counts as zero; notifyDataSetChanged
     * re-keys the map onto the newly filtered instances.
     */
    public final HashMap<TicketCategory, Integer> quantities = new HashMap<TicketCategory, Integer>();
    /**
     * Filled by getView and cleared at each notifyDataSetChanged, so it holds the rows built since
     * the last change.
     */
    public final RowViews rowViews = new RowViews();
    /**
     * The filtered categories currently shown; null before restoreState and after reset.
     */
    public TicketCategory[] categories;
    public DateTime selectedDate;
    public PriceListener priceListener;
    public PaymentMethod paymentMethod;
    public Price totalPrice;
    /**
     * Keyed by TicketGroup.productId and looked up by TicketCategory.id; null until setCategories
     * receives at least one group.
     */
    public ImmutableMap<String, TicketGroup> categoriesByCode;
    public ProviderUris order;
    public int orderType;

    public long sessionTimeout = 0;
    public int offset = 0;
    public int fromStopId = -1;
    public int toStopId = -1;
    /**
     * -1 marks an unset zone bound, as reset sets it; applySettings copies fromZone and toZone
     * into these.
     */
    public int minGroup = -1;
    public int maxGroup = -1;
    /**
     * applySettings fills these from the snapshot's name, otherName, detail and otherDetail, and
     * getGeographySettings passes them back in constructor order.
     */
    public String email = "";
    public String phone = "";
    public String address = "";
    public String country = "";
    public int saleType;
    public boolean discounted;
    /** Whether the tickets bought are activated later by the customer. */
    public boolean delayedActivation;
    /** A period order's start and duration, as the ticket definition set them. */
    public long startTime;
    public int duration;
    public int durationMinutes;

    public TicketCategoryAdapter(DatasetPreferences datasetPreferences, ProfileStore profileStore) {
        this.datasetPreferences = datasetPreferences;
        this.profileStore = profileStore;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.length;
    }

    public TicketGroup findCategory(TicketCategory category) {
        final String categoryId = category.id;
        // Null until setCategories has run, and null for a category without a matching group.
        return categoriesByCode == null ? null : categoriesByCode.get(categoryId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TicketCategory category = categories[position];
        // A fresh row is made on every call; convertView is not reused, and every row built is
        // added to rowViews.
        final TicketRowView rowView = new TicketRowView(parent.getContext());
        final TicketGroup ticketGroup = findCategory(category);
        final DateTime date = selectedDate;
        // Unit prices depend on the total quantity over all categories, so a change in one row can
        // change every row's price; all rows are therefore rebuilt after a change.
        final int quantity = getTotalQuantity();
        rowView.category = category;
        rowView.setLabelText(category.name);
        if (rowView.category != null) {
            Price price = rowView.category.getPrice(ticketGroup, date, quantity);
            rowView.setPriceText(price.formatter.format(price.amount));
        }
        rowView.setContentDescriptionDecrement("_decrement_" + position);
        rowView.setContentDescriptionIncrement("_increment_" + position);
        rowView.setContentDescriptionProduct("_product_" + position);
        rowView.setContentDescriptionValue("_amount_" + position);
        if (quantities.containsKey(category)) {
            rowView.setQuantity(quantities.get(category));
        } else {
            rowView.setQuantity(0);
        }
        rowView.listener = this;
        // decrement needs tickets of this category, increment follows the order rules
        rowView.decrementButton.setEnabled(quantities.get(rowView.category) != null && quantities.get(rowView.category) > 0);
        rowView.incrementButton.setEnabled(canIncrement(rowView.category));
        rowViews.views.add(rowView);
        return rowView;
    }

    /** Shows the rows in a view group, made again at each change. */
    public void showRows(ViewGroup rows) {
        // Every call registers another observer; the rows are built only on the next change event,
        // not right away.
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rows.removeAllViews();
                for (int i = 0; i < getCount(); i++) {
                    rows.addView(getView(i, null, rows));
                }
            }
        });
    }

    /**
     * No limit is checked here; the rows' button states from canIncrement enforce the order rules.
     */
    public void increment(TicketCategory category) {
        Integer quantity = quantities.get(category);
        if (quantity == null) {
            quantities.put(category, 1);
            notifyDataSetChanged();
        } else {
            quantities.put(category, quantity + 1);
            notifyDataSetChanged();
        }
    }

    public void decrement(TicketCategory category) {
        Integer quantity = quantities.get(category);
        // Stops at zero but keeps the key, so quantities is no longer empty afterwards, which
        // changes the first test in canIncrement.
        if (quantity != null && quantity > 0) {
            quantities.put(category, quantity - 1);
            notifyDataSetChanged();
        }
    }

    public boolean isSaleOpen() {
        DateTime now = TrustedTime.currentDateTime();
        // False until restoreState sets order; otherwise DateTimeUtils judges the sale calendar at
        // the current trusted time.
        return order != null && DateTimeUtils.isOpen(order.saleCalendar, now);
    }

    /**
     * An empty map allows adding anything; past that test order must be non-null. Without quantity
     * support a category that already has a ticket cannot grow. With multiple-product support each
     * category may grow up to the configured maximum. Otherwise adding is allowed only while every
     * stored quantity is zero, and then only below the maximum.
     */
    public boolean canIncrement(TicketCategory category) {
        final boolean noPrice = quantities.isEmpty();
        if (noPrice) {
            return true;
        }

        if (!order.quantitySupported && quantities.get(category) != null && quantities.get(category) > 0) {
            return false;
        }

        if (order.multipleProductsSupported) {
            return quantities.get(category) == null || quantities.get(category) < datasetPreferences.context.getResources().getInteger(R.integer.ticket_category_quantity_max);
        }

        boolean subsequent = true;
        for (Integer quantity : quantities.values()) {
            if (quantity > 0) {
                subsequent = false;
            }
        }

        return subsequent && (quantities.get(category) == null || quantities.get(category) < datasetPreferences.context.getResources().getInteger(R.integer.ticket_category_quantity_max));
    }

    /**
     * Route, contact, categories and quantities are cleared, but order, paymentMethod and the
     * period fields stay, so notifyDataSetChanged refills categories from a still-set order.
     */
    public void reset() {
        toStopId = -1;
        fromStopId = -1;
        maxGroup = -1;
        minGroup = -1;
        phone = "";
        email = "";
        country = "";
        address = "";
        categories = null;
        quantities.clear();
        notifyDataSetChanged();
    }

    public void restoreState(Checkout checkout, ProviderUris providerUris) {

        // The full provider list is used until notifyDataSetChanged filters it.
        categories = providerUris.getCategories();

        // Each occurrence of an id in the checkout counts one ticket, so ids [A, A, B] give A = 2
        // and B = 1; unknown ids are ignored, and the map is not cleared beforehand, so these add
        // to any counts already there.
        for (String orderCategoryId : checkout.getCategoryIds()) {
            for (TicketCategory category : providerUris.getCategories()) {
                if (orderCategoryId.equals(category.id)) {
                    quantities.put(category, quantities.containsKey(category) ? quantities.get(category) + 1 : 1);
                }
            }
        }

        // nothing restored: preselect the profile's category, else the first one
        if (quantities.isEmpty()) {
            // The profile keeps no traveller category, so the first one is preselected.
            if (categories != null && categories.length > 0 && profileStore.current() != null) {
                // One ticket of the first category is preselected only when a current profile
                // exists.
                quantities.put(categories[0], 1);
            }
        }

        applySettings(checkout.settings);

        saleType = checkout.saleType;
        offset = checkout.offset;
        startTime = checkout.startTime;
        duration = checkout.duration;
        durationMinutes = checkout.durationMinutes;
        sessionTimeout = checkout.sessionTimeout;
        // The adapter's payment method is pushed into the provider order so that
        // notifyDataSetChanged filters by it.
        providerUris.paymentMethod = paymentMethod;

        orderType = providerUris.getOrderType();
        // order is assigned just before the notify, so the refiltering and repricing use this
        // provider.
        order = providerUris;
        notifyDataSetChanged();
    }

    public void setPaymentMethod(PaymentMethod pm) {
        this.paymentMethod = pm;
        if (order != null) {
            // Mirrored into the order, which is where notifyDataSetChanged reads the method to
            // filter by.
            order.paymentMethod = pm;
        }
        notifyDataSetChanged();
    }

    public void setCategories(List<TicketGroup> categories, DateTime date) {
        if (categories == null) {
            return;
        }

        // Null groups are skipped; if none are left, selectedDate and the index keep their
        // previous values.
        final Iterable<TicketGroup> iterable = Iterables.filter(categories, Predicates.<TicketGroup>notNull());

        final Iterator<TicketGroup> iterator = iterable.iterator();
        if (iterator.hasNext()) {
            this.selectedDate = date;
            // Maps.uniqueIndex throws IllegalArgumentException when two groups share a productId.
            this.categoriesByCode = Maps.uniqueIndex(iterable, new Function<TicketGroup, String>() {
                @Override public String apply(TicketGroup category) { return category.productId; }
            });
        }
    }

    public void applySettings(GeographySnapshot settings) {
        // A null snapshot leaves all the route and contact fields as they were.
        if (settings != null) {
            fromStopId = settings.fromStop;
            toStopId = settings.toStop;
            minGroup = settings.fromZone;
            maxGroup = settings.toZone;
            email = settings.name;
            phone = settings.otherName;
            address = settings.detail;
            country = settings.otherDetail;
        }
    }

    /**
     * @return total quantity of ticket categories in this order
     */
    public int getTotalQuantity() {
        int total = 0;
        for (Integer integer : quantities.values()) {
            if (integer != null) {
                total += integer;
            }
        }
        return total;
    }

    public DateTime currentTime() {
        DateTime now = TrustedTime.currentDateTime();
        // Needs order to be set; it dereferences order.saleCalendar.
        return DateTimeUtils.resolveTime(order.saleCalendar, now);
    }

    /**
     * Find the time when the product changes price next.
     *
     * @return the next time the price changes, or null if none
     */
    public DateTime findNextTime() {
        // Only the first category's price is followed, for the current total quantity;
        // selectedDate must be set.
        if (categories == null || categories.length == 0) {
            // called too early, no categories yet
            return null;
        }

        TicketCategory category = categories[0];
        TicketGroup ticketGroup = findCategory(category);
        if (ticketGroup == null) {
            return null;
        }
        Price priceNow = category.getPrice(ticketGroup, selectedDate, getTotalQuantity());

        // slots of the selected day and of the day after
        DateTime today = selectedDate;
        DateTime tomorrow = today.plusDays(1);
        DateTime next = null;
        HashMap<SlotTime, DateTime> slots = new HashMap<SlotTime, DateTime>();

        // find nearest slot
        if (tomorrow.isBefore(ticketGroup.endDate) && today.isAfter(ticketGroup.startDate)) {
            for (SalePeriod period : ticketGroup.periods) {
                if (!tomorrow.isBefore(period.endDate) || !today.isAfter(period.startDate)) {
                    continue;
                }
                for (SaleDay day : period.days) {
                    // Joda-Time numbers weekdays from 1 for Monday to 7 for Sunday, and day.dayId
                    // is compared against that.
                    int dow = today.getDayOfWeek();
                    int tom = tomorrow.getDayOfWeek();
                    if (dow != day.dayId && tom != day.dayId) {
                        continue;
                    }

                    List<SlotTime> localSlots = day.timeConstraints;
                    if (localSlots == null) {
                        continue;
                    }

                    for (SlotTime slot : localSlots) {
                        DateTime localDateTime;
                        // A slot whose day matches the selected weekday is placed on the selected
                        // date, otherwise on the next day.
                        if (today.getDayOfWeek() == day.dayId) {
                            localDateTime = today.withTime(slot.startTime);
                        } else {
                            localDateTime = tomorrow.withTime(slot.startTime);
                        }
                        // Only starts later than selectedDate are kept, at the earliest per slot:
                        // with selectedDate Monday 14:00, a slot at 08:00 listed for Monday and
                        // Tuesday is dropped for Monday and kept as Tuesday 08:00.
                        if (localDateTime.isAfter(today)) {
                            DateTime existing = slots.get(slot);
                            if (existing == null || localDateTime.isBefore(existing)) {
                                slots.put(slot, localDateTime);
                            }
                        }
                    }
                }
            }
        }

        // slots sorted by their time; slots at the same time (and so the same price) in any order
        Map<SlotTime, DateTime> ordered = ImmutableSortedMap.copyOf(slots, Ordering.natural().onResultOf(Functions.forMap(slots)).compound(Ordering.arbitrary()));

        // walk the ordered slots and take the first one with another price
        for (Map.Entry<SlotTime, DateTime> entry : ordered.entrySet()) {

            SlotTime alternatives = entry.getKey();

            Price priceAlt = category.getPrice(ticketGroup, entry.getValue(), getTotalQuantity());
            // The first slot whose price differs from the current one wins; the null test keeps
            // later slots from overwriting it.
            if (next == null && !priceNow.equals(priceAlt)) {
                next = ordered.get(alternatives);
            }
        }

        return next;
    }

    /** When the sale slot of the selected time ends (the first category's calendar); null if none is open. */
    public DateTime orderEnd() {
        if (categories == null || categories.length == 0) {
            return null;
        }
        // The end is read from the first category's group, which may be null when setCategories
        // has not supplied it.
        return ProductCalendarDao.getEndTime(findCategory(categories[0]), selectedDate);
    }

    public Checkout buildOrder() {
        // Null until restoreState has set the provider order.
        if (order == null) {
            return null;
        }
        // The tickets come from the current filtered categories, so a quantity whose category is
        // not shown is left out.
        Checkout checkout = new Checkout(paymentMethod, order.description, buildTickets(), order.checkoutReference, orderType, saleType);
        checkout.price = totalPrice;
        checkout.settings = getGeographySettings();
        checkout.sessionTimeout = sessionTimeout;
        checkout.offset = offset;
        checkout.discounted = discounted;
        // delayedActivation becomes the checkout's manualActivation flag.
        checkout.manualActivation = delayedActivation;
        checkout.productGroupId = order.groupId;
        checkout.label = order.name;
        checkout.productName = order.name;
        checkout.startTime = startTime;
        checkout.duration = duration;
        checkout.durationMinutes = durationMinutes;
        // The purchase host builds its order request from the payment option and the medium.
        checkout.paymentOption = new PaymentOption(paymentMethod);
        if (order.medium != null) {
            // The medium is looked up among the ProductMedium values by its code.
            checkout.medium = IdEnum.Lookup.fromId(ProductMedium.class, order.medium.code);
        }
        return checkout;
    }

    private GeographySnapshot getGeographySettings() {
        return new GeographySnapshot(fromStopId, toStopId, email, phone, minGroup, maxGroup, address, country);
    }

    /**
     * One single ticket is added per unit in category order, for example Adult = 2 adds two
     * entries, and merge then runs over the list; categories without a quantity add nothing.
     */
    List<TicketCategory.Ticket> buildTickets() {
        ArrayList<TicketCategory.Ticket> tickets = new ArrayList<TicketCategory.Ticket>();
        if (!quantities.isEmpty()) {
            for (TicketCategory category : categories) {
                if (quantities.containsKey(category)) {
                    for (int i = 0; i < quantities.get(category); i++) {
                        tickets.add(new TicketCategory.Ticket(category.id, 1, category.name));
                    }
                }
            }
            TicketCategory.Ticket.merge(tickets);
        }

        return tickets;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared because the observers rebuild every row through getView after this notify.
        rowViews.views.clear();

        if (order != null) {
            TicketCategory[] filteredTicketCategories;
            // single tickets filter without the offset
            if (saleType == model.ProductClass.STR_SINGLE.getId()) {
                if (order.paymentMethod != null) {
                    filteredTicketCategories = order.filterCategories(order.paymentMethod, 0);
                } else {
                    filteredTicketCategories = order.getCategories();
                }
            } else {
                int mode = offset;
                if (order.paymentMethod != null) {
                    filteredTicketCategories = order.filterCategories(order.paymentMethod, mode);
                } else {
                    filteredTicketCategories = order.getCategories();
                }
            }
            if (filteredTicketCategories != null && filteredTicketCategories.length > 0) {
                // Quantities move to the filtered category with the same name, so a new "Adult"
                // instance inherits the old "Adult" count of 2; categories with no name match lose
                // their quantity, and when several old categories share a name the last one found
                // wins.
                if (categories != null && !quantities.isEmpty() && categories.length > 0) {
                    // carry the quantities over to the categories with the same name
                    HashMap<TicketCategory, Integer> oldQuantities = new HashMap<TicketCategory, java.lang.Integer>(quantities);
                    quantities.clear();

                    for (TicketCategory filteredCategory: filteredTicketCategories) {
                        for (TicketCategory existingCategory : categories) {
                            if (filteredCategory.name.equals(existingCategory.name)) {
                                if (oldQuantities.containsKey(existingCategory)) {
                                    quantities.put(filteredCategory, oldQuantities.get(existingCategory));
                                }
                            }
                        }
                    }
                }
                // A filter that yields nothing leaves the previous categories in place.
                categories = filteredTicketCategories;
            }
        }

        // Without a payment method the total is not recomputed and the listener is not called, so
        // totalPrice keeps its previous value.
        if (categories != null && categories.length > 0 && paymentMethod != null) {
            // The total starts at zero in the currency of the first category.
            totalPrice = new Price(categories[0].price.currency.getCurrencyCode(), 0, 0);
            // The grand total is passed to every unit price, so per-ticket prices can depend on
            // the size of the whole order.
            int total = 0;
            for (Integer integer : quantities.values()) {
                if (integer != null) {
                    total += integer;
                }
            }
            for (TicketCategory category : categories) {
                int quantity = quantities.get(category) == null ? 0 : quantities.get(category);
                for (int i = 0; i < quantity; i++) {
                    // Each unit adds its own price, so three tickets add three prices;
                    // findCategory can be null here when no groups have been set.
                    totalPrice.add(category.getPrice(findCategory(category), selectedDate, total));
                }
            }

            if (priceListener != null) {
                priceListener.onPriceChanged(totalPrice);
            }
        }

        // The super call notifies the registered observers, which is what makes showRows rebuild
        // the rows.
        super.notifyDataSetChanged();
    }

    public static final class RowViews extends ViewList {
    }
}
