package no.priteria.routeplanner.common.util;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.priteria.routeplanner.common.fragment.TrackedFragment;

/**
 * A stand-in for the analytics service (not in this build): a screen view is written to
 * the log. Called only while the host's enableFirebaseAnalytics() is on.
 */
public final class AnalyticsUtil {
    private static final Logger LOG = LoggerFactory.getLogger(AnalyticsUtil.class);

    private AnalyticsUtil() {
    }

    /**
     * One info line per screen view, e.g. "Screen Departures in TripMapActivity".
     */
    public static void logScreen(Activity activity, TrackedFragment screen) {
        LOG.info("Screen {} in {}", screen.getScreenName(), activity.getClass().getSimpleName());
    }
}
