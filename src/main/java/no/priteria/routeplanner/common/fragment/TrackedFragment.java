package no.priteria.routeplanner.common.fragment;

/** Own piece: a screen that is logged to analytics under a name. */
public interface TrackedFragment {
    String getScreenName();
}
