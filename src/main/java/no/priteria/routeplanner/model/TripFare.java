package no.priteria.routeplanner.model;

import java.io.Serializable;
import java.util.List;

/** A trip's fares by category, and the notes that apply to all of them. */
public class TripFare implements Serializable {
    public List<TripFareCategory> tripFareCategories;
    public List<String> fareNotes;

    /**
     * Returns the list itself, not a copy.
     */
    public List<TripFareCategory> getTripFareCategories() {
        return tripFareCategories;
    }

    public List<String> getFareNotes() {
        return fareNotes;
    }
}
