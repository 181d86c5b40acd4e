package model;

import android.net.Uri;

import provider.ProviderContract;

/**
 * Contract of CreditCardTable, the registered credit cards (name, registrationId).
 */
public final class CreditCardTable {

    public static final String TABLE = "CreditCardTable";

    private CreditCardTable() {
    }

    /**
     * The whole table; the payment-method list joins these rows in as cards.
     */
    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }
}
