/*
 * Tests DatabaseProvider through the application's ContentResolver. Rows are inserted by table
 * name, then read back through the provider's joined, distinct, grouped and limited URIs, deleted
 * through the same URIs, written in batches, and watched by observers. Each test builds a fresh
 * provider under one fixed authority and shuts it down afterwards. The insert helper returns new
 * row ids, which later inserts store as foreign keys, so the order of inserts within a test
 * matters.
 */
package no.ralmelin.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import model.CheckoutTable;
import model.PaymentMethod;
import model.ProviderUris;
import model.StopsDataset;
import model.TicketContract;
import provider.ProviderContract;
import provider.StopContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class DatabaseProviderTest {
  /**
   * Both the provider and every URI built in these tests take this authority, so each query and
   * write reaches the provider created in setup.
   */
  private static final String AUTHORITY = "no.welvador.android.provider";

  private DatabaseProvider provider;
  private ContentResolver resolver;

  @Before
  public void createProviderFromManifest() {
    // The authority is set before the provider is built, so it is already in place when the
    // provider is created.
    DatabaseProvider.setAuthority(AUTHORITY);
    provider = Robolectric.buildContentProvider(DatabaseProvider.class).create().get();
    resolver = RuntimeEnvironment.getApplication().getContentResolver();
  }

  @After
  public void closeDatabase() {
    // Runs after every test, so no provider stays open into the next one.
    provider.shutdown();
  }

  /**
   * Reads the arguments as column/value pairs and stores each value as its String.valueOf text, so
   * 7 is stored as "7". An odd count throws at i + 1. It returns the id that ContentUris.parseId
   * reads from the URI the insert hands back.
   */
  private long insert(String table, Object... columnsAndValues) {
    ContentValues values = new ContentValues();
    for (int i = 0; i < columnsAndValues.length; i += 2) {
      values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
    }
    return ContentUris.parseId(resolver.insert(ProviderContract.getContentUri(AUTHORITY, table), values));
  }

  /**
   * Inserts a payment method with the given id, medium 4, one group (groupId 11, zones 1 to 2),
   * and two identical products of class 11 in that group. The duplicate products let the queries
   * below tell one row per group apart from one row per product. Returns the group's row id.
   */
  private long productGroupWithProducts(int methodId) {
    insert("PTAPaymentMethodsTable", "pta", 1, "id", methodId, "name", "Method " + methodId);
    insert("PTAProductMediumTable", "pta", 1, "mediumId", 4);
    long group = insert("PTAProductGroupTable", "pta", "ATB", "groupId", 11, "name", "Zone 1-2",
        "fromZoneId", 1, "toZoneId", 2, "saleCalendar", 1, "sequence_number", 1);
    for (int i = 0; i < 2; i++) {
      insert("PTAProductTable", "productGroup", group, "productClass", 11, "paymentMethod", methodId,
          "productMedium", 4, "hasIncludedProducts", 0);
    }
    return group;
  }

  @Test
  public void productPathsJoinGroupsProductsMethodsAndMedia() {
    productGroupWithProducts(7);

    // SelectTicketFragment / ProductDownloadService: one row per group, not per product.
    Uri joined = ProviderUris.authority.productGroupsUri(AUTHORITY).buildUpon().appendPath("joinedprodclass").build();
    // The columns are qualified with their table names because the joined tables share names such
    // as _id and hasIncludedProducts.
    try (Cursor groups = resolver.query(joined, new String[] {"PTAProductGroupTable._id AS _id",
        "PTAProductGroupTable.groupId as groupId", "PTAProductGroupTable.name as groupName", "productMedium",
        "PTAProductTable.hasIncludedProducts as productHasIncluded",
        "PTAProductGroupTable.saleCalendar as group_sale_calendar"},
        "PTAProductGroupTable.pta=? AND PTAProductTable.productClass=? AND PTAProductGroupTable.fromZoneId=? AND "
            + "PTAProductGroupTable.toZoneId=? AND productMedium=4", new String[] {"ATB", "11", "1", "2"},
        "sequence_number ASC")) {
      // Two products join to the group, yet only one row is expected, so the join must collapse to
      // one row per group.
      assertEquals(1, groups.getCount());
      groups.moveToFirst();
      assertEquals("Zone 1-2", groups.getString(groups.getColumnIndexOrThrow("groupName")));
      assertEquals(1, groups.getInt(groups.getColumnIndexOrThrow("group_sale_calendar")));
    }

    // SelectProductClassFragment: distinct class, method and medium.
    Uri distinct = ProviderUris.authority.productsUri(AUTHORITY).buildUpon().appendPath("distinct").build();
    // The where clause can use methodId and mediumId because the projection gives the joined
    // columns those aliases.
    try (Cursor classes = resolver.query(distinct, new String[] {"productClass as _id", "productClass",
        "PTAPaymentMethodsTable.id as methodId", "PTAProductMediumTable.mediumId as mediumId",
        "PTAProductTable.hasIncludedProducts as productHasIncluded"},
        "productClass IN (11, 14) AND methodId=7 AND mediumId=4", null, null)) {
      // The two identical products must collapse to a single class row.
      assertEquals(1, classes.getCount());
      classes.moveToFirst();
      assertEquals(11, classes.getInt(classes.getColumnIndexOrThrow("productClass")));
    }
  }

  @Test
  public void paymentMethodListPutsCardsUnderTheCardTypeOnce() {
    // This first group holds two products under the card method.
    productGroupWithProducts(DatabaseProvider.CREDIT_CARD_MOBILE_ID);
    // The second group gets two products under method 9, and the next insert adds one card product
    // to it. Both groups have groupId 11.
    long group = productGroupWithProducts(9);
    insert("PTAProductTable", "productGroup", group, "productClass", 11, "paymentMethod",
        DatabaseProvider.CREDIT_CARD_MOBILE_ID, "productMedium", 4);
    // A stored card, which the test expects to appear in the card method's row.
    insert("CreditCardTable", "name", "Visa 1234", "registrationId", "reg-1");

    try (Cursor methods = resolver.query(PaymentMethod.Uris.build(AUTHORITY), PaymentMethod.PROJECTION,
        "PTAProductGroupTable.groupId=?", new String[] {"11"}, "PTAPaymentMethodsTable.id")) {
      // Three card products across two groups with the same groupId must yield one card row, plus
      // one row for method 9.
      assertEquals(2, methods.getCount());
      methods.moveToFirst();
      assertEquals("Visa 1234", methods.getString(methods.getColumnIndexOrThrow("name")));
      assertEquals("reg-1", methods.getString(methods.getColumnIndexOrThrow("registrationId")));
      // Only the card row carries a value in idChild. The row for method 9 must have null there.
      assertFalse(methods.isNull(methods.getColumnIndexOrThrow("idChild")));
      methods.moveToNext();
      assertEquals("Method 9", methods.getString(methods.getColumnIndexOrThrow("name")));
      assertTrue(methods.isNull(methods.getColumnIndexOrThrow("idChild")));
    }
  }

  @Test
  public void ticketListGivesOneRowPerTicketWithItsCountsAndDeletesThroughIt() {
    // The row id is kept so that the count rows below can refer to this ticket.
    long active = insert("TravelDocumentTable", "orderId", "A-1", "status", "ACTIVE", "listStatusOrder", 2);
    insert("TravelDocumentTable", "orderId", "E-1", "status", "EXPIRED", "listStatusOrder", 1);
    insert("TicketCountTable", "ticket", active, "count_name", "2xAdult");
    insert("TicketCountTable", "ticket", active, "count_name", "1xChild");

    Uri list = TicketContract.TicketsColumns.buildUri(AUTHORITY);
    // group_concat merges each ticket's count names into one description. Sorting by
    // listStatusOrder DESC puts the active ticket (2) first and the expired one (1) second.
    try (Cursor tickets = resolver.query(list, new String[] {"_id", "orderId", "status",
        "group_concat(count_name,' ') AS description", TicketContract.TicketsColumns.LIST_STATUS_ORDER,
        TicketContract.TicketsColumns.VALID_FROM, TicketContract.TicketsColumns.INVALID_STATUS_TIME},
        "status=? OR status=?", new String[] {"ACTIVE", "EXPIRED"},
        "listStatusOrder DESC,invalidStatusTime ASC,validFrom DESC")) {
      assertEquals(2, tickets.getCount());
      tickets.moveToFirst();
      assertEquals("A-1", tickets.getString(tickets.getColumnIndexOrThrow("orderId")));
      // The names are split and sorted before comparing, because SQLite does not fix the order in
      // which group_concat joins them.
      String[] counts = tickets.getString(tickets.getColumnIndexOrThrow("description")).split(" ");
      Arrays.sort(counts);
      assertEquals(Arrays.asList("1xChild", "2xAdult"), Arrays.asList(counts));
      tickets.moveToNext();
      // The expired ticket has no count rows but still appears, with a null description.
      assertNull(tickets.getString(tickets.getColumnIndexOrThrow("description")));
    }

    // Deleting through the list URI removes only the expired ticket, and the plain ticket URI then
    // finds one row left.
    assertEquals(1, resolver.delete(list, "status=?", new String[] {"EXPIRED"}));
    try (Cursor left = resolver.query(TicketContract.contentUri(AUTHORITY), new String[] {"orderId"}, null, null, null)) {
      assertEquals(1, left.getCount());
    }
  }

  @Test
  public void recentStopsAreWeightedPerStopWithTheStopColumns() {
    insert("PTAZoneTable", "zoneId", 5, "name", "Sentrum");
    insert("PTAStopTable", "stopId", 1, "name", "Torget", "zoneId", 5, "favorite", 0);
    insert("PTAStopTable", "stopId", 2, "name", "Kaia", "zoneId", 5, "favorite", 0);
    // Stop 1 is recorded twice and stop 2 once, all on the same date. Each row therefore adds the
    // same term 1/(1+0.7·d) for a day gap d. With d = 0, stop 1 weighs 2.0 and stop 2 weighs 1.0.
    for (int stopId : new int[] {1, 2, 1}) {
      insert("PTARecentStopsTable", "stopId", stopId, "orderDate", "2020-01-01 10:00:00");
    }

    // The copy keeps the dataset's stop projection and adds two slots, one for the weight and one
    // for orderDate.
    String[] columns = Arrays.copyOf(StopsDataset.Table.PROJECTION, StopsDataset.Table.PROJECTION.length + 2);
    columns[columns.length - 2] = "sum(1.0/(1.0+0.7*(round(julianday('now','localtime'))-round(julianday(orderDate))))) as weight";
    columns[columns.length - 1] = "orderDate";
    try (Cursor recent = resolver.query(ProviderContract.forTable(AUTHORITY, "PTARecentStopsTable"), columns,
        "PTAStopTable.stopId IN (1,2)", null, "weight DESC")) {
      // The three recent rows must group into one row per stop, with stop 1 the heaviest.
      assertEquals(2, recent.getCount());
      recent.moveToFirst();
      assertEquals(1, recent.getInt(recent.getColumnIndexOrThrow("stopId")));
      assertEquals("Torget", recent.getString(recent.getColumnIndexOrThrow("stopName")));
      assertEquals("Sentrum", recent.getString(recent.getColumnIndexOrThrow("zoneName")));
    }
  }

  @Test
  public void stopSearchJoinsAgencyMappingsAndHonoursLimit() {
    // nameLc is the column the search matches on, and both names contain "tor".
    insert("PTAStopTable", "stopId", 1, "name", "Torget", "nameLc", "torget", "latitude", 63.4, "longitude", 10.4);
    insert("PTAStopTable", "stopId", 2, "name", "Torvet", "nameLc", "torvet", "latitude", 63.5, "longitude", 10.5);
    insert("StopMappingTable", "agencyID", 3, "resRobotID", 701, "mappedID", 1);
    insert("StopMappingTable", "agencyID", 3, "resRobotID", 702, "mappedID", 2);

    // The limit query parameter must cap the result at one row, even though both stops match.
    Uri uri = StopContract.getContentUri(AUTHORITY).buildUpon().appendQueryParameter("limit", "1").build();
    try (Cursor stops = resolver.query(uri, new String[] {"PTAStopTable._id", "resRobotID",
        "PTAStopTable.name AS stopName", "PTAStopTable.nameLc AS stopNameLc", "longitude", "latitude"},
        "stopNameLc LIKE ?", new String[] {"%tor%"}, "stopNameLc")) {
      // Sorted by stopNameLc, "torget" comes before "torvet", so the single row kept is stop 1
      // with its mapping 701.
      assertEquals(1, stops.getCount());
      stops.moveToFirst();
      assertEquals(701, stops.getInt(stops.getColumnIndexOrThrow("resRobotID")));
      assertEquals("Torget", stops.getString(stops.getColumnIndexOrThrow("stopName")));
    }
    insert("PTATable", "id", "ATB");
    // The root URI reads back the one row just inserted into PTATable.
    try (Cursor root = resolver.query(ProviderContract.Root.contentUri(AUTHORITY), new String[] {"_id"}, null, null, null)) {
      assertEquals(1, root.getCount());
    }
  }

  @Test
  public void calendarRowsAreReadAndDeletedByTheirGroupsColumns() {
    long zoned = productGroupWithProducts(7);
    // A group with -1 as both zones, kept apart from the zoned group by the deletes below.
    long unzoned = insert("PTAProductGroupTable", "pta", "ATB", "groupId", 12, "fromZoneId", -1, "toZoneId", -1);
    insert("ProductCalendar", "groupAutoIncrement", zoned, "serialized_object", "{zoned}", "product_id", 1);
    insert("ProductCalendar", "groupAutoIncrement", unzoned, "serialized_object", "{unzoned}", "product_id", 2);
    Uri calendar = ProviderUris.ProductCalendar.buildUri(AUTHORITY);

    // Filtering on the group's row id must return only the zoned group's calendar.
    try (Cursor rows = resolver.query(calendar, ProviderUris.ProductCalendar.PROJECTION, "PTAProductGroupTable._id=?",
        new String[] {String.valueOf(zoned)}, null)) {
      assertEquals(1, rows.getCount());
      rows.moveToFirst();
      assertEquals("{zoned}", rows.getString(rows.getColumnIndexOrThrow("serialized_object")));
    }
    // DatasetIntentService: the calendars of the PTA's zone-bound groups.
    assertEquals(1, resolver.delete(calendar, "pta=? AND fromZoneId!=? AND toZoneId!=? ", new String[] {"ATB", "-1", "-1"}));
    // ProductCalendarDao: the calendar of one group.
    assertEquals(1, resolver.delete(calendar, "groupAutoIncrement=" + unzoned, null));
  }

  @Test
  public void batchRunsInOneTransactionWithBackReferences() throws Exception {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newInsert(CheckoutTable.contentUri(AUTHORITY))
        .withValue("pta", "ATB").withValue("productGroupId", 11).withValue("hasIncludedProducts", false).build());
    // The back reference fills orderId with the id returned by operation 0, the checkout insert.
    operations.add(ContentProviderOperation.newInsert(ProviderContract.tableUri(AUTHORITY, "OrderProductTable"))
        .withValueBackReference("orderId", 0).withValue("productId", 3).withValue("count", 2).build());
    // The first result's URI carries the new checkout's id.
    long checkout = ContentUris.parseId(resolver.applyBatch(AUTHORITY, operations)[0].uri);
    try (Cursor products = resolver.query(ProviderContract.tableUri(AUTHORITY, "OrderProductTable"),
        new String[] {"orderId"}, null, null, null)) {
      products.moveToFirst();
      assertEquals(checkout, products.getLong(0));
    }

    // The checkout insert stays, and the second operation now names a column that does not exist,
    // so the batch fails after the checkout has been inserted.
    operations.set(1, ContentProviderOperation.newInsert(ProviderContract.tableUri(AUTHORITY, "OrderProductTable"))
        .withValue("noSuchColumn", 1).build());
    try {
      resolver.applyBatch(AUTHORITY, operations);
      fail("a failing operation fails the batch");
    } catch (RuntimeException expected) {
      // the checkout inserted before the failure is rolled back
    }
    // Only the checkout from the first batch remains, which shows the failed batch was undone as a
    // whole.
    try (Cursor checkouts = resolver.query(CheckoutTable.contentUri(AUTHORITY), null, null, null, null)) {
      assertEquals(1, checkouts.getCount());
    }
  }

  /** Counts the changes it is told of, like BaseApplication's observers. */
  private static final class CountingObserver extends ContentObserver {
    int changes;

    CountingObserver() {
      // With no Handler, onChange runs on the thread that dispatches the change, so the count can
      // be read right after each write.
      super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
      changes++;
    }
  }

  @Test
  public void writesNotifyObserversOfTheTableUrisOncePerBatch() throws Exception {
    CountingObserver tickets = new CountingObserver();
    CountingObserver productGroups = new CountingObserver();
    // With notifyForDescendants true, changes to any URI under the tickets path are counted.
    resolver.registerContentObserver(TicketContract.Paths.forAuthority(AUTHORITY), true, tickets);
    resolver.registerContentObserver(ProviderUris.Paths.forAuthority(AUTHORITY), true, productGroups);

    long ticket = insert("TravelDocumentTable", "orderId", "A-1", "status", "ACTIVE");
    ContentValues refunded = new ContentValues();
    refunded.put("status", TicketContract.Status.REFUNDED.name());
    resolver.update(ContentUris.withAppendedId(TicketContract.contentUri(AUTHORITY), ticket), refunded, null, null);
    resolver.delete(TicketContract.TicketsColumns.buildUri(AUTHORITY), "status=?", new String[] {"REFUNDED"});
    // The insert, the update and the delete each notify once.
    assertEquals(3, tickets.changes);
    // Ticket writes must not reach the observer of the product groups path.
    assertEquals(0, productGroups.changes);

    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    // Two inserts in one batch, both into the product groups base URI.
    for (int groupId = 1; groupId <= 2; groupId++) {
      operations.add(ContentProviderOperation.newInsert(ProviderUris.Companion.baseUri(AUTHORITY))
          .withValue("pta", "ATB").withValue("groupId", groupId).build());
    }
    resolver.applyBatch(AUTHORITY, operations);
    // The batch must notify only once, even though it makes two inserts, and must leave the ticket
    // observer untouched.
    assertEquals(1, productGroups.changes);
    assertEquals(3, tickets.changes);
  }
}
