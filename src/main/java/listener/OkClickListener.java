package listener;

import android.view.View;

import no.ralmelin.android.activity.BusStopActivity;

/** The stop picker's OK button (kind 5): picks the first row of the list, if any. */
public final class OkClickListener implements View.OnClickListener {
    public final int kind;
    public final BusStopActivity activity;

    public OkClickListener(int kind, BusStopActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With an empty list the tap does nothing, rather than selecting a row that doesn't exist.
        if (activity.adapter.getCount() > 0) {
            activity.selectItem(0);
        }
    }
}
