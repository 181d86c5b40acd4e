package no.priteria.routeplanner.model;

import java.util.ArrayList;
import java.util.List;

/** The planner's defaults from the journey server: the names of its transport types. */
public class DefaultValues {
    public List<String> trafficTypeNames;

    /** A copy, which the caller may change. */
    public List<String> getTrafficTypeNames() {
        // Null gives an empty list. Either way, the caller's changes never reach trafficTypeNames.
        return trafficTypeNames == null ? new ArrayList<>() : new ArrayList<>(trafficTypeNames);
    }
}
