package failure;

import com.google.android.gms.tasks.OnFailureListener;

import no.ralmelin.android.activity.BusStopActivity;

/** A failed location lookup (kind 13: the stop picker) loads the list without a location. */
public final class LocationFailureListener implements OnFailureListener {
    public final int kind;
    public final BusStopActivity activity;

    public LocationFailureListener(int kind, BusStopActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        // kind is not read: every failure loads the stops without a location.
        BusStopActivity.LOG.warn("No location", e);
        activity.loadStops(null);
    }
}
