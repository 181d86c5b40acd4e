/*
 * Supplies a two-row list of activation choices to a TextView-based list. Each row's item is a
 * boolean, and bindView turns it into the manual or automatic summary text.
 */
package app.main2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.welvador.android.R;

public final class ActivationAdapter extends SimpleListAdapter<TextView> {
    @Override
    public TextView createView(final ViewGroup parent) {
        return (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_activation_listitem, parent, false);
    }

    @Override
    public View bindView(final View view, final int position) {
        final TextView label = (TextView) view;
        // The item is unboxed from a Boolean, so getItem must keep returning one.
        label.setText(((boolean) getItem(position)) ? R.string.summary_manual_activation_manual  : R.string.summary_manual_activation_auto);
        return label;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        // Position 0 yields true, which shows the manual summary. Every other position yields
        // false, which shows the automatic one.
        return position == 0;
    }
}
