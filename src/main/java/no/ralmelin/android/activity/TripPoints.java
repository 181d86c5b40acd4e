package no.ralmelin.android.activity;

import ticketing.TripPointType;

/**
 * The trip points that the PTA's dynamic products are sold between. The stand-in PTA
 * (and the stop picker's default) sells from stop to stop; zones are not picked.
 */
public final class TripPoints {
    private TripPoints() {
    }

    public static boolean isEnabled(TripPointType type) {
        // Only departure and arrival stops are picked; every other type returns false.
        return type == TripPointType.DEPARTURE_STOP || type == TripPointType.ARRIVAL_STOP;
    }
}
