/*
 * A Serializable bundle of what a purchase needs: the checkout, the profile's credentials and the
 * travel document id. buildRequest turns it into an OrderRequest. Period products get a duration
 * and, when their start lies far enough ahead, an activation time; all other products send null
 * for both. The product group is transient, so it is null after the object is deserialized.
 */
package purchase;

import com.google.common.collect.Lists;

import java.io.Serializable;

import model.CaptureType;
import model.IdEnum;
import model.OrderRequest;
import model.PaymentMethod;
import model.ProductClass;
import model.ProductMedium;
import model.RouteSelection;

import no.ralmelin.android.utils.TrustedTime;

import org.joda.time.DateTime;

import account.ProfileInfo;

import model.ProviderUris;

import profile.Checkout;

public final class OrderParams implements Serializable {

    public final Checkout order;
    public final Integer userId;
    public final String username;
    public final String password;
    public final String travelDocumentId;
    /** Not kept across the purchase host's extras (a product group is not Serializable). */
    public final transient ProviderUris productGroup;

    public OrderParams(Checkout order, ProfileInfo profileInfo, String travelDocumentId, ProviderUris productGroup) {
        this.order = order;
        // The profile id, the customer id and the session password are the purchase's credentials.
        this.userId = Integer.valueOf(profileInfo.profileId);
        this.username = profileInfo.account;
        this.password = profileInfo.key;
        this.travelDocumentId = travelDocumentId;
        this.productGroup = productGroup;
    }

    public final OrderRequest buildRequest() {
        // If the order is periodical and activates in the future, set activation date
        ProductClass productClass = IdEnum.Lookup.fromId(ProductClass.class, order.productClassId);
        // The int duration is widened to a boxed Long for period products; other classes send
        // null.
        Long duration = productClass == ProductClass.STR_PERIOD ? (long) order.duration : null;
        DateTime activation = productClass == ProductClass.STR_PERIOD ? getActivationFromStartTime(order.startTime) : null;

        // Build order request
        RouteSelection routeSelection = order.getRouteSelection();
        PaymentMethod paymentMethod = order.paymentOption.method;
        ProductMedium productType = IdEnum.Lookup.fromId(ProductMedium.class, order.medium.id);

        // Each route id is sent only when both the route selection and that stop or zone are
        // present. The item list is copied into a fresh ArrayList, and the capture type is always
        // CAPTURE_PICKUP.
        OrderRequest request = new OrderRequest(
                paymentMethod,
                productType,
                Lists.newArrayList(order.getItems()),
                travelDocumentId,
                null,
                // Add optional route selection information
                routeSelection == null || routeSelection.getDepartureStop() == null ? null : routeSelection.getDepartureStop().getId(),
                routeSelection == null || routeSelection.getArrivalStop() == null ? null : routeSelection.getArrivalStop().getId(),
                routeSelection == null || routeSelection.getDepartureZone() == null ? null : routeSelection.getDepartureZone().getId(),
                routeSelection == null || routeSelection.getArrivalZone() == null ? null : routeSelection.getArrivalZone().getId(),
                activation,
                duration,
                order.hasOptions(),
                null,
                null,
                CaptureType.CAPTURE_PICKUP);

        return request;
    }

    /**
     * Returns the requested start only if it lies more than 30 seconds after the trusted current
     * time, else null. With trusted time t, a start at t+20s gives null and a start at t+60s gives
     * t+60s; both values are epoch milliseconds.
     */
    private static DateTime getActivationFromStartTime(long startTime) {
        DateTime activation = null;
        DateTime trusted = new DateTime(TrustedTime.currentTrustedMillis()).plusSeconds(30);
        DateTime requested = new DateTime(startTime);
        if (requested.isAfter(trusted)) {
            activation = requested;
        }
        return activation;
    }

}
