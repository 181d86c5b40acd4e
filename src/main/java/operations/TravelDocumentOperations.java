/*
 * Builds the content provider inserts that store one downloaded ticket. The first insert is the
 * ticket row, and one insert follows for each product in the order, each pointing back to the
 * ticket row. The ticket's status is worked out when the list is built, using
 * DatabaseMonitor.statusAt with the caller's now. That means a batch applied later still carries
 * the status as of that moment.
 */
package operations;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import data.DatabaseMonitor;
import hb.StoredTicket;
import model.TicketCategory;
import model.TicketContract;
import product.Products;
import provider.ProviderContract;

/**
 * The inserts that store a downloaded ticket: its TravelDocumentTable row, with the
 * status its times give it now, as the database monitor would (a ticket the server lists as
 * DELAYED_ACTIVATION stays so until valid), and a TicketCountTable row per product of its order
 * ("2 Voksen"), which refers back to the ticket row.
 */
public final class TravelDocumentOperations {

    public static final Logger logger = LoggerFactory.getLogger(TravelDocumentOperations.class);

    /**
     * The provider authority that builds both the ticket row's uri and each count row's uri.
     */
    private static final String AUTHORITY = "no.welvador.android.provider";

    private TravelDocumentOperations() {
    }

    /**
     * Returns the ticket insert at index 0, followed by the count inserts. The list has to be
     * applied as one batch in this order, because every count row reads the ticket row's new id
     * from result 0.
     */
    public static ArrayList<ContentProviderOperation> createOperations(String ptaShortName,
            DateTimeFormatter sqlDateFormatter, Products products, DateTime now, String transactionReferenceId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("orderId", products.order.orderId);
        values.put("travelDocumentId", products.ticket.travelDocumentId);
        values.put("productGroup", String.valueOf(products.order.productGroupId));
        values.put("productClass", products.order.productClass);
        // Only the exact string "DELAYED_ACTIVATION" maps to DELAYED_ACTIVATION. Any other server
        // status, including null, starts as INACTIVE before statusAt adjusts it for now.
        TicketContract.Status listed = "DELAYED_ACTIVATION".equals(products.order.status)
                ? TicketContract.Status.DELAYED_ACTIVATION : TicketContract.Status.INACTIVE;
        // A temporary StoredTicket with id 0 carries the listed status and the validity and
        // download times into statusAt. The status returned for now is stored by its enum name.
        values.put("status", DatabaseMonitor.statusAt(new StoredTicket(0, listed, new DateTime(products.ticket.validFrom),
                new DateTime(products.ticket.validUntil), products.ticket.downloaded), now).name());
        // All three times are stored as text in the format of the caller's SQL formatter.
        values.put("validFrom", sqlDateFormatter.print(products.ticket.validFrom));
        values.put("validTo", sqlDateFormatter.print(products.ticket.validUntil));
        values.put("downloadTime", sqlDateFormatter.print(products.ticket.downloaded));
        values.put("paymentMethodId", products.order.paymentMethod);
        values.put("transactionReferenceId", transactionReferenceId);
        values.put("fromZoneId", products.order.fromZone);
        values.put("toZoneId", products.order.toZone);
        operations.add(ContentProviderOperation.newInsert(TicketContract.contentUri(AUTHORITY)).withValues(values).build());
        // A null product list gives no count rows, so the batch holds only the ticket insert.
        List<TicketCategory.Ticket> counts = products.order.products == null ? List.of() : products.order.products;
        for (TicketCategory.Ticket product : counts) {
            // withValueBackReference("ticket", 0) fills the ticket column with the id from result
            // 0. For example, a product with count 2 and name "Voksen" gives count_name "2
            // Voksen".
            operations.add(ContentProviderOperation.newInsert(ProviderContract.getContentUri(AUTHORITY, "TicketCountTable"))
                    .withValueBackReference("ticket", 0)
                    .withValue("count_name", product.count + " " + product.name)
                    .build());
        }
        return operations;
    }
}
