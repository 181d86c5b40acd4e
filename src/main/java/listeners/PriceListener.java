package listeners;

import model.Price;

/** Told the total price of an order when it changes. */
public interface PriceListener {

    /**
     * Called with the new total each time the order's price changes.
     */
    void onPriceChanged(Price price);
}
