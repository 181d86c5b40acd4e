/*
 * Builds a row in code, icon first and then label, and its setters pass straight through to those
 * two child views.
 */
package app.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list row of an icon and a label. */
public final class IconLabelView extends LinearLayout {

    public final ImageView icon;
    public final TextView label;

    public IconLabelView(Context context) {
        super(context);
        icon = new ImageView(context);
        label = new TextView(context);
        // The order in which the views are added puts the icon before the label.
        addView(icon);
        addView(label);
    }

    public void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setLabelText(CharSequence text) {
        label.setText(text);
    }
}
