/*
 * Holds one immutable map position, with longitude before latitude, the constructor included.
 */
package geo;

/** A position on the map. */
public final class GeoPoint {
    public final double longitude;
    public final double latitude;

    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
