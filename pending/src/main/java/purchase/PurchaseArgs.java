package purchase;

import java.io.Serializable;

import model.ProductMedium;

import profile.ProfileInfo;

/**
 * Holds the relevant information for the purchase.
 */
public final class PurchaseArgs implements Serializable {

    public final String productName;
    public final ProductMedium productType;
    public final String code;
    public final String productDescription;

    /**
     * The profile argument is accepted but not stored.
     */
    public PurchaseArgs(String code, String productName, String productDescription, ProductMedium productType, ProfileInfo profile) {
        this.productName = productName;
        this.productType = productType;
        this.code = code;
        this.productDescription = productDescription;
    }

}
