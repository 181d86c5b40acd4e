package no.ralmelin.android.network2.sales.model.travelcard;

import java.util.List;

/**
 * A travel card as the sales server reads it: its serial number, its status (ACTIVE,
 * PENDING, BLOCKED or DISABLED) and its purses.
 */
public class TravelCard {
    public String serialNumber;
    /**
     * A plain string, not an enum; the class comment lists the values the server sends.
     */
    public String status;
    public List<Purse> purses;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getStatus() {
        return status;
    }

    public List<Purse> getPurses() {
        return purses;
    }
}
