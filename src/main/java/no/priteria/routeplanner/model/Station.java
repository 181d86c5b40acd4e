package no.priteria.routeplanner.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A stop on the map. The app's stop table has no transport types or lines per stop, so
 * both lists are empty and the stop gets the map's default marker.
 */
public class Station {
    private final int stopId;
    private final String name;
    private final double latitude;
    private final double longitude;

    public Station(int stopId, String name, double latitude, double longitude) {
        this.stopId = stopId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinates() {
        return new LatLng(latitude, longitude);
    }

    public List<Integer> getTransportIcons() {
        // A new empty list on each call, so a caller's changes to it have no effect.
        return new ArrayList<>();
    }

    public List<String> getLines() {
        return new ArrayList<>();
    }

    /** The same stop, by its id. */
    public boolean same(Station other) {
        // Identity is stopId alone. Two stops with the same id are the same even if name or
        // position differ.
        return other != null && other.stopId == stopId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Station && same((Station) other);
    }

    @Override
    public int hashCode() {
        // Hashes stopId alone, to agree with equals.
        return Objects.hash(stopId);
    }
}
