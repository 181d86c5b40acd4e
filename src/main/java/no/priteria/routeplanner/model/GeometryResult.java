package no.priteria.routeplanner.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Route paths from the journey server, each a list of [latitude, longitude] by id. */
public class GeometryResult {
    public Map<String, List<double[]>> geometries;

    /** The path with this id, or null when the server has none. */
    public List<LatLng> getPointList(String geometryId) {
        // Null geometries and an unknown id both give null.
        List<double[]> path = geometries == null ? null : geometries.get(geometryId);
        if (path == null) {
            return null;
        }
        List<LatLng> points = new ArrayList<>();
        for (double[] point : path) {
            // Index 0 is latitude and 1 is longitude; a point with fewer than two values throws.
            points.add(new LatLng(point[0], point[1]));
        }
        return points;
    }
}
