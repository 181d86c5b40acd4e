/*
 * Holds a downloaded ticket for display and storage. Gson fills or writes only the non-transient
 * fields, with the two validity times mapped from the server's usage time keys. The transient
 * fields, such as the image bytes, the download time, the PTA and the taxpayer details, come only
 * through the constructor. Builder carries what is known before the download.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A downloaded ticket (travel document) with its receipt data and QR code image;
 * validFrom and validUntil are epoch milliseconds.
 */
public final class Ticket {

    public final String salesOrderId;
    public final String travelDocumentId;
    public final String currency;
    public final double priceAmount;
    public final double vatPercentage;
    public final double vatAmount;
    public final List<TicketCategory> products;
    /**
     * Gson skips transient fields by default, so these bytes and every later transient field never
     * appear in JSON read or written with Gson.
     */
    public final transient byte[] qrCodeImage;
    public final transient byte[] animation;
    /**
     * Boxed Long, so a time absent from the reply stays null instead of zero.
     */
    @SerializedName("usageValidFromTime")
    public final Long validFrom;
    @SerializedName("usageValidUntilTime")
    public final Long validUntil;
    public final transient DateTime downloaded;
    public final transient PtaInfo pta;
    public final transient String label;
    public final transient String note;
    public final transient String taxPayerName;
    public final transient String taxPayerNumber;

    /**
     * The list and arrays are kept as passed, not copied, so later changes by the caller show in
     * the ticket.
     */
    public Ticket(String salesOrderId, String travelDocumentId, String currency, double priceAmount,
            double vatPercentage, double vatAmount, List<TicketCategory> products, byte[] qrCodeImage, byte[] animation,
            Long validFrom, Long validUntil, DateTime downloaded, PtaInfo pta, String label, String note,
            String taxPayerName, String taxPayerNumber) {
        this.salesOrderId = salesOrderId;
        this.travelDocumentId = travelDocumentId;
        this.currency = currency;
        this.priceAmount = priceAmount;
        this.vatPercentage = vatPercentage;
        this.vatAmount = vatAmount;
        this.products = products;
        this.qrCodeImage = qrCodeImage;
        this.animation = animation;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.downloaded = downloaded;
        this.pta = pta;
        this.label = label;
        this.note = note;
        this.taxPayerName = taxPayerName;
        this.taxPayerNumber = taxPayerNumber;
    }

    /** What is known of a ticket before its download: where its image is and what was bought. */
    public static final class Builder {
        /**
         * Mutable public fields, set one by one before the download.
         */
        public String imageUrl;
        public PaymentMethod paymentMethod;
        public PtaInfo pta;
        public TicketSettings medium;
        public String label;
        public String note;
    }
}
