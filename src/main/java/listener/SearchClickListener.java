package listener;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import no.ralmelin.android.activity.BusStopActivity;

/** A tap on the stop picker's search field (kind 3) makes it take text and opens the keyboard. */
public final class SearchClickListener implements View.OnClickListener {
    public final int kind;
    public final BusStopActivity activity;

    public SearchClickListener(int kind, BusStopActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Plain text input type, so that typing lands in the field.
        activity.stopInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // showSoftInput opens the keyboard only for the focused view, so focus is requested first.
        activity.stopInput.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.stopInput, 0);
    }
}
