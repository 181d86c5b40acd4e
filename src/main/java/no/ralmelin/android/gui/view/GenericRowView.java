package no.ralmelin.android.gui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.welvador.android.R;

/**
 * Own piece: a list row with a title. Its style is its place in the list (0 first, 1 middle,
 * 2 last, 3 the only row): the first and only rows get a top margin inside the row, the last and
 * only rows a bottom one.
 */
public final class GenericRowView extends FrameLayout {

    public final TextView titleView;

    public GenericRowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_generic_row, this, true);
        titleView = findViewById(R.id.vgr_title);
    }

    public void setRowStyle(int style) {
        int edge = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
        setPadding(0, style == 0 || style == 3 ? edge : 0, 0, style == 2 || style == 3 ? edge : 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
