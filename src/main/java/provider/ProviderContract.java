package provider;

import android.net.Uri;

/**
 * Contract of the app's content provider (no.ralmelin.android.storage.DatabaseProvider): content
 * URIs of its tables, by table name (content://authority/table), and of its root.
 */
public final class ProviderContract {

    private ProviderContract() {
    }

    /** content://authority/path, e.g. path "recent_routes". */
    public static Uri getContentUri(String authority, String path) {
        // appendPath encodes the segment, so a path such as "a/b" becomes one segment, "a%2Fb",
        // not two.
        return Root.contentUri(authority).buildUpon().appendPath(path).build();
    }

    /** content://authority/table, e.g. table "PTATable" or "ProductCalendar". */
    public static Uri build(String authority, String table) {
        // build, forTable and tableUri all return exactly what getContentUri returns.
        return getContentUri(authority, table);
    }

    /** content://authority/table, e.g. table "PTARecentStopsTable". */
    public static Uri forTable(String authority, String table) {
        return getContentUri(authority, table);
    }

    /** content://authority/table, e.g. table "OrderProductTable". */
    public static Uri tableUri(String authority, String table) {
        return getContentUri(authority, table);
    }

    /** The provider root; a query on it reads PTATable. */
    public static final class Root {

        private Root() {
        }

        public static Uri contentUri(String authority) {
            return new Uri.Builder().scheme("content").authority(authority).build();
        }
    }
}
