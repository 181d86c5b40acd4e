package no.priteria.routeplanner.model;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.priteria.routeplanner.common.R;

/**
 * A trip's route for the map: the stops it passes, its first line's name and departure,
 * and the id of its path on the journey server (null when it has none).
 */
public class RouteDetailResult implements Serializable {
    public String routename;
    public String geometryId;
    public Date departure;
    public List<RouteDetailPoint> points;

    public String getRoutename() {
        return routename;
    }

    public String getGeometryId() {
        return geometryId;
    }

    public Date getDeparture() {
        return departure;
    }

    /** The icon drawn in the info bubble at the first stop, white on the bubble's colour. */
    public int getInverseTransportIcon() {
        // The same bus icon whatever the route's transport.
        return R.drawable.ic_directions_bus_white_18dp;
    }

    /** The stops whose position is known (not 0, 0). */
    public List<RouteDetailPoint> getPointsWithValidCoordinates() {
        List<RouteDetailPoint> valid = new ArrayList<>();
        // points must be set before this is called.
        for (RouteDetailPoint point : points) {
            // A stop is dropped only when both values are exactly 0, so a stop on the equator or
            // the prime meridian stays.
            if (point.latitude != 0 || point.longitude != 0) {
                valid.add(point);
            }
        }
        return valid;
    }

    /** The smallest rectangle around those stops; null when there is none. */
    public LatLngBounds getBoundingRectangle() {
        List<RouteDetailPoint> valid = getPointsWithValidCoordinates();
        // LatLngBounds.Builder.build throws when no point was included, hence the early null.
        if (valid.isEmpty()) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (RouteDetailPoint point : valid) {
            builder.include(point.getCoordinates());
        }
        return builder.build();
    }
}
