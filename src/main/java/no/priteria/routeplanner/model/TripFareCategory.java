package no.priteria.routeplanner.model;

import java.io.Serializable;
import java.util.List;

/** A fare category (e.g. single ticket) with its products. */
public class TripFareCategory implements Serializable {
    public String category;
    public List<TripFareProduct> products;

    public String getCategory() {
        return category;
    }

    /**
     * Returns the list itself; changing it changes the category.
     */
    public List<TripFareProduct> getProducts() {
        return products;
    }
}
