package no.priteria.routeplanner.model;

import java.io.Serializable;

/** A fare product, named by its code (e.g. VOKSEN), with its fare and description. */
public class TripFareProduct implements Serializable {
    public String productName;
    /**
     * Kept as the text received, not as a number.
     */
    public String fare;
    public String description;

    public String getProductName() {
        return productName;
    }

    public String getFare() {
        return fare;
    }

    public String getDescription() {
        return description;
    }
}
