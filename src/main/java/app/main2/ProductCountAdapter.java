/*
 * Lists integer counts as GenericRowView rows titled with the count and a unit label. Each row is
 * styled by its place in the list. getRowType gives that style and also serves as the view type,
 * so a recycled view already carries the right style.
 */
package app.main2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import duration.DurationUnit;
import app.tasks.MultiTask;

import java.util.ArrayList;

import no.ralmelin.android.gui.view.GenericRowView;
import no.welvador.android.R;

public final class ProductCountAdapter extends ArrayAdapter<Integer> {

    public final DurationUnit formatter;
    public final MultiTask styleHelper;

    public ProductCountAdapter(Context context, ArrayList<Integer> counts, DurationUnit formatter) {
        super(context, R.layout.view_generic_row, counts);

        this.formatter = formatter;
        this.styleHelper = new MultiTask(formatter);
    }

    public int getRowType(int position) {
        // A sole row is type 3, the first row 0, the last row 2 and all others 1. Example: with
        // three items, positions 0, 1 and 2 give types 0, 1 and 2.
        if (position == 0 && getCount() == 1) {
            return 3;
        }

        if (position == 0) return 0;

        if (position == getCount() - 1) return 2;

        return 1;
    }

    @Override
    public int getItemViewType(final int position) {
        return getRowType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public String formatTitle(int count) {
        // The plural label is used only when count is above 1, so 0 and 1 both take the singular.
        // Example: 2 gives "2 " followed by the plural label.
        return count + " " + DurationUnit.getLabel(formatter, count > 1, getContext());
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    public View getRowView(int position, View convertView, @NonNull ViewGroup parent) {
        GenericRowView view;

        // The style is set only on new views. A recycled view comes from the same view type, so it
        // already has the right style.
        if (convertView != null) {
            view = (GenericRowView) convertView;
        } else {
            view = new GenericRowView(getContext());
            view.setRowStyle(getRowType(position));
        }

        final int count = getItem(position);

        view.setTitle(formatTitle(count));

        return view;
    }
}
