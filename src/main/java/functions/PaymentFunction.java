package functions;

import android.net.Uri;

import app.sync.PaymentRepository;
import app.sync.ProfileStore;
import io.reactivex.functions.Function;
import no.ralmelin.android.purchase.VippsPaymentFragment;
import profile.MobileProfile;
import vipps.VippsInitV2Request;
import vipps.VippsIntent;

/**
 * The steps of the Vipps payment set-up, chosen by kind. 3: the customer's profile,
 * just loaded, is kept in the profile store (target) and must be active. 6: reserves the payment of
 * the fragment's (target) order on the sales server for this profile; the reply's deep link opens
 * the Vipps app.
 */
@SuppressWarnings("unchecked")
public final class PaymentFunction<T, R> implements Function<T, R> {

    public final int kind;
    public final Object target;

    public PaymentFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public R apply(T input) {
        if (kind == 3) {
            ProfileStore store = (ProfileStore) target;
            MobileProfile profile = (MobileProfile) input;
            // Stored before the check, so an inactive profile is still kept in the store.
            store.profile = profile;
            if (!store.isActive(profile)) {
                // Throwing here fails the Rx chain with this error instead of passing the profile
                // on.
                throw new IllegalArgumentException("Profile is not active: " + profile.status);
            }
            return (R) profile;
        }
        // Every kind other than 3 takes this branch.
        VippsPaymentFragment fragment = (VippsPaymentFragment) target;
        PaymentRepository repository = fragment.getRepository();
        VippsInitV2Request request = new VippsInitV2Request();
        request.orderId = (String) fragment.getArgument(VippsPaymentFragment.orderIdArg);
        // The fragment arguments must hold these types; a null deep link in the reply fails in
        // Uri.parse.
        return (R) repository.api.initVipps(repository.ptaShortName, (Integer) fragment.getArgument(VippsPaymentFragment.userIdArg),
                        (String) fragment.getArgument(VippsPaymentFragment.usernameArg),
                        (String) fragment.getArgument(VippsPaymentFragment.passwordArg), request)
                .map(response -> new VippsIntent(Uri.parse(response.deeplinkUrl)));
    }
}
