package loading;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import orders.OrderService;

/**
 * The first step of placing an order: for the order API version it is given (4), the
 * order service that places the order.
 */
public final class OrderRequest implements Function<Integer, SingleSource<OrderService>> {
    public final OrderService orderApi;

    public OrderRequest(OrderService orderApi) {
        this.orderApi = orderApi;
    }

    @Override
    public SingleSource<OrderService> apply(Integer version) {
        // The version does not change the result: every version gets the same service instance.
        return Single.just(orderApi);
    }
}
