/*
 * Backs a multi-choice list of transport types. It copies the search options' chosen types,
 * toggles them as rows are tapped, and redraws each row's check mark from that set whenever the
 * row is shown. Position 0 is the "all" row.
 */
package no.priteria.routeplanner.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.priteria.routeplanner.model.SearchOptions;

/**
 * The transport types to choose from, the "all" row first; a row is checked while its
 * type is chosen, the "all" row while none is.
 */
public class TransportTypesSelectorAdapter extends ArrayAdapter<String> {
    private final List<String> selected;
    private final int textViewId;

    public TransportTypesSelectorAdapter(Context context, int layout, int textViewId, List<String> names, SearchOptions options) {
        super(context, layout, textViewId, names);
        this.textViewId = textViewId;
        // Copied, so toggling leaves the options' own list untouched until getSelectedTypes is
        // read.
        this.selected = new ArrayList<>(options.getTransportTypes());
    }

    public void clearAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void toggle(String transportType) {
        // remove returns false when the type is absent, so one call flips it in or out.
        if (!selected.remove(transportType)) {
            selected.add(transportType);
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedTypes() {
        return new ArrayList<>(selected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(textViewId);
        // Choosing any type, e.g. "Bus", unchecks the "all" row; clearAll checks it again.
        boolean checked = position == 0 ? selected.isEmpty() : selected.contains(getItem(position));
        ((CheckedTextView) text).setChecked(checked);
        return view;
    }
}
