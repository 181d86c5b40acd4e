package no.priteria.routeplanner.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import no.priteria.routeplanner.common.activity.TripMapActivity;
import no.priteria.routeplanner.model.Station;
import no.priteria.routeplanner.model.Trip;
import no.ralmelin.android.activity.BusStopActivity;

/** The intents that open the module's screens. */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** The map of a trip's route (extra "Trip"). */
    public static Intent getTripMapIntent(Activity activity, Trip trip) {
        // The whole Trip, with its legs and route, goes in the extra, so everything it holds must
        // be Serializable.
        return new Intent(activity, TripMapActivity.class).putExtra("Trip", trip);
    }

    /** The app's stop screen (the stop picker; the module's own stop screen is not in this build). */
    public static Intent getBusStopIntent(Context context, Station station) {
        return new Intent(context, BusStopActivity.class);
    }
}
