package model;

/** A fare zone of the PTA (GET ptas/{pta}/zones). */
public final class Zone {

    /**
     * Public and mutable, with no constructor: 0 and null until set.
     */
    public int zoneId;
    public String name;
}
