package model;

/** The product media a ticket is issued on; the mobile QR ticket is the sales server's medium 1. */
public enum ProductMedium implements IdEnum {
    /**
     * Only the QR medium, id 1, is defined.
     */
    QR(1);

    public final int id;

    ProductMedium(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
