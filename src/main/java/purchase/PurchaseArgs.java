/*
 * A Serializable holder for a product being bought. Code, name, description and medium are fixed
 * at construction, and four mutable fields for completing a started purchase are left null by the
 * constructor.
 */
package purchase;

import java.io.Serializable;

import model.ProductMedium;

import account.ProfileInfo;

/**
 * Holds the relevant information for the purchase.
 */
public final class PurchaseArgs implements Serializable {

    public final String productName;
    public final ProductMedium productType;
    public final String code;
    public final String productDescription;

    // What completing a started purchase needs (ManualActivationActivity, action_complete_purchase).
    public String paymentId;
    public String orderId;
    public String purchaseInfo;
    public String transactionId;

    public PurchaseArgs(String code, String productName, String productDescription, ProductMedium productType, ProfileInfo profile) {
        this.productName = productName;
        this.productType = productType;
        this.code = code;
        this.productDescription = productDescription;
    }

}
