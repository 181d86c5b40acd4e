/*
 * Shows a list view fed by a cursor loader. onCreateView creates the adapter before it starts
 * loader 0, so onLoadFinished has an adapter to swap the query's cursor into. onLoaderReset swaps
 * in null to let go of it. Row taps and the clear-history menu item go to the shared callback
 * classes with their kind numbers.
 */
package tickets;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.otto.Bus;

import adapters.TicketCursorAdapter;
import app.callbacks.MultiDialogClickListener;
import app.callbacks.MultiTaskConsumer;
import bus.BusProvider;
import model.CheckoutTable;
import no.welvador.android.R;

/**
 * The order history, on the Buy tab under what can be bought: the stored orders
 * (CheckoutTable), newest first, each with its product group and products (TicketCursorAdapter). A
 * tapped order goes to the Buy tab's order editor to be bought again (MultiTaskConsumer kind 2); the
 * menu's clear history asks first (MultiDialogClickListener kind 3).
 */
public class TicketListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public final Bus eventRelay = BusProvider.bus;
    public TicketCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(R.id.order_history_list);
        adapter = new TicketCursorAdapter(inflater.getContext());
        list.setAdapter(adapter);
        // The checkout is looked up by position at tap time, so it matches the row shown under the
        // adapter's current cursor.
        list.setOnItemClickListener((parent, view, position, id) ->
                new MultiTaskConsumer(2, new DetailsCallback(), adapter.getCheckout(position)).accept(view));
        setHasOptionsMenu(true);
        // Loader id 0 has no arguments. initLoader reuses an existing loader with that id, so its
        // cursor is delivered again instead of being queried anew.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items return false so that other menu handlers still get them.
        if (item.getItemId() != R.id.action_clear_order_history) {
            return false;
        }
        // Cancel only dismisses the dialog; only OK reaches MultiDialogClickListener kind 3.
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.dialog_clear_order_history)
                .setPositiveButton(R.string.ok, new MultiDialogClickListener(3, this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection, arguments and sort order are null, so any filtering, grouping or ordering
        // comes from the provider behind the list URI. group_concat joins an order's product lines
        // into one column, such as 2 Adult, 1 Child.
        return new CursorLoader(requireContext(), CheckoutTable.listUri("no.welvador.android.provider"), new String[]{
                "CheckoutTable.*", "group_concat(OrderProductTable.count || ' ' || OrderProductTable.name, ', ') AS products"},
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /** Hands an order's details on to the list's event relay. */
    public final class DetailsCallback {
        public final TicketListFragment outer = TicketListFragment.this;
    }
}
