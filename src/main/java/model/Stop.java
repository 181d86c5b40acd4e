package model;

import java.util.List;

/** A stop of the PTA (GET ptas/{pta}/stops). */
public final class Stop {

    public int stopId;
    public String name;
    public int zoneId;
    /**
     * Null when not set; there is no default list.
     */
    public List<Integer> transportMeans;
    public double latitude;
    public double longitude;
}
