package model;

import logging.Log;
import logging.LogFactory;

/** A product medium of the PTA (QR code or travel card); code is its productMediumId. */
public final class TicketSettings implements java.io.Serializable {

    public static final Log LOG = LogFactory.getLog(TicketSettings.class);

    public final int code;
    public final String mediumType;
    public final String cardType;
    public final String cardApplication;

    /**
     * Every field is final, so an instance never changes after construction.
     */
    public TicketSettings(int code, String mediumType, String cardType, String cardApplication) {
        this.code = code;
        this.mediumType = mediumType;
        this.cardType = cardType;
        this.cardApplication = cardApplication;
    }
}
