package cards;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.welvador.android.R;

/** One purse of a travel card in a row: its name, then its balance. */
public final class PurseView extends LinearLayout {

    public PurseView(Context context, CharSequence name, CharSequence balance) {
        super(context);
        // Attaches the layout to this view itself, so findViewById below finds the name and
        // balance fields.
        inflate(context, R.layout.view_purse, this);
        ((TextView) findViewById(R.id.vp_name)).setText(name);
        ((TextView) findViewById(R.id.vp_balance)).setText(balance);
    }
}
