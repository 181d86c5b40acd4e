package no.ralmelin.android.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.welvador.android.R;

/**
 * A list row with a title. Its style is its place in the list (0 first, 1 middle,
 * 2 last, 3 the only row): the first and only rows get a top margin inside the row, the last and
 * only rows a bottom one. In a layout, its android:text is its default title.
 */
public final class GenericRowView extends FrameLayout {

    public final TextView titleView;
    public String defaultTitle;

    /**
     * A row made in code has no default title (null).
     */
    public GenericRowView(Context context) {
        super(context);
        // Attached to this FrameLayout, so the layout's title view becomes a child found just
        // after.
        LayoutInflater.from(context).inflate(R.layout.view_generic_row, this, true);
        titleView = findViewById(R.id.vgr_title);
    }

    public GenericRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_generic_row, this, true);
        titleView = findViewById(R.id.vgr_title);
        // Only android:text is read; defaultTitle is null when the layout does not set it.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        defaultTitle = attributes.getString(0);
        attributes.recycle();
        titleView.setText(defaultTitle);
    }

    public void setRowStyle(int style) {
        int edge = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
        // Left and right padding are always set to 0. Style 3 gets padding_medium at top and
        // bottom, style 1 none, and any value other than 0 to 3 none.
        setPadding(0, style == 0 || style == 3 ? edge : 0, 0, style == 2 || style == 3 ? edge : 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
