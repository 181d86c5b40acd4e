/*
 * Lists the durations through a ProductCountAdapter and posts the one picked, with its formatted
 * title, on the bus. setArguments must be called before show.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.main2.ProductCountAdapter;
import bus.BusProvider;
import duration.DurationUnit;
import events.DurationSelectedEvent;

/**
 * The period durations to pick from (arguments extra_duration_unit and
 * extra_duration_list); a pick is posted as a DurationSelectedEvent.
 */
public final class ProductCountDialog {

    public Bundle arguments;
    public ProductCountAdapter adapter;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void show(Context context) {
        // The list's order is the order of the dialog's items.
        ArrayList<Integer> durations = arguments.getIntegerArrayList("extra_duration_list");
        adapter = new ProductCountAdapter(context, durations,
                (DurationUnit) arguments.getSerializable("extra_duration_unit"));
        // The clicked index is looked up in the adapter, so the event carries the value shown on
        // that row.
        new AlertDialog.Builder(context)
                .setAdapter(adapter, (dialog, which) -> BusProvider.bus.post(
                        new DurationSelectedEvent(adapter.getItem(which), adapter.formatTitle(adapter.getItem(which)))))
                .show();
    }
}
