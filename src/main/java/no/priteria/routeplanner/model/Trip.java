package no.priteria.routeplanner.model;

import java.io.Serializable;
import java.util.List;

import model.Leg;

/**
 * One trip found by the planner (the journey of the results list): its legs, its fares,
 * the booking it needs (null when none) and its route with the stops passed, for the map.
 */
public class Trip implements Serializable {
    /**
     * A Trip travels as an intent extra, so each field's type must be Serializable as well.
     */
    public List<Leg> legs;
    public TripFare tripFare;
    public Booking booking;
    public RouteDetailResult route;

    public List<Leg> getLegs() {
        return legs;
    }

    public TripFare getTripFare() {
        return tripFare;
    }

    public Booking getBooking() {
        return booking;
    }

    public RouteDetailResult getRoute() {
        return route;
    }
}
