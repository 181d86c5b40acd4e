package za;

import java.io.Serializable;

import model.RouteSelection;
import model.RouteSelection.Place;

/**
 * The two places of a route as DynamicDescriptionView describes them: each one's name and
 * detail (e.g. its zone); any of them may be null. It also carries the places' ids (the stops and
 * zones of the route, -1 for none), as an order keeps them.
 */
public final class GeographySnapshot implements Serializable {

    public String name;
    public String detail;
    public String otherName;
    public String otherDetail;
    /**
     * The no-argument constructor leaves every id at -1 and every name null.
     */
    public int fromStop = -1;
    public int toStop = -1;
    public int fromZone = -1;
    public int toZone = -1;

    public GeographySnapshot() {
    }

    /** The zone pair a product group lookup is for; -1 stands for no zone. */
    public GeographySnapshot(int fromZone, int toZone) {
        this.fromZone = fromZone;
        this.toZone = toZone;
    }

    /** Stop ids, stop names, zone ids and zone names of the route's two ends. */
    public GeographySnapshot(int fromStop, int toStop, String name, String otherName, int fromZone, int toZone,
            String detail, String otherDetail) {
        this(fromZone, toZone);
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.name = name;
        this.otherName = otherName;
        this.detail = detail;
        this.otherDetail = otherDetail;
    }

    /** The stops and zones of a route selection. */
    public static GeographySnapshot from(RouteSelection route) {
        Place fromStop = route.getDepartureStop();
        Place toStop = route.getArrivalStop();
        Place fromZone = route.getDepartureZone();
        Place toZone = route.getArrivalZone();
        // Example: departure stop 12 "Sentrum", with no zones, gives fromStop 12, name "Sentrum",
        // fromZone -1 and detail null. The zone names go into detail and otherDetail.
        return new GeographySnapshot(fromStop == null ? -1 : fromStop.getId(), toStop == null ? -1 : toStop.getId(),
                fromStop == null ? null : fromStop.getName(), toStop == null ? null : toStop.getName(),
                fromZone == null ? -1 : fromZone.getId(), toZone == null ? -1 : toZone.getId(),
                fromZone == null ? null : fromZone.getName(), toZone == null ? null : toZone.getName());
    }
}
