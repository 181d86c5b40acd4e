package app.values;

import java.io.Serializable;
import java.util.ArrayList;

import model.ProviderUris;

/** An order with the product group it is for and the group's sale calendars. */
public final class CalendarLookupResult {
    public final ArrayList calendars;
    public final Serializable order;
    public final ProviderUris productGroup;

    /**
     * Stored as given: the list is not copied, and no argument is checked for null.
     */
    public CalendarLookupResult(ArrayList calendars, Serializable order, ProviderUris productGroup) {
        this.calendars = calendars;
        this.order = order;
        this.productGroup = productGroup;
    }
}
