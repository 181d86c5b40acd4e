/*
 * Lists the product classes that can be bought with one payment method on one product medium, and
 * reports the one the user taps. onCreate reads the payment method from the arguments, falling
 * back to the settings default, reads the medium, and starts loader 0. onCreateLoader builds the
 * query for loader 0, and the other two loader callbacks swap the adapter's cursor. A tap posts
 * the row's productClass value on the bus as a StepCompletedEvent. Back presses always go to
 * goBack.
 */
package app.ordersummary;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Arrays;

import app.main2.ProductClassAdapter;
import bus.BusProvider;
import events.StepCompletedEvent;
import model.PaymentMethod;
import model.ProviderUris;
import no.welvador.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SelectProductClassFragment extends BaseFragment<Integer> implements LoaderManager.LoaderCallbacks<Cursor>, BackPressHandler {
  public static final Logger LOG = LoggerFactory.getLogger(SelectProductClassFragment.class);
  public ProductClassAdapter adapter;
  public PaymentMethod paymentMethod;
  public int productMedium;

  @Override
  public boolean onBackPressed() {
    // Always reports the press as handled, so the host does no back handling of its own.
    goBack();
    return true;
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    // Only loader id 0 is defined here; any other id gets null.
    if (id != 0) return null;
    Uri uri = ProviderUris.authority.productsUri("no.welvador.android.provider")
        .buildUpon().appendPath("distinct").build();
    String[] projection = new String[]{
        "productClass as _id",
        "productClass",
        "PTAPaymentMethodsTable.id as methodId",
        "PTAProductMediumTable.mediumId as mediumId",
        "PTAProductTable.hasIncludedProducts as productHasIncluded"
    };
    // Arrays.toString turns the ids [2, 5] into "[2, 5]", and the next line strips the brackets to
    // "2, 5" for the IN clause; an empty id list gives "IN ()".
    String idArray = Arrays.toString(productClassConfig.getProductClassIds().toArray());
    String idList = idArray.substring(1, idArray.length() - 1);
    // paymentMethod and productMedium are already set when this runs, because onCreate assigns
    // both before it starts loader 0.
    String where = "productClass IN (" + idList + ") AND methodId=" + paymentMethod.code +
        " AND mediumId=" + productMedium;
    return new CursorLoader(getActivity(), uri, projection, where, null, null);
  }

  @Override
  public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor cursor) {
    // Cursors from any other loader id are not shown in the list.
    if (loader.getId() == 0) {
      adapter.changeCursor(cursor);
    }
  }

  @Override
  public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
    if (loader.getId() == 0) {
      // Detaches the cursor the loader is giving up, so the adapter stops reading it.
      adapter.changeCursor(null);
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new ProductClassAdapter(getActivity());
    paymentMethod = (PaymentMethod) getArguments().getSerializable("extraPaymentMethod");
    if (paymentMethod == null) {
      paymentMethod = settings.getDefaultPaymentMethod();
    }
    // If the argument is absent, getInt gives 0.
    productMedium = getArguments().getInt("extraProductMedium");
    // Start the loader only if none is registered for this id yet
    // Querying the loader manager while it is creating a loader is rejected (getLoader throws)
    // instead of reading a half-built registry.
    // An existing loader for id 0 is reused, so a recreated fragment does not start a
    // second query.
    if (getLoaderManager().getLoader(0) == null) getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_select_product_class, container, false);
    ListView list = (ListView) view.findViewById(R.id.fspc_list);
    list.setOnItemClickListener(new ProductClassItemClickListener());
    list.setAdapter(adapter);
    return view;
  }

  public final class ProductClassItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      ProductClassAdapter listAdapter = (ProductClassAdapter) parent.getAdapter();
      // The adapter caches the column index, and -1 means it has not been looked up yet. The first
      // click resolves it and later clicks reuse it.
      if (listAdapter.productClassColumn == -1) {
        listAdapter.productClassColumn = listAdapter.getCursor().getColumnIndex("productClass");
      }
      int column = listAdapter.productClassColumn;
      Cursor cursor = listAdapter.getCursor();
      // A position the cursor cannot reach fails loudly here, so no other row's class is posted.
      if (!cursor.moveToPosition(position)) throw new IndexOutOfBoundsException("Position not reachable");
      Integer productClass = cursor.getInt(column);
      // Posts the product class value read from the row, not the list row id.
      BusProvider.bus.post(new StepCompletedEvent<>(SelectProductClassFragment.class, productClass));
    }
  }
}
