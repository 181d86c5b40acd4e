/*
 * Grid adapter that shows each name as a circle and keeps a set of selected names. The names are
 * sorted once in the constructor, and the set starts as a copy of the given selection. A circle is
 * enabled exactly when its name is selected. Tapping a circle toggles its name in the set and
 * redraws the grid, so the enabled states follow the set.
 */
package app.stopmonitoring;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;

import app.main2.SimpleListAdapter;
import no.ralmelin.android.gui.view.CircleView;
import no.welvador.android.R;

public final class StopSelectionAdapter extends SimpleListAdapter<CircleView> implements AdapterView.OnItemClickListener {

    public final ArrayList<String> sortedNames;
    /**
     * This set may also hold names absent from sortedNames; a tap never touches those.
     */
    public final HashSet selectedNames;

    public StopSelectionAdapter(HashSet names, HashSet selected) {
        this.selectedNames = new HashSet();
        this.sortedNames = new ArrayList<>(names);
        // Sorting fixes the order, so a position maps to the same name on every bind and click.
        Collections.sort(this.sortedNames);
        this.selectedNames.addAll(selected);
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the name, not the position.
        return sortedNames.get(position).hashCode();
    }

    @Override
    public int getCount() {
        return sortedNames.size();
    }

    @Override
    public Object getItem(int position) {
        return sortedNames.get(position);
    }

    @Override
    public final View createView(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        CircleView circleView = new CircleView(context, null);
        circleView.setDiameter(context.getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge));
        int primaryColor = ContextCompat.getColor(context, R.color.text_primary);
        int invertedColor = ContextCompat.getColor(context, R.color.text_primary_inverted);
        circleView.textColor = primaryColor;
        circleView.invertedTextColor = invertedColor;
        // refresh the enabled state after changing the colours
        if (circleView.isEnabled()) {
            circleView.setEnabled(true);
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension, already in pixels, is used as it
        // is.
        circleView.setTextSize(0, context.getResources().getDimension(R.dimen.fara_text_size_large_material));
        return circleView;
    }

    @Override
    public final View bindView(View view, int position) {
        CircleView circleView = (CircleView) view;
        String name = sortedNames.get(position);
        circleView.setText(name);
        TooltipCompat.setTooltipText(circleView, name);
        // Enabled marks a selected name, and disabled marks an unselected one.
        circleView.setEnabled(selectedNames.contains(name));
        return circleView;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String name = sortedNames.get(position);
        // Toggle example: with {"1"} selected, tapping "1" leaves {}, and then tapping "2" gives
        // {"2"}. notifyDataSetChanged rebinds every view so the enabled states match the set.
        if (selectedNames.contains(name)) {
            selectedNames.remove(name);
        } else {
            selectedNames.add(name);
        }
        notifyDataSetChanged();
    }
}
