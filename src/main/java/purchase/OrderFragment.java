/*
 * Places an order when its view is created and reports the outcome through dialogs and the event
 * bus. onViewCreated reads the order, product class and credentials from the arguments and chains
 * the order request with a class-specific follow-up function. It runs the chain on the IO
 * scheduler and delivers results on the main thread. A success is posted on the bus, and failures
 * end in an error dialog, except a 403, which first refreshes the mobile profile and lets
 * ProfileObserver choose the dialog. Dialog results arrive through the bus, which is registered
 * only between onStart and onStop.
 */
package purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import alerts.AlertDialogFragment;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import javax.inject.Inject;

import dialogs.DialogFactory;

import za.ErrorResponse;

import model.OrderRequest;
import model.OrderResponse;
import model.ProductClass;

import no.priteria.routeplanner.common.activity.SplashActivity;
import no.ralmelin.android.network2.sales.unsuccessful.HttpResponseNotOkException;
import no.welvador.android.R;

import orders.OrderFunction;
import orders.OrderService;
import orders.PeriodOrderFunction;

import account.ProfileInfo;

import profile.MobileProfile;

import retrofit2.HttpException;

import app.sync.AccountCleaner;

import sync.ArgKey;

import util.Preconditions;

public final class OrderFragment extends PurchaseBaseFragment {

    public static final ArgKey productNameArg = new ArgKey("arg_product_name", 2);
    public static final ArgKey usernameArg = new ArgKey("arg_username", 2);
    public static final ArgKey passwordArg = new ArgKey("arg_password", 2);
    public static final ArgKey orderArg = new ArgKey("arg_order", 2);
    public static final ArgKey classArg = new ArgKey("arg_class", 2);

    @Inject public OrderService orderService;
    /**
     * Despite its type name, it is used here only to reach the profile store's API and short name
     * for the 403 profile refresh.
     */
    @Inject public AccountCleaner profileService;

    @Override
    public final void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onDialogEvent receives dialog results
        // only while the fragment is started.
        bus.register(this);
    }

    @Override
    public final void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    /**
     * Static and taking the fragment, so the anonymous observer and ProfileObserver can show the
     * same dialog; its tag "dialog_error" is what makes onDialogEvent close the fragment when the
     * dialog reports a result.
     */
    public static void showOrderError(OrderFragment fragment) {
        // Display error dialog
        DialogFactory.error(new String[0], R.string.dialog_unable_to_place_order)
                .show(fragment.getChildFragmentManager(), "dialog_error");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String productName = (String) getArgument(productNameArg);
        final String username = (String) getArgument(usernameArg);
        final String password = (String) getArgument(passwordArg);
        final OrderRequest order = (OrderRequest) getArgument(orderArg);
        ProductClass receivedClass = (ProductClass) getArgument(classArg);

        // Username and password are not checked and may reach the order functions as null. A
        // missing class, name or order logs the problem and leaves the screen instead of ordering.
        if (receivedClass == null || productName == null || order == null) {
            Preconditions.logError(new IllegalArgumentException("Missing arguments"));
            closeFragment();
            return;
        }

        Single<OrderResponse> purchase;

        // Both branches send the same order request; only the follow-up flatMapped onto its result
        // differs, with STR_PERIOD using the period variant and every other class the general one.
        switch (receivedClass) {
            case STR_PERIOD:
                purchase = orderService.requestOrder(order)
                        // Request order
                        .flatMap(new PeriodOrderFunction(orderService, username, password));
                break;

            default:
                purchase = orderService.requestOrder(order)
                        // Request order
                        .flatMap(new OrderFunction(orderService, username, password));
                break;
        }

        // Subscribe to that request and catch its result or a possible error
        DisposableSingleObserver<OrderResponse> observer = new DisposableSingleObserver<OrderResponse>() {
            @Override
            public final void onSuccess(OrderResponse result) {
                // This class has no subscriber for OrderResponse, so acting on the placed order is
                // left to other bus subscribers.
                bus.post(result);
            }

            @Override
            public final void onError(Throwable failure) {
                Preconditions.logError(new Exception("Unable to place order", failure));

                // Of the server's refusals, only INVALID_ORDER gets its own message, filled with
                // the product name; any other code falls through to the generic order error.
                if (failure instanceof HttpResponseNotOkException) {
                    HttpResponseNotOkException notOkException = (HttpResponseNotOkException) failure;
                    if ("INVALID_ORDER".equals(notOkException.errorInfo.getCode())) {
                        DialogFactory.error(new String[]{productName}, R.string.dialog_no_longer_sellable)
                                .show(getChildFragmentManager(), "dialog_error");
                        return;
                    }
                }
                else if (failure instanceof HttpException && ((HttpException) failure).code() == 403) {
                    // Refresh the profile
                    ProfileInfo profileInfo = profileStore.settings.profileInfo();
                    // A 403 triggers a fresh fetch of the mobile profile whose value is discarded,
                    // so only success or failure matters. A missing profile becomes an immediate
                    // NullPointerException error, which ProfileObserver turns into the generic
                    // order error.
                    Completable profileUpdate;
                    if (profileInfo == null) {
                        profileUpdate = Completable.error(new NullPointerException());
                    } else {
                        String profileId = profileInfo.profileId;
                        Single<MobileProfile> request = profileService.profileStore.api.getMobileProfile(
                                profileInfo.account, profileInfo.key, profileService.profileStore.ptaShortName, profileId);
                        Completable singleAsCompletable = request.ignoreElement();
                        profileUpdate = singleAsCompletable;
                    }
                    profileUpdate
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ProfileObserver());
                    return;
                }
                // Reached for non-HTTP failures, for HTTP codes other than 403, and for refusals
                // other than INVALID_ORDER.
                showOrderError(OrderFragment.this);
            }
        };
        purchase
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        disposables.add(observer);
    }

    @com.squareup.otto.Subscribe
    public void onDialogEvent(AlertDialogFragment.DialogResult event) {
        String tag = event.dialog.getTag();
        if (tag == null) {
            return;
        }

        // The tags match those given to show(): dialog_profile_in_use comes from ProfileObserver,
        // and dialog_error from every error dialog here; other tags are ignored.
        switch (tag) {
            // QUESTION DIALOGS
            case "dialog_profile_in_use":
                // If the user has confirmed, go to splash screen immediately
                if (event.button == 1) {
                    // CLEAR_TOP closes the activities stacked above an existing splash instance.
                    // Whichever button was pressed, the fragment closes right after.
                    Intent intent = new Intent(getContext(), SplashActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Return to previous screen
                closeFragment();
                break;
            case "dialog_error":
                // Return to previous screen on error OK click
                closeFragment();
                break;

        }
    }

    /**
     * Chooses the dialog that follows the 403 profile refresh. A refresh that completes still ends
     * in the generic order error, because the order itself was not placed; only the two known
     * server codes get specific dialogs.
     */
    public final class ProfileObserver extends DisposableCompletableObserver {
        @Override
        public final void onError(Throwable error) {
            if (error instanceof HttpResponseNotOkException) {
                ErrorResponse errorInfo = ((HttpResponseNotOkException) error).errorInfo;
                if ("PROFILE_ALREADY_EXIST".equals(errorInfo.getCode())) {
                    // Display profile in use dialog
                    DialogFactory.profileInUse().show(getChildFragmentManager(), "dialog_profile_in_use");
                }
                else if ("MOBILE_PROFILE_DISABLED_OR_LOCKED".equals(errorInfo.getCode())) {
                    // Display error dialog
                    String appName = getString(R.string.app_name);
                    // The message takes the app name and the contact details as its two arguments,
                    // and the dialog_error tag makes onDialogEvent close the fragment afterwards.
                    DialogFactory.error(new String[]{appName, appInfo.getContactDetails()}, R.string.exception_profile_disabled_or_locked)
                            .show(getChildFragmentManager(), "dialog_error");
                }
                else {
                    showOrderError(OrderFragment.this);
                }
            }
            else {
                showOrderError(OrderFragment.this);
            }
        }

        @Override
        public final void onComplete() {
            showOrderError(OrderFragment.this);
        }
    }

}
