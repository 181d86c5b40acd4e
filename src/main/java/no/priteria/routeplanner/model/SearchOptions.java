package no.priteria.routeplanner.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A trip search's options: the transport types to use (none chosen: all). */
public class SearchOptions implements Serializable {
    private List<String> transportTypes = new ArrayList<>();

    public List<String> getTransportTypes() {
        return transportTypes;
    }

    public void setTransportTypes(List<String> transportTypes) {
        // Stored as given; an empty list means all transport types.
        this.transportTypes = transportTypes;
    }
}
