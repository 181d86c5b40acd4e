package functions;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import payment.CreditCardPaymentState;
import payment.PaymentResultMapper;
import payment.TicketDownloader;

/**
 * Forwards a payment error, by kind: 5 tells the payment flow's listener (as a
 * Consumer); 16 asks the card payment's retry decision whether to try again (as a Function).
 */
public final class Forwarder implements Consumer<Throwable>, Function<Throwable, Object> {
    public final int kind;
    public final Object target;

    public Forwarder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind is not read here: accept serves kind 5 and apply serves kind 16.
     */
    @Override
    public void accept(Throwable error) {
        ((TicketDownloader.ResultListener) target).onError(error);
    }

    @Override
    public Object apply(Throwable error) {
        // Builds a fresh mapper in mode 2 for each error; target must be the card payment state.
        return new PaymentResultMapper((CreditCardPaymentState) target, 2).apply(error);
    }
}
