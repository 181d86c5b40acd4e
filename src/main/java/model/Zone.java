package model;

/** Own piece: a fare zone of the PTA (GET ptas/{pta}/zones). */
public final class Zone {

    public int zoneId;
    public String name;
}
