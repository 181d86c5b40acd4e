package orders;

import javax.inject.Inject;

import api.TicketingApi;
import io.reactivex.Single;
import model.OrderRequest;

/** Places ticket orders at the PTA the app sells for. */
public final class OrderService {

    public final TicketingApi api;
    public final String ptaShortName;

    @Inject
    public OrderService(TicketingApi api, String ptaShortName) {
        this.api = api;
        this.ptaShortName = ptaShortName;
    }

    /** The order to place, once subscribed. */
    public Single<OrderRequest> requestOrder(OrderRequest order) {
        // The order is captured now and emitted on each subscription. Nothing reaches the server
        // here.
        return Single.just(order);
    }
}
