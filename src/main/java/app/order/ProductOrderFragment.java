/*
 * Runs the buy screen: a child container showing a product list or an order editor, a
 * payment-method spinner fed by a cursor loader, a price label and a buy button. Orders reach
 * submitOrder from the product-definition result, bus events, the buy button or, in simplified UI
 * mode, the first loaded product group. Each order is resolved through the product group
 * repository, then the group's product calendar, and handed to a consumer as a
 * CalendarLookupResult. Fragment swaps and activity launches requested while not resumed or not
 * added are parked and carried out in onResume. PaymentSelectionListener counts spinner callbacks
 * against the selections made in onLoadFinished so that callbacks caused by those selections are
 * ignored.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ordersummary.BaseFragment;
import app.base.CallbackObserver;
import app.base.CallbackSingleObserver;
import bus.BusProvider;
import app.callbacks.ActionCallback;
import app.consumers.ProductFragmentConsumer;
import app.events.FragmentDismissedEvent;
import app.events.OrderSubmitEvent;
import app.events.PaymentSelectedEvent;
import app.events.PriceUpdatedEvent;
import app.events.ProductDefinitionRequest;
import app.main.BaseApplication;
import app.main2.PaymentMethodCursorAdapter;
import app.main2.ProductCalendarDao;
import profile.Checkout;
import app.model.CreditCardPayment;
import za.GeographySnapshot;
import model.PaymentMethod;
import model.Price;
import model.ProviderUris;
import app.ordersummary.BackPressHandler;
import app.receivers.ProgressReceiver;
import app.subscribers.SafeSubscriber;
import app.ui.ClickListener;
import app.ui.Refreshable;
import app.values.CalendarLookupResult;
import payment.PaymentType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;

import io.reactivex.disposables.CompositeDisposable;

import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import androidx.loader.app.LoaderManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.ralmelin.android.activity.DataGrafikkActivity;
import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.activity.PayExActivity;
import no.ralmelin.android.activity.ProductDefinitionActivity;
import no.ralmelin.android.activity.TicketsActivity;
import no.ralmelin.android.gui.view.ProgressButtonView;
import no.ralmelin.android.storage.ProductGroupRepository;
import no.priteria.routeplanner.common.activity.SplashActivity;
import no.welvador.android.R;

import io.reactivex.Scheduler;

import javax.inject.Inject;
import javax.inject.Named;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ProductOrderFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, Refreshable, BackPressHandler
{
    public static final Logger LOG = LoggerFactory.getLogger(ProductOrderFragment.class);

    /**
     * The only loader id this fragment uses; onCreateLoader rejects any other id, and the load
     * callbacks ignore loaders with other ids.
     */
    private static final int PAYMENT_LOADER_ID = 1;

    /**
     * Request code for the PayEx activity started by PaymentSelectionListener; on return, result
     * code 2 shows a toast.
     */
    private static final int PAY_EX_REQ_CODE = 102;


    /**
     * Child fragment built while the fragment was not resumed; onResume commits it into the child
     * container and makes it currentFragment.
     */
    public Fragment pendingFragment;

    public PaymentSelectionListener paymentListener;
    public PreferenceChangeListener preferenceListener;

    /**
     * Current fragment displayed by this fragment.
     */
    public Fragment currentFragment;
    /**
     * Calendar gateway created in onCreateView and handed to each FindGroupCallback.
     */
    public ProductCalendarDao dataSource;
    public PaymentMethodCursorAdapter paymentAdapter;
    public Spinner paymentSpinner;
    public TextView priceView;
    public ProgressButtonView buyButton;
    /**
     * Registered with the local broadcast manager only between onResume and onPause, and null
     * otherwise.
     */
    public ProgressCallback progressCallback;

    /**
     * Product-definition intent built while the fragment was not added; onResume starts it with
     * request code 1 and clears it.
     */
    public Intent pendingIntent;

    /**
     * Set from the extra_source extra of the last intent passed to startActivityForResult, or null
     * without it; read when request code 1 returns.
     */
    public DataGrafikkActivity.Source orderSource;

    @Inject public ProductGroupRepository productGroupRepository;

    /**
     * Every repository and calendar chain in this file is observed on this scheduler before its
     * callbacks touch views or the fragment.
     */
    @Inject @Named("main") public Scheduler scheduler;

    public ProductOrderFragment() {
    }

    @Override
    public final void refresh() {
        // Only a product list child is refreshed; with an order editor or no child this does
        // nothing.
        if (currentFragment instanceof ProductListFragment) {
            ((ProductListFragment) currentFragment).refresh();
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LOG.info("ProductOrderFragment::onCreateLoader");

        if (id != PAYMENT_LOADER_ID) {
            throw new IllegalArgumentException("Unsupported loader id");
        }

        String selection = null;
        String[] selectionArgs = null;
        // A product group id in the args filters payment methods to that group, passed as a string
        // argument; without it no selection filter is applied.
        if (args != null && args.containsKey("bundle_product_group_id")) {
            selection = "PTAProductGroupTable.groupId=?";
            selectionArgs = new String[] { Integer.toString(args.getInt("bundle_product_group_id")) };
        }

        Context context = requireContext();
        BaseApplication.instance.initDependencies();
        // Queries the payment-method URI of the provider authority with the adapter's projection
        // and no sort order.
        return new CursorLoader(context,
                PaymentMethod.Uris.build("no.welvador.android.provider"),
                PaymentMethodCursorAdapter.projection, selection, selectionArgs, null);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LOG.info("ProductOrderFragment::onLoadFinished");
        final int loaderId = loader.getId();
        if (loaderId == PAYMENT_LOADER_ID) {
            // The item count before the swap is kept so a change in list size can be detected
            // below.
            int count = paymentAdapter.getCount();
            // changeCursor also closes the previously held cursor.
            paymentAdapter.changeCursor(data);

            boolean selected = false;
            PaymentSelectionListener listener = paymentListener;
            // userSelected stays true after the first applied selection, so every later reload
            // tries to restore the id the user picked instead of the adapter's default position.
            if (listener.userSelected) {
                // If the user selected something, try to honor it.
                int position = paymentAdapter.findIdPosition(listener.selectedItemId);
                if (position != -1) {
                    // Record the location of the new item so we can ignore the
                    // accompanying onItemSelected calls.
                    paymentListener.pendingSkip += 1;

                    // Selects without animation; the onItemSelected call this causes is absorbed
                    // by the skip counted just above.
                    paymentSpinner.setSelection(position, false);
                    selected = true;
                }
            }

            // When no user choice was restored, the spinner is moved to the adapter's selected
            // position only if it differs, counting one skip for the callback.
            if (! selected
                    && paymentSpinner.getSelectedItemPosition() != paymentAdapter.findSelectedPosition()) {
                paymentListener.pendingSkip += 1;

                paymentSpinner.setSelection(paymentAdapter.findSelectedPosition(), false);
            }
            else if (count != paymentAdapter.getCount()) {
                paymentListener.pendingSkip += 1;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        final int loaderId = loader.getId();
        if (loaderId == PAYMENT_LOADER_ID) {
            // Release the cursor held by the adapter.
            paymentAdapter.changeCursor(null);
        }
    }

    // Start a new product definition activity. Will be deferred if
    // necessary until fragment is attached.
    //
    public final void startProductDefinition(Activity activity, int productClassId, Bundle extras)
    {
        // Set up specific intents for editing or defining products
        Intent intent = new Intent(activity, ProductDefinitionActivity.class);
        // Extras are merged after the class id, so an extras entry with the same key replaces it.
        intent.putExtra("extraProductClassId", productClassId);
        if (extras != null) {
            intent.putExtras(extras);
        }

        // The action tells the definition activity whether an order is being edited, based on
        // which child is shown now.
        String action =
                (currentFragment instanceof OrderEditFragment)
                        ? "action_edit_order"
                        : "actionDefineProduct";
        intent.setAction(action);

        // Starting needs the fragment attached; otherwise the intent waits for onResume.
        if (isAdded()) {
            LOG.info("startProductDefinition()");
            startActivityForResult(intent, 1);
        }
        else {
            LOG.info("startProductDefinition(): -> pending intent");
            pendingIntent = intent;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.info("onActivityResult(): requestCode = {}, resultCode = {}", requestCode, resultCode);
        // Request code 1 is the product-definition activity started by startProductDefinition or
        // by onResume.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                LOG.info("onActivityResult(): RESULT_OK");
                // The defined order comes back as a serializable extra and is submitted at once.
                Checkout order = (Checkout) data.getSerializableExtra("extraResultOrder");
                submitOrder(order);
            }

            else {
                LOG.info("onActivityResult(): {}", resultCode);
                // The host activity is finished only when the screen came from the DataGrafikk
                // source and the result has no intent or carries the define action; a result with
                // the edit action leaves it open.
                boolean refreshWelcome = (data == null);
                if (data != null) {
                    refreshWelcome =
                            "actionDefineProduct".equals(data.getAction());
                }
                if (orderSource == DataGrafikkActivity.Source.DATA_GRAFIKK && refreshWelcome) {
                    requireActivity().finish();
                }
            }
        }
        else if (requestCode == PAY_EX_REQ_CODE) {
            if (resultCode == 2) {
                Toast.makeText(getActivity(),
                        getString(R.string.settings_credit_cards_added), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Any other request code is handled by result code: RESULT_BOUGHT opens
            // TicketsActivity with its QRTicketID; 3, 4, 5 and RESULT_CANCELED only refresh
            // content; 6 resubmits the Order extra; 8 finishes the host and starts the splash
            // screen; other codes do nothing.
            switch (resultCode) {
                case OrderActivity.RESULT_BOUGHT:
                    LOG.info("onActivityResult(): RESULT_PRODUCT_EDIT");
                    // Start showing the tickets that has just been bought.
                    Intent intent = new Intent(getActivity(), TicketsActivity.class);
                    intent.putExtra("QRTicketID", data.getStringExtra("QRTicketID"));
                    // The tickets activity is started first, then the content is rebuilt behind
                    // it.
                    startActivity(intent);

                    // Reset any active child fragments
                    refreshContent();
                    break;

                case 3:
                    LOG.info("onActivityResult(): RESULT_PRODUCT_DEFINE");
                    // Reset any active child fragments
                    refreshContent();
                    break;

                case 4:
                    LOG.info("onActivityResult(): RESULT_ORDER_EDIT");
                    // Reset any active child fragments
                    refreshContent();
                    break;

                case 5:
                    LOG.info("onActivityResult(): RESULT_ORDER_DEFINE");
                    // Reset any active child fragments
                    refreshContent();
                    break;

                case 6:
                    LOG.info("onActivityResult(): RESULT_ORDER_RESUME");
                    Checkout order = (Checkout) data.getSerializableExtra("Order");
                    submitOrder(order);
                    break;

                case 8:
                    LOG.info("onActivityResult(): RESULT_CANCEL");
                    requireActivity().finish();
                    // Logout takes us back
                    Intent it = new Intent(getActivity(), SplashActivity.class);
                    startActivity(it);
                    break;

                case Activity.RESULT_CANCELED:
                    LOG.info("onActivityResult(): RESULT_CANCELED");
                    // Reset any active child fragments
                    refreshContent();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back press handler implementation.
     *
     * @return if the call was handled.
     */
    @Override
    public final boolean onBackPressed() {
        // In simplified UI the back press is never consumed here.
        if (settings.isSimplifiedUi()) {
            return false;
        }
        else if (currentFragment instanceof OrderEditFragment) {
            // View must be reset to the list fragment.
            refreshContent();
            return true;
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_buy, container, false);

        //
        // Payment methods adapter
        //
        paymentAdapter = new PaymentMethodCursorAdapter(requireContext(), settings);

        //
        // Product calendar gateway
        //
        dataSource = new ProductCalendarDao(requireContext().getContentResolver());

        //
        // UI
        //
        buyButton = view.findViewById(R.id.fb_buy);
        // The button starts disabled; onPriceUpdated enables it once an order editor reports a
        // positive price.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(new BuyClickListener());

        priceView = view.findViewById(R.id.fb_price);
        paymentSpinner = view.findViewById(R.id.fb_payment_method);

        // Assign the adapter to the payment method spinner.
        paymentSpinner.setAdapter(paymentAdapter);
        // The listener holds the fragment and the adapter only through weak references.
        paymentListener = new PaymentSelectionListener(this, paymentAdapter);
        paymentSpinner.setOnItemSelectedListener(paymentListener);

        // Account for the onItemSelected() call caused by setting up the spinner.
        paymentListener.pendingSelections += 1;

        preferenceListener = new PreferenceChangeListener();

        // The fragment is not resumed yet, so in non-simplified mode the product list is parked as
        // pendingFragment; the payment loader starts here in either mode.
        refreshContent();

        return view;
    }

    @Override
    public final void onPause() {
        // Unregister listener on pause
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(progressCallback);
        // Cleared so the next onResume registers a fresh receiver.
        progressCallback = null;
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Register listener on resume
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(preferenceListener);

        // A new receiver per resume, bound to the button of the current view.
        progressCallback = new ProgressCallback(buyButton);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                progressCallback, ProgressReceiver.createFilter());

        if (null != pendingIntent) {
            LOG.info("onResume() -> pendingIntent");
            startActivityForResult(pendingIntent, 1);
            pendingIntent = null;
        }

        if (null != pendingFragment) {
            LOG.info("onResume() -> pendingFragment");
            // The child container belongs to this fragment's own child fragment manager, not the
            // activity's.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fb_child_fragment, pendingFragment);
            ft.commit();

            // If existing arguments: flush them to avoid them being applied again
            if (currentFragment != null) {
                Bundle args = currentFragment.getArguments();
                if (args != null) {
                    args.clear();
                }
            }
            currentFragment = pendingFragment;
            pendingFragment = null;
        }

        // No progress broadcasts arrive while paused, so the button state is restored from the
        // DownloadIntentServiceOccupancy preference, which counts as false when unset.
        if (this.settings.preferences.getBoolean("DownloadIntentServiceOccupancy", false)) {
            LOG.info("onResume()[SIMPLIFIED]: "
                    + System.identityHashCode(buyButton) + " PROGRESS IN PROGRESS");
            if (null != buyButton) {
                buyButton.setInProgress(true);
            }
        }
        else {
            LOG.info("onResume()[SIMPLIFIED]: "
                    + System.identityHashCode(buyButton) + " PROGRESS DONE");
            if (null != buyButton) {
                buyButton.setInProgress(false);
            }
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        LOG.info("onSaveInstanceState: {}", outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The @Subscribe handlers below receive bus events only between onStart and onStop.
        BusProvider.bus.register(this);
    }

    @Override
    public final void onStop() {
        BusProvider.bus.unregister(this);
        super.onStop();
    }

    /**
     * Starts the asynchronous lookup for an order: its product group is fetched for the order's
     * class and zones, FindGroupCallback then loads that group's calendar, and
     * ProductFragmentConsumer(2, this) receives the result. Returns before any result arrives.
     */
    public final void submitOrder(Checkout order) {
        int productGroupId = order.productGroupId;
        GeographySnapshot geo = order.settings;

        // Zones of -1 are passed when the order has no route.
        int longitude, latitude;
        // The snapshot's fromZone and toZone are passed as the two range arguments, e.g. zones 1
        // and 4 give 1 and 4.
        if (geo != null) {
            longitude = geo.fromZone;
            latitude = geo.toZone;
        }
        else {
            longitude = -1;
            latitude = -1;
        }

        // !! Test that these calls are made asynchronously
        //
        CallbackObserver<ProviderUris> observer = new CallbackObserver<>(
                new FindGroupCallback(this, order, dataSource, new ProductFragmentConsumer(2, this)));
        // The group is looked up among those of the order's product class. The observer is added
        // to disposables so the fragment can dispose it.
        productGroupRepository.fetchGroupsInRange(order.productClassId, productGroupId, longitude, latitude)
            .observeOn(scheduler)
            .subscribe(observer);
        // Adding the observer to the fragment's composite disposable lets it be disposed with the
        // fragment's other subscriptions.
        disposables.add(observer);
    }


    @Subscribe
    public void onOrderEvent(final OrderSubmitEvent event) {
        submitOrder(event.order);
    }

    @Subscribe
    public void onProductDefinitionRequested(final ProductDefinitionRequest request) {
        FragmentActivity activity = getActivity();
        // Without an activity no intent can be built, so the request is dropped rather than
        // deferred.
        if (activity == null) {
            LOG.info("onProductDefinitionRequested[ProductOrderFragment] getActivity() is null");
            return;
        }

        startProductDefinition(activity,  request.productClassId, request.extras);
    }

    @Subscribe
    public void onFragmentDismissed(final FragmentDismissedEvent event) {
        String fragmentClassName = event.fragmentClass.getSimpleName();
        LOG.info("onFragmentDismissed(): " + fragmentClassName);

        // Compares exact classes, so dismissing a subclass of the shown fragment does not trigger
        // a refresh.
        if (currentFragment != null && currentFragment.getClass() == event.fragmentClass) {
            refreshContent();
        }
    }

    @Subscribe
    public void onPriceUpdated(final PriceUpdatedEvent event) {
        Price price = event.price;

        LOG.info("onPriceUpdated: " + price);

        // Prices are shown only while an order editor is the child; events arriving with the list
        // shown are logged and ignored.
        if (currentFragment instanceof OrderEditFragment) {
            priceView.setText(event.price.formatter.format(event.price.amount));

            // The button is enabled only for a positive amount: 0.00 disables it, 12.50 enables
            // it.
            boolean buttonShouldBeEnabled = event.price.amount.compareTo(BigDecimal.ZERO) > 0;
            buyButton.setEnabled(buttonShouldBeEnabled);
        }
    }


    @Override
    public final void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        Fragment fragment = currentFragment;
        if (fragment != null) {
            // Menu visibility is passed on to the shown child so its options follow this
            // fragment's.
            fragment.setMenuVisibility(visible);
        }
    }


    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Every launch, including the PayEx one from the spinner listener, overwrites orderSource,
        // so a later result sees the source of the most recent launch.
        if (intent.hasExtra("extra_source")) {
            orderSource = (DataGrafikkActivity.Source) intent.getSerializableExtra("extra_source");
        }
        else {
            orderSource = null;
        }

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Cancel old order edit operation and replace with updated contents
     * based on current data.
     */
    public final void refreshContent() {
        LOG.info("refreshContent()");

        // Simplified mode shows no child fragment; an order is built straight from the first
        // product group and the selected payment method.
        if (settings.isSimplifiedUi()) {
            CallbackSingleObserver<List<ProviderUris>> observer =
                    new CallbackSingleObserver<>(new ProductGroupCallback(this));
            // Groups of the STR_SINGLE product class are loaded with zones -1 and -1, subscribed
            // on the repository's IO scheduler and delivered to ProductGroupCallback on the main
            // scheduler.
            productGroupRepository
                    .loadProductGroups(model.ProductClass.STR_SINGLE.getId(), new GeographySnapshot(-1, -1))
                    .subscribeOn(productGroupRepository.getIoScheduler())
                    .observeOn(scheduler)
                    .subscribe(observer);
            disposables.add(observer);
        }
        else {
            // Any previous price and buy state belong to the editor being replaced, so they are
            // reset.
            buyButton.setEnabled(false);
            priceView.setText("");

            // If the fragment exists and is currently displayed we must recreate it,
            // otherwise defer creation.
            Bundle args = getArguments();
            ProductListFragment fragment = new ProductListFragment();
            // The new list child receives this fragment's own arguments.
            fragment.setArguments(args);

            // Fragment transactions are committed only while resumed; otherwise onResume commits
            // the pending fragment.
            if (isResumed()) {
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fb_child_fragment, fragment);
                ft.commit();

                currentFragment = fragment;
            } else {
                pendingFragment = fragment;
            }
        }

        // Load the payment methods
        LoaderManager loaderManager = getLoaderManager();
        // initLoader creates the payment loader only on the first call; later calls reuse it, and
        // if it already has data it is delivered to onLoadFinished again.
        loaderManager.initLoader(PAYMENT_LOADER_ID, null, this);
    }

    public final class PreferenceChangeListener
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A null key gives nothing to compare against, so it is ignored.
            if (key == null) {
                return;
            }

            // Changes made while detached are skipped, not replayed.
            if (isAdded()) { // getString() needs the fragment to be attached.
                if (key.equals(getString(R.string.pref_simplified_ui))) {
                    LOG.info("onSharedPreferenceChanged(): {} changed", key);
                    refreshContent();
                }
            }
        }
    }

    /**
     * Applies spinner selections once the number of callbacks since the last reset reaches
     * pendingSelections plus pendingSkip, so callbacks caused by programmatic selections are
     * ignored.
     */
    public static final class PaymentSelectionListener
            implements AdapterView.OnItemSelectedListener {
        public static final Logger LOG = LoggerFactory.getLogger(PaymentSelectionListener.class);

        public final WeakReference<ProductOrderFragment> fragmentRef;
        public final WeakReference<PaymentMethodCursorAdapter> adapterRef;
        // Counter for accounting for spinner selections when item lists are modified
        public int pendingSelections = 0;
        /**
         * Number of programmatic selections still to be absorbed; raised by onLoadFinished and
         * reset to zero when a selection is applied.
         */
        public int pendingSkip = 0;
        /**
         * Callbacks since the last applied selection, ignored ones included.
         */
        public int selectionCount = 0;
        public boolean userSelected = false;
        /**
         * Adapter id of the last applied selection, looked up again after each reload.
         */
        public long selectedItemId;

        public PaymentSelectionListener(
                final ProductOrderFragment fragment,
                final PaymentMethodCursorAdapter adapter) {
            fragmentRef = new WeakReference<>(fragment);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public final void onItemSelected(
                AdapterView<?> parent, View view, int position, long id) {

            // Counted before the reference check, so even callbacks that return early raise the
            // count.
            ++selectionCount;
            final ProductOrderFragment fragment = fragmentRef.get();
            final PaymentMethodCursorAdapter adapter = adapterRef.get();

            if (fragment == null || adapter == null) {
                LOG.info("onItemSelected(): Fragment or adapter reference is null");
                return;
            }

            PaymentMethod method = adapter.getPaymentMethod(position);
            // With pendingSelections 1 and pendingSkip 1, the first callback after a reset has
            // count 1, below 2, and is ignored; the second reaches 2 and is applied. A position
            // without a payment method is never applied.
            if (selectionCount >= (pendingSelections + pendingSkip) && method != null) {
                LOG.info("onItemSelected(): APPLY {}", method);

                // Make note that the user selected an item.
                userSelected = true;
                // Record the id in case the list changes.
                selectedItemId = id;
                // Reset the accounting variables.
                pendingSkip = 0;
                // pendingSelections is not reset here, so it keeps raising the threshold for every
                // later selection.
                selectionCount = 0;

                // Now process the selection.
                if (method.type == PaymentType.CREDIT_CARD_MOBILE &&
                        !(method instanceof CreditCardPayment)) {
                    // A mobile credit card method that is not yet a CreditCardPayment opens PayEx
                    // to add a card; the result returns to the fragment under PAY_EX_REQ_CODE.
                    Intent intent = new Intent(fragment.getActivity(), PayExActivity.class);
                    fragment.startActivityForResult(intent, PAY_EX_REQ_CODE);
                }
            }
            else {
                LOG.info("onItemSelected(): IGNORE item selection = {}, position = {}, id = {}", selectionCount, position, id);
            }

            // Notify the main activity to make sure order is valid whatever
            // order editor is currently open.
            if (method != null) {
                // Posted for any non-null method, including callbacks that were ignored above.
                BusProvider.bus.post(new PaymentSelectedEvent(method));
            }
            else {
                LOG.info("onItemSelected(): method is null");
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
            LOG.info("onNothingSelected()");
        }
    } // end PaymentSelectionListener

    /**
     * Validates the order of the shown editor and, when complete, starts the same lookup chain as
     * submitOrder.
     */
    public final class BuyClickListener extends ClickListener {
        /**
         * The 'Buy' button was clicked: look up the product group of the current order.
         *
         * @param view the concrete buy button view.
         */
        @Override
        public final void handleClick(View view) {
            // If button needs to be re-enabled, re-enable in ProgressButtonView?
            ProgressButtonView butt = (ProgressButtonView) view;
            // The button is set to in progress before validation; the early exits below end it.
            butt.setInProgress(true);

            // Only an order editor can supply an order; otherwise the button stays in progress and
            // nothing is submitted.
            if (currentFragment instanceof OrderEditFragment) {
                final Checkout order = ((OrderEditFragment) currentFragment)
                        .getOrderHolder().getOrder();

                // Each failed check clears the progress state and submits nothing.
                if (order == null) {
                    LOG.info("BuyClickListener::onClick(): No order");
                    butt.setInProgress(false);
                }
                else if (order.paymentMethod == null) {
                    LOG.info("BuyClickListener::onClick(): No payment method");
                    butt.setInProgress(false);
                }
                else if (order.tickets.isEmpty()) {
                    LOG.info("BuyClickListener::onClick(); bestillingsvalg ikke komplett");

                    // Toast error dialog? An ERROR ModelItem filled in some voucher controller?
                    String ticketString = Joiner.on(", ").join(order.tickets);
                    LOG.info("ticket list is " + ticketString);
                    butt.setInProgress(false);
                }
                else {

                    GeographySnapshot geo = order.settings;

                    int longitude, latitude;
                    if (geo != null) {
                        longitude = geo.fromZone;
                        latitude = geo.toZone;
                    }
                    else {
                        longitude = -1;
                        latitude = -1;
                    }

                    // The lookup result goes to ActionCallback(3, ...) instead of the consumer
                    // submitOrder uses, and the button stays in progress.
                    CallbackObserver<ProviderUris> observer = new CallbackObserver<>(
                            new FindGroupCallback(ProductOrderFragment.this,
                                    order, dataSource, new ActionCallback(3, ProductOrderFragment.this)));
                    productGroupRepository.fetchGroupsInRange(order.productClassId, order.productGroupId, longitude, latitude)
                            .observeOn(scheduler)
                            .subscribe(observer);
                    disposables.add(observer);
                }
            } else {
                LOG.info("onClick(): This shouldn't happen, BuyClickListener::onClick() invoked when currentFragment is not instance of OrderEditFragment");
            }
        }

    }

    /**
     * Holds the fragment strongly and turns a loaded group list into an order for submitOrder.
     */
    public static final class ProductGroupCallback extends SafeSubscriber<List<ProviderUris>> {
        public final ProductOrderFragment fragment;

        public ProductGroupCallback(final ProductOrderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onNext(List<ProviderUris> items) {
            if (items != null && items.size() > 0) {
                LOG.info("ProductGroupCallback.onNext: " + items.size());

                final ProductOrderFragment owner = fragment;
                // The payment method is read from the spinner at delivery time, not from when the
                // load started.
                int method = owner.paymentSpinner.getSelectedItemPosition();
                final PaymentMethod paymentMethod;
                if (null != (paymentMethod =
                        owner.paymentAdapter.getPaymentMethod(method))) {
                    // Only the first group is used; later groups are ignored and an empty list
                    // submits nothing.
                    final ProviderUris productGroup = items.get(0);
                    final Checkout order =
                            new Checkout(paymentMethod, null, productGroup);
                    owner.submitOrder(order);
                }
                else {
                    LOG.info("ProductGroupCallback.onNext: no payment method selected");
                }
            }
            else {
                LOG.info("ProductGroupCallback.onNext array = null");
            }
        }
    }

    /**
     * This is used to listen to progress while downloads are in progress.
     */
    public static final class ProgressCallback extends ProgressReceiver {
        /**
         * Toggles the button it was built with, which onResume sets to the current view's button.
         */
        public final ProgressButtonView progressButton;

        public ProgressCallback(ProgressButtonView indicator) {
            this.progressButton = indicator;
        }

        @Override
        public final void onProgressStart() {
            LOG.info("ProgressCallback.onProgressStart: " + System.identityHashCode(progressButton));

            progressButton.setInProgress(true);
        }

        @Override
        public final void onProgressEnd() {
            LOG.info("ProgressCallback.onProgressEnd: " + System.identityHashCode(progressButton));

            progressButton.setInProgress(false);
        }
    } // end ProgressCallback

    /**
     * Second step of the lookup chain: a found product group leads to a calendar load whose result
     * goes to FindCalendarsCallback with the same order and consumer.
     */
    public static final class FindGroupCallback extends SafeSubscriber<ProviderUris> {
        public final Checkout order;
        public final ProductCalendarDao dataSource;
        public final Consumer<CalendarLookupResult> consumer;

        public final ProductOrderFragment owner;

        /**
         * @param order        The order selection.
         * @param gateway      Gateway for product calendars.
         * @param consumer     Receives the calendar lookup result.
         */
        public FindGroupCallback(ProductOrderFragment fragment,
                          Checkout order,
                          ProductCalendarDao gateway,
                          Consumer consumer) {
            this.order = order;
            this.dataSource = gateway;
            this.owner = fragment;
            this.consumer = consumer;
        }

        @Override
        public final void onNext(ProviderUris productGroup) {
            // A null group goes to this class's onError, which only logs it, so no calendar is
            // requested.
            if (productGroup == null) {
                onError(new NullPointerException("ProductGroup was null"));
            }
            else {
                LOG.info("onNext: productGroup = {}", productGroup);

                CompositeDisposable disposables = owner.disposables;
                CallbackSingleObserver<ArrayList> observer = new CallbackSingleObserver<>(
                        new FindCalendarsCallback(order, productGroup, consumer));
                dataSource
                        .getProductCalendar(productGroup)
                        .observeOn(owner.scheduler)
                        .subscribe(observer);
                // The calendar observer joins the owner's disposables as well.
                disposables.add(observer);
            }
        }

        @Override
        public final void onError(Throwable th) {
            LOG.error("FindGroupCallback", th);
        }

    } // end FindGroupCallback

    /**
     * Last step of the lookup chain: wraps the loaded calendars, the order and the product group
     * into one CalendarLookupResult for the consumer.
     */
    public static final class FindCalendarsCallback extends SafeSubscriber<ArrayList> {
        public final Checkout order;
        public final ProviderUris productGroup;
        public final Consumer<CalendarLookupResult> consumer;

        /**
         * @param order        The order selection.
         * @param consumer     Receives the calendar lookup result.
         */
        public FindCalendarsCallback(Checkout order,
                              ProviderUris productGroup,
                              Consumer consumer) {
            this.order = order;
            this.productGroup = productGroup;
            this.consumer = consumer;
        }

        @Override
        public final void onNext(ArrayList items) {
            try {
                // Consumer.accept may throw a checked exception, which is caught and only logged.
                consumer.accept(new CalendarLookupResult(items, order, productGroup));
            }
            catch (Exception ex) {
                onError(ex);
            }
        }

        @Override
        public final void onError(Throwable th) {
            LOG.error("FindCalendarsCallback", th);
        }

    } // end FindCalendarsCallback
}
