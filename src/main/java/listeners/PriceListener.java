package listeners;

import model.Price;

/** Own piece: told the total price of an order when it changes. */
public interface PriceListener {

    void onPriceChanged(Price price);
}
