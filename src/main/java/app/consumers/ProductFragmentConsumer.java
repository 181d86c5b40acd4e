package app.consumers;

import app.callbacks.ActionCallback;
import app.order.ProductOrderFragment;
import io.reactivex.functions.Consumer;

/**
 * Own piece: what the Buy tab does with an order's calendar lookup (kind 2, a submitted order):
 * it opens the order screen, as the Buy button does (ActionCallback kind 3).
 */
public final class ProductFragmentConsumer implements Consumer<Object> {
    public final int kind;
    public final ProductOrderFragment fragment;

    public ProductFragmentConsumer(int kind, ProductOrderFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object result) {
        new ActionCallback(3, fragment).accept(result);
    }
}
