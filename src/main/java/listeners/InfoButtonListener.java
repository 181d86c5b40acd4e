package listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import no.welvador.android.R;

/** The info button of a ticket row: shows the product's extra information text. */
public final class InfoButtonListener implements View.OnClickListener {
    public final Context context;
    public final String text;

    public InfoButtonListener(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // A new dialog for each tap; OK with a null listener just dismisses it. The context must
        // be an activity's.
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton(R.string.ok, null).show();
    }
}
