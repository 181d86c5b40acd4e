package listeners;

import android.view.View;

/** The base of the app's click listeners; a click is handed on to onViewClick. */
public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
