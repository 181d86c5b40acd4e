/*
 * Accepts an information element only when its title equals a fixed text, ignoring case.
 * MultiDialogClickListener uses it to pick the entry opened after an order.
 */
package app.callbacks;

import model.InformationElement;
import filters.ItemFilter;

public final class ProblemReportFilter extends ItemFilter {
    @Override
    public final boolean test(final Object orderInformation) {
        return "Problemer med appen".equalsIgnoreCase(((InformationElement) orderInformation).title);
    }
}
