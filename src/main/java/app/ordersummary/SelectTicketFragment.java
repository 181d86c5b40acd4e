/*
 * Lets the user choose a ticket for one product class, either from a list of predefined products
 * (loader 1) or from route-dependent product groups (loader 2) that need a departure and an
 * arrival stop or zone. A route can come from BusStopActivity results, fragment arguments, saved
 * state, a restored order or bus events, and each of these ends in loadGeography. loadGeography
 * resolves the stop and zone ids and passes the result to setGeography, which fills orderState and
 * starts loader 2 once both zone groups are known. If loader 2 finds no rows,
 * ProductDownloadService is started once, and its completion event reloads the list. Tapping any
 * item runs loadProductGroup, whose result is posted as a StepCompletedEvent. The handler makes
 * automatic clicks when only one product fits or when a group was preselected.
 */
package app.ordersummary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.callbacks.ActionCallback;
import app.callbacks.OrderResultDismissListener;
import app.callbacks.ReceiptDismissListener;
import app.main.BaseApplication;
import app.main2.GeoDatasetDownloader;
import app.main2.ProductDatasetDownloader;
import app.main2.TicketCategoryAdapter;
import data.FilteredCursor;
import data.ProductGroupQuery;
import dialogs.DialogFactory;
import events.GeographyEvent;
import events.OrderClearedEvent;
import events.ProductDownloadComplete;
import events.ProductDownloadError;
import model.RouteSelection;
import model.RouteSelection.Place;
import profile.Checkout;
import za.GeographySnapshot;
import model.PaymentMethod;
import model.ProductClass;
import model.ProviderUris;
import no.ralmelin.android.activity.BusStopActivity;
import no.ralmelin.android.activity.ProductDefinitionActivity;
import no.ralmelin.android.gui.view.GenericRowView;
import no.ralmelin.android.service.ProductDownloadService;
import no.ralmelin.android.storage.ProductGroupRepository;
import no.welvador.android.R;

import bus.BusProvider;
import events.StepCompletedEvent;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SelectTicketFragment extends BaseFragment<Checkout> implements LoaderManager.LoaderCallbacks<Cursor>, BackPressHandler,
    View.OnClickListener {
  public static final Logger LOG = LoggerFactory.getLogger(SelectTicketFragment.class);

  public String pta;
  public int productClassId;
  public int productMedium;
  /**
   * Set by applyOrder. While it is true, automatic row clicks are skipped and back presses leave
   * the step instead of clearing the route.
   */
  public boolean orderRestored;
  public ListView predefinedProductList;
  public ListView dynamicProductList;

  public TextView stopLabel;
  public GenericRowView fromButton;
  public GenericRowView toButton;

  public ViewGroup dynamicProductContainer;
  public ViewGroup dynamicStopProgress;

  /**
   * Holds the order being built, including the zone group range minGroup and maxGroup, where -1
   * means unknown.
   */
  public TicketCategoryAdapter orderState;

  public ProductDatasetDownloader predefinedAdapter;
  public ProductDatasetDownloader dynamicAdapter;

  public RouteSelection geography;
  /**
   * Set once when a download starts and never cleared, so each fragment instance starts
   * ProductDownloadService at most once.
   */
  public boolean downloadStarted = false;
  /**
   * The route lookup in flight. loadGeography disposes it before starting a new one, and onStop
   * disposes it too.
   */
  public DisposableSingleObserver<RouteSelection> geographySubscription;
  /**
   * The zone pair that loader 2 last queried. initTicketLoader compares against it to decide
   * between reusing the loader and restarting it, and onLoaderReset sets it back to -1.
   */
  public int lastFromZone = -1;
  public int lastToZone = -1;

  /**
   * Created in onCreate with no looper argument, so it runs on the thread that created it.
   * Automatic clicks and bus-driven route changes are posted through it, so they run after the
   * current callback returns.
   */
  public Handler handler;
  public boolean initialized = false;
  /**
   * The scheduler that loadProductGroup delivers its results on.
   */
  public Scheduler mainScheduler = AndroidSchedulers.mainThread();
  @javax.inject.Inject public ProductGroupRepository productGroupRepository;

  @Override
  public boolean onBackPressed() {
    // When a route is chosen and the order was not restored, the first back press only clears the
    // route and the user stays on this step. In every other case it navigates back, and it always
    // reports the press as handled.
    boolean isNested = geography != null;
    if (isNested && !orderRestored) {
      setGeography(null);
    } else {
      goBack();
    }
    return true;
  }

  @Override
  public void onClick(final View view) {
    int viewId = view.getId();
    // Request code 1 picks the departure end. The current arrival stop is passed along so the
    // picker knows the other end, and onActivityResult handles the result under the same code.
    if (viewId == R.id.fst_dynamic_from_button) {
      Integer arrivalStopId = (geography != null && geography.getArrivalStop() != null) ? geography.getArrivalStop().getId() : null;
      Intent intent = new Intent(getContext(), BusStopActivity.class).putExtra("requestCode", 1);
      if (arrivalStopId != null) intent.putExtra("argument_arrival_stop", arrivalStopId);
      startActivityForResult(intent, 1);
    } else if (viewId == R.id.fst_dynamic_to_button) {
      // Request code 2 picks the arrival end and mirrors the branch above, passing the current
      // departure stop.
      Integer departureStopId = (geography != null && geography.getDepartureStop() != null) ? geography.getDepartureStop().getId() : null;
      Intent intent = new Intent(getContext(), BusStopActivity.class).putExtra("requestCode", 2);
      if (departureStopId != null) intent.putExtra("argument_departure_stop", departureStopId);
      startActivityForResult(intent, 2);
    }
  }

  public static SelectTicketFragment newInstance(final int productClassId, final int productMedium,
      final Bundle geographyExtras, final PaymentMethod paymentMethod, final Checkout orderExtra) {
    Bundle args = new Bundle();
    args.putInt("extraProductClassId", productClassId);
    args.putInt("extraProductMedium", productMedium);
    // The geography keys are merged at the top level of the arguments, so onActivityCreated can
    // read extra_stop_from and the related keys directly.
    if (geographyExtras != null) args.putAll(geographyExtras);
    args.putSerializable("extraPaymentMethod", paymentMethod);
    args.putSerializable("extraOrder", orderExtra);
    SelectTicketFragment fragment = new SelectTicketFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  @SuppressLint("HandlerLeak")
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    orderState = new TicketCategoryAdapter(settings, productClassConfig);
    // Message 1 clicks a dynamic row, at the position in msg.obj or at row 0. Message 0 clicks the
    // first predefined row and marks the host activity as having a nested step. Each branch checks
    // the list count first, because the list can change between posting and handling.
    handler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
        if (msg.what == 1) {
          if (dynamicProductList.getCount() > 0) {
            int position = 0;
            if (msg.obj != null) position = (Integer) msg.obj;
            long id = dynamicAdapter.getItemId(position);
            // The view is looked up with the item id used as a view id, so it may be null. Both
            // click listeners in this class read only the id.
            dynamicProductList.performItemClick(dynamicProductList.findViewById((int) id), position, id);
          }
        } else if (msg.what == 0) {
          // The cast of requireActivity() below needs the host to be a ProductDefinitionActivity.
          if (predefinedProductList.getCount() > 0) {
            predefinedProductList.performItemClick(
                predefinedProductList.findViewById((int) predefinedAdapter.getItemId(0)),
                0,
                predefinedAdapter.getItemId(0)
            );
            ((ProductDefinitionActivity) requireActivity()).hasNestedStep = true;
          }
        }
      }
    };
    pta = productGroupRepository.getPtaShortName();
    predefinedAdapter = new ProductDatasetDownloader(requireContext(), settings, productClassConfig,
        productGroupRepository);
    dynamicAdapter = new ProductDatasetDownloader(requireContext(), settings, productClassConfig,
        productGroupRepository);
    // When buildOrder yields null, orderState is reset before any view or loader reads it.
    if (orderState.buildOrder() == null) orderState.reset();
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Saved state takes precedence over arguments. From the arguments, a route lookup starts only
    // if at least one stop or zone key is present, and any missing key is passed as -1.
    if (savedInstanceState != null) {
      setGeography((RouteSelection) savedInstanceState.getSerializable("state_geography"));
    } else {
      Bundle args = getArguments();
      if (args != null) {
        if (args.containsKey("extra_stop_from") || args.containsKey("extra_zone_from")
            || args.containsKey("extra_stop_to") || args.containsKey("extra_zone_to")) {
          loadGeography(
              args.getInt("extra_stop_from", -1),
              args.getInt("extra_zone_from", -1),
              args.getInt("extra_stop_to", -1),
              args.getInt("extra_zone_to", -1));
        }
      }
    }
    // Restores an order from saved state, or else the one orderState can build. onCreateView may
    // already have applied the order from the arguments. Each applyOrder starts a new
    // loadGeography, which disposes the previous lookup.
    if (savedInstanceState != null) {
      Checkout order = (Checkout) savedInstanceState.getSerializable("extraOrder");
      if (order != null) applyOrder(order);
    } else {
      if (orderState.buildOrder() != null) applyOrder(orderState.buildOrder());
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    Bundle extras = getArguments();
    // newInstance always sets arguments, so their absence means the fragment was created some
    // other way.
    if (extras == null) throw new IllegalStateException("Missing arguments");
    // Missing class and medium default to single tickets and 4.
    productClassId = extras.getInt("extraProductClassId", ProductClass.STR_SINGLE.getId());
    productMedium = extras.getInt("extraProductMedium", 4);
    PaymentMethod paymentMethod = (PaymentMethod) extras.getSerializable("extraPaymentMethod");
    orderState.setPaymentMethod(paymentMethod);
    // saleType must be set before the loader starts on the next lines, because createRouteLoader
    // binds orderState.saleType into its query.
    orderState.saleType = productClassId;
    dynamicAdapter.productClassId = productClassId;
    predefinedAdapter.productClassId = productClassId;
    // Loader 1 queries with zone ids -1 and -1, and its rows fill the predefined list.
    LoaderManager.getInstance(this).initLoader(1, null, this);
    View view = inflater.inflate(R.layout.fragment_select_ticket, container, false);
    predefinedProductList = (ListView) view.findViewById(R.id.fst_predefined_product_list);
    dynamicProductList = (ListView) view.findViewById(R.id.fst_dynamic_product_list);
    ViewGroup dynamicStopContainer = (ViewGroup) view.findViewById(R.id.fst_dynamic_stop_container);
    ViewGroup predefinedProductContainer = (ViewGroup) view.findViewById(R.id.fst_predefined_product_container);
    dynamicProductContainer = (ViewGroup) view.findViewById(R.id.fst_dynamic_product_container);
    dynamicStopProgress = (ViewGroup) view.findViewById(R.id.fst_dynamic_stop_progress);
    fromButton = (GenericRowView) view.findViewById(R.id.fst_dynamic_from_button);
    toButton = (GenericRowView) view.findViewById(R.id.fst_dynamic_to_button);
    stopLabel = (TextView) view.findViewById(R.id.fst_dynamic_stop_label);
    toButton.setOnClickListener(this);
    fromButton.setOnClickListener(this);
    predefinedProductList.setOnItemClickListener(new PredefinedProductClickListener());
    dynamicProductList.setOnItemClickListener(new ProductGroupClickListener());
    // Show the OR bar only if the class supports both predefined and dynamic products
    if (!productClassConfig.supportsDynamicProducts(productClassId)
        || !productClassConfig.supportsPredefinedProducts(productClassId)) {
      view.findViewById(R.id.fst_or_bar).setVisibility(View.GONE);
    }
    // Each part the class does not support is hidden, leaving only the product source it offers.
    if (!productClassConfig.supportsDynamicProducts(productClassId)) {
      dynamicStopContainer.setVisibility(View.GONE);
    }
    if (!productClassConfig.supportsPredefinedProducts(productClassId)) {
      predefinedProductContainer.setVisibility(View.GONE);
    }
    predefinedProductList.setAdapter(predefinedAdapter);
    dynamicProductList.setAdapter(dynamicAdapter);
    // Applied after all views are looked up, because setGeography writes the button titles and
    // hides the dynamic container.
    Checkout order = (Checkout) extras.getSerializable("extraOrder");
    if (order != null) applyOrder(order);
    return view;
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    switch (id) {
      case 2: {
        // The progress view stays visible until onLoadFinished either shows the list or starts a
        // download.
        dynamicStopProgress.setVisibility(View.VISIBLE);
        // Queries the groups for the zone range currently held in orderState.
        return createRouteLoader(orderState.minGroup, orderState.maxGroup);
      }
      case 1: {
        return createRouteLoader(-1, -1);
      }
      default: {
        throw new IllegalArgumentException("No such loader id " + id);
      }
    }
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    switch (loader.getId()) {
      case 1: {
        // The period-ticket auto-pick below posts message 0 instead of clicking directly, so the
        // click runs after this callback returns.
        predefinedAdapter.changeCursor(cursor);
        // Period tickets with no dynamic products and exactly one predefined product are chosen
        // automatically.
        if (productClassId == ProductClass.STR_PERIOD.getId()) {
          if (!productClassConfig.supportsDynamicProducts(productClassId) && predefinedAdapter.getCount() == 1) {
            handler.sendEmptyMessage(0);
          }
        }
        break;
      }
      case 2: {
        // The branch below handles the case where loader 2 returned route groups.
        if (cursor.getCount() > 0) {
          dynamicAdapter.changeCursor(cursor);
          // An optional group id in the arguments asks for that group to be selected
          // automatically.
          Integer preselect = null;
          Bundle extras = getArguments();
          if (extras != null) {
            if (extras.containsKey("extra_product_group")) preselect = extras.getInt("extra_product_group");
          }
          // -1: not found, -2: present in the unfiltered data but hidden from the list
          int position = -1;
          if (preselect != null) {
            int preselectId = preselect;
            // The visible, filtered rows are searched first, and a match gives its list position.
            Cursor groups = dynamicAdapter.getCursor();
            if (groups != null && !groups.isClosed()) {
              int groupIdColumn = groups.getColumnIndexOrThrow("groupId");
              boolean found = false;
              for (boolean more = groups.moveToFirst(); more; more = groups.moveToNext()) {
                if (preselectId == groups.getInt(groupIdColumn)) {
                  position = groups.getPosition();
                  found = true;
                  break;
                }
              }
              // For a group that is not visible, the unwrapped cursor is searched using the same
              // column index. If the group is found there, it exists but is filtered out, which is
              // marked as -2. For example, with preselect 7, visible ids [3, 5] and unfiltered ids
              // [3, 5, 7], the position becomes -2.
              if (!found) {
                Cursor allGroups = ((FilteredCursor) groups).getWrappedCursor();
                for (boolean more = allGroups.moveToFirst(); more; more = allGroups.moveToNext()) {
                  if (preselectId == allGroups.getInt(groupIdColumn)) {
                    position = -2;
                    break;
                  }
                }
              }
            }
          }
          if (position == -2) {
            Bundle args = getArguments();
            // Reads the preselect id again. It falls back to 0, but -2 only occurs when the key is
            // present.
            Integer product = args != null && args.containsKey("extra_product_group") ?
                args.getInt("extra_product_group") :
                null;
            // Looks up the hidden group's name in the unfiltered rows to use as the dialog title,
            // or an empty title if no row matches.
            int groupId = (product != null) ? product : 0;
            String text = null;
            Cursor groups = dynamicAdapter.getCursor();
            if (groups != null && !groups.isClosed()) {
              Cursor allGroups = ((FilteredCursor) groups).getWrappedCursor();
              int groupIdColumn = allGroups.getColumnIndexOrThrow("groupId");
              int groupNameColumn = allGroups.getColumnIndexOrThrow("groupName");
              for (boolean more = allGroups.moveToFirst(); more; more = allGroups.moveToNext()) {
                if (groupId == allGroups.getInt(groupIdColumn)) {
                  text = allGroups.getString(groupNameColumn);
                  break;
                }
              }
            }
            Context context = requireContext();
            String title = text != null ? text : "";
            DialogFactory.createGroupUnavailableDialog(context, title, new ReceiptDismissListener(2, this)).show();
          } else if (position != -1 && !orderRestored) {
            // Clicks the found group, unless a restored order is already driving the selection.
            Message.obtain(handler, 1, position).sendToTarget();
          } else if (dynamicAdapter.getCount() == 1 && !orderRestored) {
            // A single matching group is clicked automatically at row 0, because the message has
            // no obj.
            handler.sendEmptyMessage(1);
          } else if (dynamicAdapter.getCount() > 0) {
            // When no automatic click is made, the list is shown and the progress view is hidden.
            // The automatic-click branches leave both views as they are.
            dynamicProductContainer.setVisibility(View.VISIBLE);
            dynamicStopProgress.setVisibility(View.GONE);
          }
        } else {
          // No rows were found. If both zone groups are known and no download was tried yet, the
          // groups are fetched for this route. Otherwise nothing further happens.
          boolean hasZones = orderState.minGroup != -1 && orderState.maxGroup != -1;
          if (hasZones && !downloadStarted) {
            downloadStarted = true;
            dynamicProductContainer.setVisibility(View.GONE);
            // Loader 2 is dropped here, and onProductDownloadComplete calls initTicketLoader to
            // query it again once the service has stored the groups.
            LoaderManager.getInstance(this).destroyLoader(2);
            Context context = requireContext();
            String pta = this.pta;
            int medium = productMedium;
            int saleType = this.orderState.saleType;
            int minGroup = orderState.minGroup;
            int maxGroup = orderState.maxGroup;
            // The service gets the pta, medium, sale type and zone range that the empty query
            // used.
            context.startService(new Intent(context, ProductDownloadService.class).putExtra("pta", pta)
                .putExtra("medium", medium).putExtra("class", saleType).putExtra("from", minGroup)
                .putExtra("to", maxGroup));
          }
        }
        break;
      }
      default: {
        // Ignore
      }
    }
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    switch (loader.getId()) {
      case 2: {
        dynamicAdapter.changeCursor(null);
        // Forgetting the zone pair makes the next initTicketLoader call restart loader 2 instead
        // of reusing it.
        lastFromZone = -1;
        lastToZone = -1;
        break;
      }
      case 1: {
        predefinedAdapter.changeCursor(null);
        break;
      }
      default: {
        // Ignore
      }
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or empty results leave geography unchanged.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    if (data == null || data.getExtras() == null) {
      return;
    }
    switch (requestCode) {
      // The picker replaces the departure stop and zone and keeps the current arrival ends.
      // readStopZone gives null for an end whose id or label is missing.
      case 1: {
        RouteSelection current = geography;
        applyGeography(new RouteSelection(
          readStopZone(data.getExtras(), "stop_ID", "stopname"),
          (current == null) ? null : current.getArrivalStop(),
          readStopZone(data.getExtras(), "zone_ID", "zonename"),
          (current == null) ? null : current.getArrivalZone()
        ));
        break;
      }
      // Mirrors case 1: this replaces the arrival stop and zone and keeps the departure ends.
      case 2: {
        RouteSelection current = geography;
        applyGeography(new RouteSelection(
          (current == null) ? null : current.getDepartureStop(),
          readStopZone(data.getExtras(), "stop_ID", "stopname"),
          (current == null) ? null : current.getDepartureZone(),
          readStopZone(data.getExtras(), "zone_ID", "zonename")
        ));
        break;
      }
      default: {
      }
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // The order is saved only when orderState.order is set. The geography is saved even when it is
    // null, and onActivityCreated reads both back.
    if (orderState.order != null) outState.putSerializable("extraOrder", orderState.buildOrder());
    outState.putSerializable("state_geography", geography);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Both adapters refresh each time the fragment resumes.
    predefinedAdapter.refresh();
    dynamicAdapter.refresh();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Bus events, including download results and route changes, reach this fragment only between
    // onStart and onStop.
    bus.register(this);
  }

  @Override
  public void onStop() {
    // Disposing the pending route lookup keeps its result from calling setGeography after the
    // fragment has stopped.
    if (geographySubscription != null && !geographySubscription.isDisposed()) geographySubscription.dispose();
    bus.unregister(this);
    super.onStop();
  }

  // Looks up the product group off the main thread and handles the result on the main scheduler
  public static void loadProductGroup(final SelectTicketFragment self, final long id) {
    ProductGroupRepository productGroupRepository = self.productGroupRepository;
    int medium = self.productMedium;
    productGroupRepository.getClass();
    // ProductGroupQuery runs on the io scheduler. Its value is passed through ActionCallback(1,
    // self) and then delivered on mainScheduler.
    Maybe<Object> groupSource = Maybe.fromCallable(new ProductGroupQuery(productGroupRepository, id, medium))
      .subscribeOn(Schedulers.io());
    Maybe<Object> groupResult = groupSource.map(new ActionCallback(1, self))
      .observeOn(self.mainScheduler);
    // There are three outcomes: a value is posted as a StepCompletedEvent, an error is logged, and
    // an empty result runs GroupNotFoundAction.
    MaybeCallbackObserver<Object> subscriber = new MaybeCallbackObserver<>(
      order -> BusProvider.bus.post(new StepCompletedEvent<>(SelectTicketFragment.class, order)),
      error -> LOG.warn("Product group not loaded", error), new GroupNotFoundAction());
    groupResult.subscribe(subscriber);
    // The subscription is added to the fragment's disposables, so it can be disposed together with
    // them.
    self.disposables.add(subscriber);
  }

  @com.squareup.otto.Subscribe
  public void onGeographyEvent(final GeographyEvent event) {
    // Routes the change through the handler so applyGeography runs on the handler's thread.
    handler.post(() -> applyGeography(event.geography));
  }

  /** ProductDownloadService has stored the route's product groups: the ticket list loads them. */
  @com.squareup.otto.Subscribe
  public void onProductDownloadComplete(final ProductDownloadComplete event) {
    // The completion event is ignored if the route was cleared while the download ran.
    if (orderState.minGroup != -1 && orderState.maxGroup != -1) {
      initTicketLoader();
    }
  }

  /** ProductDownloadService could not fetch the route's product groups: says so; its dismissal takes the stop progress down. */
  @com.squareup.otto.Subscribe
  public void onProductDownloadError(final ProductDownloadError event) {
    android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(requireContext())
        .setMessage(R.string.product_download_failed).setPositiveButton(R.string.ok, null).create();
    // Dismissing the dialog runs OrderResultDismissListener with code 1.
    dialog.setOnDismissListener(new OrderResultDismissListener(1, this));
    dialog.show();
  }

  @com.squareup.otto.Subscribe
  public void onOrderCleared(final OrderClearedEvent event) {
    // Clearing the order also clears the chosen route, on the handler's thread.
    handler.post(() -> setGeography(null));
  }

  public void setGeography(final RouteSelection geography) {
    // Touches the buttons and containers, so it may only run after onCreateView.
    this.geography = geography;
    // A null route resets the stop ids and zone range to -1, empties the four text fields,
    // restores the buttons' default titles, hides the list and drops loader 2.
    if (geography == null) {
      orderState.fromStopId = -1;
      orderState.toStopId = -1;
      orderState.minGroup = -1;
      orderState.maxGroup = -1;
      orderState.email = "";
      orderState.phone = "";
      orderState.address = "";
      orderState.country = "";
      setButtonText(fromButton, null, null);
      setButtonText(toButton, null, null);
      dynamicProductContainer.setVisibility(View.GONE);
      LoaderManager.getInstance(this).destroyLoader(2);
    } else {
      // The route's snapshot fills orderState. The from button shows email, falling back to
      // address, and the to button shows phone, falling back to country.
      orderState.applySettings(GeographySnapshot.from(geography));
      setButtonText(fromButton, orderState.email, orderState.address);
      setButtonText(toButton, orderState.phone, orderState.country);
      // Loader 2 starts only when both zone groups are known; for example, a route with only a
      // departure stop does not start it.
      if (orderState.minGroup != -1 && orderState.maxGroup != -1) {
        initTicketLoader();
      }
    }
  }

  public void applyOrder(final Checkout order) {
    // Marks the order as restored, which turns off automatic clicks and makes back presses leave
    // the step.
    orderRestored = true;
    orderState.saleType = order.saleType;
    GeographySnapshot geography = order.settings;
    // An order without a route snapshot clears the route. Otherwise its stored stop and zone ids
    // are resolved again through loadGeography.
    if (geography == null) {
      setGeography(null);
    } else {
      loadGeography(geography.fromStop, geography.fromZone, geography.toStop, geography.toZone);
    }
  }

  public void applyGeography(final RouteSelection geography) {
    // Each end is reduced to its id, with -1 when missing, and resolved again. For example,
    // departure stop 12 with no zones and no arrival becomes loadGeography(12, -1, -1, -1).
    Place departureStop = geography.getDepartureStop();
    int fromStop = departureStop == null ? -1 : departureStop.getId().intValue();
    Place departureZone = geography.getDepartureZone();
    int fromZone = departureZone == null ? -1 : departureZone.getId().intValue();
    Place arrivalStop = geography.getArrivalStop();
    int toStop = arrivalStop == null ? -1 : arrivalStop.getId().intValue();
    Place arrivalZone = geography.getArrivalZone();
    int toZone = arrivalZone == null ? -1 : arrivalZone.getId().intValue();
    loadGeography(fromStop, fromZone, toStop, toZone);
  }

  public static void setButtonText(final GenericRowView button, final String firstLabel, final String secondLabel) {
    // The first non-empty label wins. When both labels are empty, the button's default title is
    // written to its title view, or an empty string if there is no default title.
    if (firstLabel != null && !firstLabel.isEmpty()) {
      button.setTitle(firstLabel);
    } else {
      if (secondLabel != null && !secondLabel.isEmpty()) {
        button.setTitle(secondLabel);
      } else {
        String title = button.defaultTitle;
        if (title == null) title = "";
        button.titleView.setText(title);
      }
    }
  }

  public void loadGeography(final int fromStop, final int fromZone, final int toStop, final int toZone) {
    ContentResolver resolver = requireContext().getContentResolver();
    // Only one lookup runs at a time. The previous one is disposed so that an older result
    // arriving late cannot overwrite a newer route.
    if (geographySubscription != null && !geographySubscription.isDisposed()) geographySubscription.dispose();
    // Results are delivered on the main thread because setGeography updates views.
    Single<RouteSelection> single = GeoDatasetDownloader.queryGeography(resolver, fromStop, fromZone, toStop, toZone)
        .observeOn(AndroidSchedulers.mainThread());
    // Errors are ignored, and the current geography stays as it was.
    DisposableSingleObserver<RouteSelection> subscriber = new DisposableSingleObserver<RouteSelection>() {
      @Override
      public void onError(Throwable error) {
      }

      @Override
      public void onSuccess(RouteSelection result) {
        setGeography(result);
      }
    };
    single.subscribe(subscriber);
    geographySubscription = subscriber;
  }

  public CursorLoader createRouteLoader(final int minZone, final int maxZone) {
    Context context = requireContext();
    BaseApplication app = BaseApplication.instance;
    app.initDependencies();
    Uri uri = ProviderUris.authority.productGroupsUri("no.welvador.android.provider")
        .buildUpon().appendPath("joinedprodclass").build();
    String[] projection = new String[]{
        "PTAProductGroupTable._id AS _id",
        "PTAProductGroupTable.groupId as groupId",
        "PTAProductGroupTable.name as groupName",
        "PTAProductGroupTable.customerContractText as customerContractText",
        "productMedium",
        "PTAProductTable.hasIncludedProducts as productHasIncluded",
        "PTAProductGroupTable.saleCalendar as group_sale_calendar"
    };
    // The pta, the class and both zone ids are bound as arguments, while the medium is written
    // into the text. For example, saleType 3 with zones 1 to 4 binds {pta, "3", "1", "4"}.
    String where =
        "PTAProductGroupTable.pta=? AND " +
            "PTAProductTable.productClass=? AND " +
            "PTAProductGroupTable.fromZoneId=? AND " +
            "PTAProductGroupTable.toZoneId=? AND " +
            "productMedium=" + productMedium;
    String[] whereArgs = new String[]{
        pta,
        Integer.toString(orderState.saleType),
        Integer.toString(minZone),
        Integer.toString(maxZone)
    };
    // Rows are ordered by sequence number, so automatic clicks on row 0 pick the first group in
    // that order.
    String sortOrder = "sequence_number ASC";
    return new CursorLoader(context, uri, projection, where, whereArgs, sortOrder);
  }

  public void initTicketLoader() {
    int minZone = orderState.minGroup;
    int maxZone = orderState.maxGroup;
    // For the same zone pair as last time, initLoader reuses loader 2 and its data. A new pair
    // restarts the query and is remembered. For example, last (1, 4) and now (1, 5) restarts the
    // loader and stores (1, 5).
    if (lastFromZone == minZone && lastToZone == maxZone) {
      LoaderManager.getInstance(this).initLoader(2, null, this);
    } else {
      LoaderManager.getInstance(this).restartLoader(2, null, this);
      lastFromZone = minZone;
      lastToZone = maxZone;
    }
  }

  public static Place readStopZone(final Bundle extras, final String idKey, final String labelKey) {
    // An end counts only when both its id and its label are present; otherwise it is null, which
    // leaves that end of the route empty.
    if (extras.containsKey(idKey) && extras.containsKey(labelKey)) {
      return new Place(extras.getInt(idKey), extras.getString(labelKey));
    } else {
      return null;
    }
  }

  public final class PredefinedProductClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Choosing a predefined product first clears any route, then loads the group for the row id.
      setGeography(null);
      loadProductGroup(SelectTicketFragment.this, id);
    }
  }

  public final class ProductGroupClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // A route group is loaded by its row id, and the chosen route stays as it is.
      loadProductGroup(SelectTicketFragment.this, id);
    }
  }
}
