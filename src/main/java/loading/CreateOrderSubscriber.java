package loading;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import account.ProfileInfo;
import callbacks.Callback;
import model.OrderRequest;
import model.OrderResponse;
import model.PtaInfo;
import orders.OrderService;
import profile.Checkout;

/**
 * Places the checkout as an order with the paying profile's credentials (a single
 * ticket order, or a periodic one for period products) and tells the observer: progress when the
 * order is sent, then the created order or the error.
 */
public final class CreateOrderSubscriber implements SingleObserver<OrderService> {
    public final TicketLoader loader;
    public final Callback<Object, Object> observer;
    public final Checkout order;
    public final String orderId;
    public final ProfileInfo profile;
    public final String ptaId;

    /**
     * Takes a raw Callback and stores it as Callback<Object, Object>, hence the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public CreateOrderSubscriber(TicketLoader loader, Callback observer, Checkout order, String orderId,
            ProfileInfo profile, String ptaId) {
        this.loader = loader;
        this.observer = observer;
        this.order = order;
        this.orderId = orderId;
        this.profile = profile;
        this.ptaId = ptaId;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(OrderService service) {
        OrderRequest request = new OrderRequest();
        request.paymentMethod = order.paymentMethod.code;
        PtaInfo pta = loader.store.ptaSyncManager.getPta();
        // Without a medium of its own the order goes on the PTA's preferred medium, else its first one.
        request.productMedium = order.medium != null ? order.medium.id
                : pta.productMedium();
        request.products = new ArrayList<Object>(order.getItems());
        // Without settings, the stops and zones stay null.
        if (order.settings != null) {
            // A negative stop or zone means unset and is sent as null; e.g. fromStop -1 becomes
            // null.
            request.fromStop = order.settings.fromStop < 0 ? null : order.settings.fromStop;
            request.toStop = order.settings.toStop < 0 ? null : order.settings.toStop;
            request.fromZone = order.settings.fromZone < 0 ? null : order.settings.fromZone;
            request.toZone = order.settings.toZone < 0 ? null : order.settings.toZone;
        }
        // Only period products carry a duration, widened to Long; other orders leave it null.
        boolean periodic = order.productClassId == model.ProductClass.STR_PERIOD.getId();
        if (periodic) {
            request.duration = (long) order.duration;
        }

        // Progress is reported on the calling thread before the request goes out.
        observer.onProgress(null);
        Single<OrderResponse> created = periodic
                ? service.api.createPeriodicTicketOrder(profile.account, profile.key, service.ptaShortName, request, null)
                : service.api.createSingleTicketOrder(profile.account, profile.key, service.ptaShortName, request, null);
        // The request runs on the io scheduler; the result or error comes back on the main thread
        // for the UI.
        created.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer::onResult, observer::onError);
    }

    @Override
    public void onError(Throwable e) {
        // A failure to get the order service reaches the same observer as a failed order.
        observer.onError(e);
    }
}
