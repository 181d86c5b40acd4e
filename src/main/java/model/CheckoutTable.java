package model;

import android.net.Uri;

import provider.ProviderContract;

/**
 * Contract of CheckoutTable, the stored orders (checkouts) of the order history; its products are
 * rows of OrderProductTable whose orderId is the checkout's _id. Without a sort order, a query
 * returns the newest checkout first.
 */
public final class CheckoutTable {

    public static final String TABLE = "CheckoutTable";

    private CheckoutTable() {
    }

    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }
}
