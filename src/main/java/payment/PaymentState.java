package payment;

import account.ProfileInfo;
import io.reactivex.Completable;
import model.OrderResponse;

/**
 * One way of paying for an order in the payment flow (TicketDownloader): start() sends
 * the order, onOrderCreated pays for the created order, confirmPayment confirms it once the
 * ticket is stored.
 */
public abstract class PaymentState {
    public final PaymentFlow flow;
    public final ProfileInfo profile;

    public PaymentState(PaymentFlow flow, ProfileInfo profile) {
        this.flow = flow;
        this.profile = profile;
    }

    public abstract void start();

    /**
     * Called after start() once the server has created the order.
     */
    public abstract void onOrderCreated(OrderResponse ticket);

    /**
     * Nothing is confirmed until the returned Completable is subscribed.
     */
    public abstract Completable confirmPayment();
}
