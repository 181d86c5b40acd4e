/*
 * Serves the app's SQLite database through content URIs. Each URI is resolved to a Route, which
 * names the one table that writes go to and the FROM clause, grouping, distinctness and default
 * order that queries use. Queries run through SQLiteQueryBuilder on that FROM; inserts go straight
 * to the table, while updates and deletes through a join are turned into an _id IN (subquery) over
 * the join. Every write reports its URI to changed, which either notifies at once or, within
 * applyBatch on the same thread, collects the URI until the transaction commits.
 */
package no.ralmelin.android.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import model.CheckoutTable;
import model.CreditCardTable;
import model.PaymentMethod;
import model.ProviderUris;
import model.StopsDataset;
import model.TicketContract;
import provider.ProviderContract;
import provider.StopContract;

/**
 * The app's content provider: the SQLite tables of the PTA dataset (PTA, payment methods, product
 * media, products, product groups, sale calendars, stops, zones), of the user's data (cards,
 * checkouts, tickets, recent stops, zones and routes) and the joins the app reads through one URI.
 * content://authority/table[/_id] reads and writes one table; the named paths of the contracts
 * read a join, and a write through a joined URI changes the rows of its first table that the
 * selection picks in that join. A "limit" query parameter caps a query. Writes notify their URI;
 * a batch runs in one transaction and notifies once it is committed.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Id of the mobile credit card payment type in PTAPaymentMethodsTable.id, under which the
     * registered cards are listed (PaymentType.CREDIT_CARD_MOBILE.id).
     */
    static final int CREDIT_CARD_MOBILE_ID = payment.PaymentType.CREDIT_CARD_MOBILE.id;

    /**
     * The file name and version that SQLiteOpenHelper uses; a new DATABASE_VERSION makes the
     * helper call onUpgrade on an existing database.
     */
    static final String DATABASE_NAME = "welvador.db";
    static final int DATABASE_VERSION = 1;

    /**
     * Run in order by DatabaseHelper.onCreate when the database file is first created; later edits
     * here do not reach a database that already exists.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE PTATable (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
                    + " companyNumber TEXT, organisationNumber TEXT, logo BLOB, travelcardImage BLOB,"
                    + " color TEXT, information TEXT, preferredPaymentMethod INTEGER,"
                    + " preferredProductMedium INTEGER, etag TEXT, paymentMethodsEtag TEXT)",
            "CREATE TABLE PTAContactTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pta INTEGER)",
            "CREATE TABLE PTAClientFeature (_id INTEGER PRIMARY KEY AUTOINCREMENT, pta INTEGER, name TEXT)",
            "CREATE TABLE PTAProductMediumTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pta INTEGER,"
                    + " mediumId INTEGER)",
            "CREATE TABLE PTAPaymentMethodsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pta INTEGER,"
                    + " id INTEGER, name TEXT, description TEXT, paymentType TEXT)",
            "CREATE TABLE CreditCardTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " registrationId TEXT)",
            "CREATE TABLE PTAProductGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pta TEXT,"
                    + " groupId INTEGER, name TEXT, customerContractText TEXT, fromZoneId INTEGER,"
                    + " toZoneId INTEGER, saleCalendar INTEGER, sequence_number INTEGER)",
            "CREATE TABLE PTAProductTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, productGroup INTEGER,"
                    + " productClass INTEGER, paymentMethod INTEGER, productMedium INTEGER,"
                    + " hasIncludedProducts INTEGER)",
            "CREATE TABLE ProductCalendar (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " groupAutoIncrement INTEGER, serialized_object TEXT, expiry INTEGER,"
                    + " received INTEGER, product_id INTEGER)",
            "CREATE TABLE PTAStopTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopId INTEGER,"
                    + " name TEXT, nameLc TEXT, zoneId INTEGER, latitude REAL, longitude REAL,"
                    + " favorite INTEGER, valid_arrival_stops TEXT)",
            "CREATE TABLE PTAZoneTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, zoneId INTEGER, name TEXT)",
            "CREATE TABLE PTARecentStopsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopId INTEGER,"
                    + " orderDate TEXT)",
            "CREATE TABLE PTARecentZonesTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, zoneId INTEGER,"
                    + " orderDate TEXT)",
            "CREATE TABLE StopMappingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, agencyID INTEGER,"
                    + " resRobotID INTEGER, mappedID INTEGER)",
            "CREATE TABLE recent_routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopIdFrom INTEGER,"
                    + " stopIdTo INTEGER, instantUsed INTEGER)",
            "CREATE TABLE CheckoutTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, pta TEXT, orderDate TEXT,"
                    + " paymentMethod INTEGER, productMedium INTEGER, productGroup TEXT, fromStop INTEGER,"
                    + " toStop INTEGER, fromZone INTEGER, toZone INTEGER, validDuration INTEGER,"
                    + " productClassId INTEGER, productGroupId INTEGER, hasIncludedProducts INTEGER)",
            "CREATE TABLE OrderProductTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderId INTEGER,"
                    + " productId INTEGER, name TEXT, count INTEGER)",
            "CREATE TABLE TravelDocumentTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, orderId TEXT,"
                    + " travelDocumentId TEXT, productGroup TEXT, productClass INTEGER, status TEXT,"
                    + " validFrom TEXT, validTo TEXT, downloadTime TEXT, invalidStatusTime TEXT,"
                    + " listStatusOrder INTEGER, paymentMethodId INTEGER, transactionReferenceId TEXT,"
                    + " fromStopId INTEGER, fromStopName TEXT, toStopId INTEGER, toStopName TEXT,"
                    + " fromZoneId INTEGER, fromZoneName TEXT, toZoneId INTEGER, toZoneName TEXT)",
            // One row per product count of a ticket (e.g. "2 Adult"); ticket is the ticket's _id.
            "CREATE TABLE TicketCountTable (ticket INTEGER, count_name TEXT)"
    };

    /** What one URI reads and writes. */
    static final class Route {
        /** The table written, and whose _id an item URI names. */
        final String table;
        /** FROM clause of a query; a join when it differs from the table. */
        final String from;
        /**
         * Makes the query SELECT DISTINCT, which collapses the duplicate rows a join can produce.
         */
        final boolean distinct;
        /**
         * GROUP BY for queries only; writes through the route ignore it.
         */
        final String groupBy;
        /**
         * Used only when the caller passes no sort order.
         */
        final String defaultSortOrder;
        /**
         * True for table/# URIs: the last path segment is an _id that where adds to the selection.
         */
        final boolean item;

        Route(String table, String from, boolean distinct, String groupBy, String defaultSortOrder, boolean item) {
            this.table = table;
            this.from = from;
            this.distinct = distinct;
            this.groupBy = groupBy;
            this.defaultSortOrder = defaultSortOrder;
            this.item = item;
        }
    }

    /**
     * The authority, matcher and routes are shared by all instances and guarded by the class lock
     * in setAuthority and route.
     */
    private static String authority;
    /**
     * Null until the first URI is resolved, and set back to null whenever the authority changes.
     */
    private static UriMatcher matcher;
    /**
     * Indexed by match code: add registers each path with routes.size() as its code and then
     * appends the Route, so the code is the list index.
     */
    private static final List<Route> routes = new ArrayList<>();

    /**
     * Discards the matcher so the next route call rebuilds every path under the new authority;
     * URIs resolved before this call were matched against the old one.
     */
    public static synchronized void setAuthority(String authority) {
        DatabaseProvider.authority = authority;
        matcher = null;
    }

    /**
     * Built lazily on the first call after construction or setAuthority, so routes are cleared
     * first to keep codes and indexes in step.
     */
    private static synchronized Route route(Uri uri) {
        if (matcher == null) {
            matcher = new UriMatcher(UriMatcher.NO_MATCH);
            routes.clear();
            // A null path matches the bare authority URI, which reads PTATable.
            add(null, new Route("PTATable", "PTATable", false, null, null, false));
            for (String table : new String[]{"PTATable", "PTAContactTable", "PTAClientFeature",
                    "PTAProductMediumTable", PaymentMethod.TABLE, CreditCardTable.TABLE, ProviderUris.TABLE,
                    ProviderUris.PRODUCT_TABLE, "PTAZoneTable", "recent_routes", "OrderProductTable",
                    TicketContract.TABLE}) {
                // Each plain table answers on table and on table/#.
                addTable(table, table, null, null);
            }
            // TicketCountTable has no _id column, so it gets no item URI, only the table path.
            add("TicketCountTable", new Route("TicketCountTable", "TicketCountTable", false, null, null, false));
            // Checkouts are listed newest first unless the caller sorts otherwise.
            addTable(CheckoutTable.TABLE, CheckoutTable.TABLE, null, "_id DESC");
            // Stops come with their zone's columns; the left join keeps stops whose zone is not
            // stored.
            addTable(StopsDataset.Table.TABLE, "PTAStopTable"
                    + " LEFT JOIN PTAZoneTable ON PTAStopTable.zoneId=PTAZoneTable.zoneId", null, null);
            // Grouping by stopId gives one row per stop however often it was picked.
            addTable("PTARecentStopsTable", "PTARecentStopsTable"
                    + " JOIN PTAStopTable ON PTARecentStopsTable.stopId=PTAStopTable.stopId"
                    + " LEFT JOIN PTAZoneTable ON PTAStopTable.zoneId=PTAZoneTable.zoneId",
                    "PTARecentStopsTable.stopId", null);
            // One row per recent zone, and only for zones still in PTAZoneTable, as the join is
            // inner.
            addTable("PTARecentZonesTable", "PTARecentZonesTable"
                    + " JOIN PTAZoneTable ON PTARecentZonesTable.zoneId=PTAZoneTable.zoneId", "PTARecentZonesTable.zoneId", null);
            // Calendars with their product group's columns, kept even when the group row is
            // missing.
            addTable(ProviderUris.ProductCalendar.TABLE, "ProductCalendar LEFT JOIN PTAProductGroupTable"
                    + " ON ProductCalendar.groupAutoIncrement=PTAProductGroupTable._id", null, null);
            // Recent routes with their stops' names, one row a route, the last used first.
            add("recent_routes/named", new Route("recent_routes", "recent_routes"
                    + " JOIN StopMappingTable fm ON fm.resRobotID=recent_routes.stopIdFrom JOIN PTAStopTable fs ON fs.stopId=fm.mappedID"
                    + " JOIN StopMappingTable tm ON tm.resRobotID=recent_routes.stopIdTo JOIN PTAStopTable ts ON ts.stopId=tm.mappedID",
                    false, "stopIdFrom, stopIdTo", "MAX(instantUsed) DESC", false));
            // A left join, so that a write through it reaches the mappings whose stop is not stored (yet).
            addTable(StopContract.TABLE, "StopMappingTable LEFT JOIN PTAStopTable"
                    + " ON StopMappingTable.mappedID=PTAStopTable.stopId", null, null);
            // The credit card join's condition tests only the payment method's id, so every stored
            // card is attached to the mobile credit card method's rows and to no other method;
            // DISTINCT removes the repeats that the product joins add.
            add(PaymentMethod.TABLE + "/" + PaymentMethod.PATH_JOINED, new Route(PaymentMethod.TABLE,
                    "PTAPaymentMethodsTable"
                            + " LEFT OUTER JOIN CreditCardTable ON PTAPaymentMethodsTable.id=" + CREDIT_CARD_MOBILE_ID
                            + " LEFT OUTER JOIN PTAProductTable ON PTAPaymentMethodsTable.id=PTAProductTable.paymentMethod"
                            + " LEFT OUTER JOIN PTAProductGroupTable ON PTAProductTable.productGroup=PTAProductGroupTable._id",
                    true, null, null, false));
            // One row per product group that has at least one product.
            add(ProviderUris.TABLE + "/" + ProviderUris.PATH_JOINED_PRODUCT_CLASS, new Route(ProviderUris.TABLE,
                    "PTAProductGroupTable JOIN PTAProductTable ON PTAProductTable.productGroup=PTAProductGroupTable._id",
                    false, "PTAProductGroupTable._id", null, false));
            // Only products whose payment method and medium are both stored, without duplicate
            // rows.
            add(ProviderUris.PRODUCT_TABLE + "/" + ProviderUris.PATH_DISTINCT, new Route(ProviderUris.PRODUCT_TABLE,
                    "PTAProductTable JOIN PTAPaymentMethodsTable ON PTAProductTable.paymentMethod=PTAPaymentMethodsTable.id"
                            + " JOIN PTAProductMediumTable ON PTAProductTable.productMedium=PTAProductMediumTable.mediumId",
                    true, null, null, false));
            // One row per checkout, newest first, also for a checkout without order products.
            add(CheckoutTable.TABLE + "/" + CheckoutTable.PATH_LIST, new Route(CheckoutTable.TABLE, "CheckoutTable"
                    + " LEFT JOIN OrderProductTable ON OrderProductTable.orderId=CheckoutTable._id",
                    false, "CheckoutTable._id", "CheckoutTable._id DESC", false));
            // One row per ticket, also for a ticket that has no count rows.
            add(TicketContract.TABLE + "/" + TicketContract.PATH_LIST, new Route(TicketContract.TABLE,
                    "TravelDocumentTable LEFT JOIN TicketCountTable ON TicketCountTable.ticket=TravelDocumentTable._id",
                    false, "TravelDocumentTable._id", null, false));
        }
        // An unknown URI fails with IllegalArgumentException before any SQL runs.
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return routes.get(code);
    }

    /**
     * Registers the table path and its /# item path with the same FROM, grouping and order.
     */
    private static void addTable(String table, String from, String groupBy, String defaultSortOrder) {
        add(table, new Route(table, from, false, groupBy, defaultSortOrder, false));
        add(table + "/#", new Route(table, from, false, groupBy, defaultSortOrder, true));
    }

    /**
     * Must run only while the matcher is being built in route, where the class lock is held.
     */
    private static void add(String path, Route route) {
        matcher.addURI(authority, path, routes.size());
        routes.add(route);
    }

    /** Rows of the route's table picked by the selection (and by the item URI's _id). */
    private static String where(Route route, Uri uri, String selection) {
        // The _id is qualified with the table because it is ambiguous in a join. Example:
        // CheckoutTable/7 with selection "pta=?" gives "CheckoutTable._id=7 AND (pta=?)"; with no
        // selection, just "CheckoutTable._id=7".
        if (route.item) {
            String id = route.table + "._id=" + ContentUris.parseId(uri);
            selection = TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
        }
        return selection;
    }

    private DatabaseHelper helper;
    /**
     * Per thread, so a batch defers only the notifications of writes made on its own thread; other
     * threads' writes still notify at once.
     */
    private final ThreadLocal<Set<Uri>> batchChanges = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        // The helper opens nothing yet; the database is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's sort order wins over the route's default; the "limit" query parameter goes
        // to SQLite as given, and no limit is applied when it is absent.
        Route route = route(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(route.from);
        builder.setDistinct(route.distinct);
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where(route, uri, selection),
                selectionArgs, route.groupBy, null, sortOrder != null ? sortOrder : route.defaultSortOrder,
                uri.getQueryParameter("limit"));
        // A join changes with any of its tables, so it is refreshed on any change.
        cursor.setNotificationUri(getContext().getContentResolver(), route.from.equals(route.table)
                ? ProviderContract.getContentUri(uri.getAuthority(), route.table)
                : ProviderContract.Root.contentUri(uri.getAuthority()));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Route route = route(uri);
        // insertOrThrow raises SQLException on a failed insert, so there is no -1 id to handle.
        // Through a joined URI the row goes to the route's table only, and the returned URI names
        // that table, not the joined path.
        long id = helper.getWritableDatabase().insertOrThrow(route.table, null, values);
        changed(uri);
        return ContentUris.withAppendedId(ProviderContract.getContentUri(uri.getAuthority(), route.table), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows go in one transaction: if any insert throws, none are kept, the exception
        // reaches the caller, and nothing is notified.
        Route route = route(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                db.insertOrThrow(route.table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed(uri);
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Route route = route(uri);
        // The caller's selectionArgs bind the ? marks both in a plain selection and inside the IN
        // subquery that rows builds.
        int count = helper.getWritableDatabase().update(route.table, values, rows(route, uri, selection), selectionArgs);
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Route route = route(uri);
        // Deletes through a join remove only rows of the route's table; rows of the joined tables
        // stay.
        int count = helper.getWritableDatabase().delete(route.table, rows(route, uri, selection), selectionArgs);
        changed(uri);
        return count;
    }

    /** The selection of a write; through a join it picks the table's rows selected in the join. */
    private static String rows(Route route, Uri uri, String selection) {
        // Example for the stops route with selection "PTAZoneTable.name=?": "_id IN (SELECT
        // PTAStopTable._id FROM PTAStopTable LEFT JOIN PTAZoneTable ON
        // PTAStopTable.zoneId=PTAZoneTable.zoneId WHERE PTAZoneTable.name=?)", where the outer _id
        // is that of the table being written.
        selection = where(route, uri, selection);
        if (route.from.equals(route.table)) {
            return selection;
        }
        return "_id IN (SELECT " + route.table + "._id FROM " + route.from
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")";
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The operations call insert, update and delete on this provider, whose writes use the
        // same database as this transaction, so all of them commit or roll back together.
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<Uri> changes = new LinkedHashSet<>();
        ContentProviderResult[] results;
        // Set before the operations run, so their changed calls collect URIs instead of notifying.
        batchChanges.set(changes);
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Cleared in finally, so a failed batch leaves no set behind to swallow later
            // notifications on this thread.
            batchChanges.remove();
        }
        // Reached only after a successful commit; if the batch throws, observers are not told
        // about the rolled-back writes. The LinkedHashSet notifies each URI once, in the order
        // first written.
        for (Uri uri : changes) {
            changed(uri);
        }
        return results;
    }

    /** Notifies observers of the URI, or, inside a batch, once the batch is committed. */
    private void changed(Uri uri) {
        // Null outside applyBatch on this thread, and then the change is sent right away.
        Set<Uri> changes = batchChanges.get();
        if (changes != null) {
            changes.add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null CursorFactory gives the default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates every table of
            // SCHEMA.
            for (String statement : SCHEMA) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the first schema; there is nothing to upgrade from yet.
        }
    }
}
