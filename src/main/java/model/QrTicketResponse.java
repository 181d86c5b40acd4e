package model;

/** A ticket's QR code and receipt data (GET qrSingleTickets/{travelDocumentId}); the images are Base64 PNG. */
public final class QrTicketResponse {

    public String salesOrderId;
    public String orderId;
    public String travelDocumentId;
    public String currency;
    public double priceAmount;
    public double vatAmount;
    /**
     * Boxed, so a missing time stays null instead of 0.
     */
    public Long usageValidFromTime;
    public Long usageValidUntilTime;
    public String qrCodeImage;
    public String visualInspectionAnimation;
}
