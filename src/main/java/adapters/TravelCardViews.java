package adapters;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Currency;

import cards.PurseView;
import no.ralmelin.android.network2.sales.model.travelcard.Purse;

/** Builds the views of a read travel card. */
public final class TravelCardViews {
    private TravelCardViews() {
    }

    /** A purse's row: its name and its balance in its currency. */
    public static PurseView createPurseView(Context context, Purse purse) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(purse.currency));
        return new PurseView(context, purse.name, format.format(purse.balance));
    }
}
