package model;

import android.net.Uri;

import provider.ProviderContract;

/**
 * Contract of CheckoutTable, the stored orders (checkouts) of the order history; its products are
 * rows of OrderProductTable whose orderId is the checkout's _id. Without a sort order, a query
 * returns the newest checkout first; the list (PATH_LIST) has a row a checkout, joined with its products.
 */
public final class CheckoutTable {

    /**
     * Also part of every content URI built here, so renaming it changes those URIs.
     */
    public static final String TABLE = "CheckoutTable";
    public static final String PATH_LIST = "joinedproducts";

    private CheckoutTable() {
    }

    public static Uri contentUri(String authority) {
        return ProviderContract.getContentUri(authority, TABLE);
    }

    public static Uri listUri(String authority) {
        // The content URI plus joinedproducts gives one row per checkout, joined with its
        // products.
        return contentUri(authority).buildUpon().appendPath(PATH_LIST).build();
    }
}
