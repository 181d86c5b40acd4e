package model;

import java.io.Serializable;

/** The stops and zones a checkout's ticket is bought from and to; each may be null. */
public final class RouteSelection implements Serializable {

    /**
     * Place must be Serializable too, or serializing a selection throws NotSerializableException.
     */
    private final Place departureStop;
    private final Place arrivalStop;
    private final Place departureZone;
    private final Place arrivalZone;

    public RouteSelection(Place departureStop, Place arrivalStop, Place departureZone, Place arrivalZone) {
        this.departureStop = departureStop;
        this.arrivalStop = arrivalStop;
        this.departureZone = departureZone;
        this.arrivalZone = arrivalZone;
    }

    public Place getDepartureStop() {
        return departureStop;
    }

    public Place getArrivalStop() {
        return arrivalStop;
    }

    public Place getDepartureZone() {
        return departureZone;
    }

    public Place getArrivalZone() {
        return arrivalZone;
    }

    /** A stop or a zone, by its sales-server id, with its name where known (null otherwise). */
    public static final class Place implements Serializable {

        /**
         * Boxed, so a place may have a null id.
         */
        private final Integer id;
        private final String name;

        /**
         * Leaves the name null, for a place known only by its id.
         */
        public Place(Integer id) {
            this(id, null);
        }

        public Place(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
