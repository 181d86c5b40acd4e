package no.priteria.routeplanner.common.fragment;

/** A screen that is logged to analytics under a name. */
public interface TrackedFragment {
    /**
     * The name under which this screen is logged.
     */
    String getScreenName();
}
