package no.ralmelin.android.network2.sales.model.travelcard;

import java.math.BigDecimal;

import entities.PurseType;

/** A purse on a travel card, as the sales server reads it from the card: its kind, name and balance. */
public final class Purse {
    public PurseType type;
    public String name;
    /**
     * BigDecimal keeps the balance exact; currency names its unit.
     */
    public BigDecimal balance;
    public String currency;

    public PurseType getType() {
        return type;
    }
}
