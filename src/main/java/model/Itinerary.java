package model;

import java.util.List;

import no.priteria.routeplanner.model.Trip;

/** The journey server's answer to a trip search, the trips found in order. */
public final class Itinerary {
    public List<Trip> journeys;

    public List<Trip> getJourneys() {
        return journeys;
    }
}
