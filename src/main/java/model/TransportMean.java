package model;

/** A transport mean of the PTA (GET ptas/{pta}/transportMeans). */
public final class TransportMean {

    /**
     * Public and mutable, with no constructor: 0 and null until set.
     */
    public int transportMeanId;
    public String name;
}
