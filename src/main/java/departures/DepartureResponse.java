package departures;

import java.util.List;

import stops.Stop;

/** The departures server's answer for one stop: its coming departures, the soonest first. */
public final class DepartureResponse {
    public List<Stop> items;

    /**
     * Returns the field itself, which is null until something sets it.
     */
    public List<Stop> getItems() {
        return items;
    }
}
