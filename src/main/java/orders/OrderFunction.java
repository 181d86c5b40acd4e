/*
 * Sends a single-ticket order to the ticketing API. It uses the username and password given at
 * construction and the PTA short name held by OrderService, and passes null as the last argument.
 * Being an RxJava Function, the request only starts when the returned Single is subscribed.
 */
package orders;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import model.OrderRequest;
import model.OrderResponse;

/** Places a single-ticket order with the customer's credentials. */
public final class OrderFunction implements Function<OrderRequest, Single<OrderResponse>> {

    public final OrderService service;
    public final String username;
    public final String password;

    public OrderFunction(OrderService service, String username, String password) {
        this.service = service;
        this.username = username;
        this.password = password;
    }

    @Override
    public Single<OrderResponse> apply(OrderRequest order) {
        return service.api.createSingleTicketOrder(username, password, service.ptaShortName, order, null);
    }
}
