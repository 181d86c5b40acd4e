package views;

import android.widget.TextView;

import app.ordersummary.OrderSummaryFragment;
import listeners.PriceListener;
import model.Price;
import no.welvador.android.R;

/**
 * The order summary's price listener (kind 8): shows each new total and its VAT on the
 * summary's price and VAT views.
 */
public final class SummaryCallback implements PriceListener {
    public final int kind;
    public final Object target;
    public final TextView vatView;

    public SummaryCallback(int kind, Object target, TextView vatView) {
        this.kind = kind;
        this.target = target;
        this.vatView = vatView;
    }

    @Override
    public void onPriceChanged(Price price) {
        // The target must be an OrderSummaryFragment, or the first price throws
        // ClassCastException.
        OrderSummaryFragment fragment = (OrderSummaryFragment) target;
        fragment.getPriceView().setText(price.formatter.format(price.amount));
        // This reads as the formatted VAT amount, then a space, then the localized VAT label.
        vatView.setText(price.formatter.format(price.vat) + " " + vatView.getContext().getString(R.string.qrticket_price_vat));
    }
}
