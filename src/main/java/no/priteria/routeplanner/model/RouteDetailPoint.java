package no.priteria.routeplanner.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/** A stop that a route passes, with its time and position. */
public class RouteDetailPoint implements Serializable {
    public Date date;
    public String stationName;
    public double latitude;
    public double longitude;

    public Date getDate() {
        return date;
    }

    public String getStationName() {
        return stationName;
    }

    public LatLng getCoordinates() {
        // A new LatLng on each call. The position (0, 0) means unknown, as
        // getPointsWithValidCoordinates treats it.
        return new LatLng(latitude, longitude);
    }
}
