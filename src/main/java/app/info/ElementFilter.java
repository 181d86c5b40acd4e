/*
 * Item filter that keeps only visible ContactDetail items; any other item type fails the cast with
 * ClassCastException.
 */
package app.info;

import filters.ItemFilter;

import model.ContactDetail;

public final class ElementFilter extends ItemFilter {
    @Override
    public final boolean test(Object item) {
        return ((ContactDetail) item).isVisible();
    }
}
