package data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import hb.StoredTicket;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import model.TicketContract;
import no.ralmelin.android.utils.TrustedTime;

/**
 * The database monitor that DatabaseMonitorReceiver runs. e6.SyncQueryTask (kind 2) reads the
 * live tickets (ACTIVE, INACTIVE, DELAYED_ACTIVATION); update() then gives each the status its
 * times have at the trusted time: past validTo it is EXPIRED (DELAYED_ACTIVATION_EXPIRED if it
 * was never activated), from validFrom on ACTIVE, before validFrom INACTIVE (a DELAYED_ACTIVATION
 * ticket stays so). Only rows whose status changes are written.
 */
public final class DatabaseMonitor {

    public final Logger logger = LoggerFactory.getLogger(DatabaseMonitor.class);
    public final ContentResolver contentResolver;
    public final String authority;
    /** The routine runs here, off the main thread that delivers broadcasts. */
    public final Scheduler scheduler = Schedulers.io();

    public DatabaseMonitor(ContentResolver contentResolver, String authority) {
        this.contentResolver = contentResolver;
        this.authority = authority;
    }

    /** The status the ticket has at the given time. */
    public static TicketContract.Status statusAt(StoredTicket ticket, DateTime now) {
        // Example: validFrom 10:00, validTo 12:00. At 11:00 the ticket is ACTIVE, at 12:00 EXPIRED
        // and at 09:00 INACTIVE. The delayed flag only changes the expired and not-yet-valid
        // results.
        boolean delayed = ticket.status == TicketContract.Status.DELAYED_ACTIVATION;
        // !isBefore makes both bounds inclusive: at exactly validTo the ticket has expired, and at
        // exactly validFrom it is active.
        if (!now.isBefore(ticket.validTo)) {
            return delayed ? TicketContract.Status.DELAYED_ACTIVATION_EXPIRED : TicketContract.Status.EXPIRED;
        }
        if (!now.isBefore(ticket.validFrom)) {
            return TicketContract.Status.ACTIVE;
        }
        return delayed ? TicketContract.Status.DELAYED_ACTIVATION : TicketContract.Status.INACTIVE;
    }

    /** Writes the changed statuses in one batch; returns how many tickets changed. */
    public int update(List<StoredTicket> tickets) throws RemoteException, OperationApplicationException {
        // One trusted time for the whole list, so every ticket is judged at the same instant.
        DateTime now = TrustedTime.currentDateTime();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (StoredTicket ticket : tickets) {
            TicketContract.Status status = statusAt(ticket, now);
            // An unchanged status builds no operation.
            if (status != ticket.status) {
                // The old status is part of the selection, so a row changed meanwhile is left alone.
                operations.add(ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(TicketContract.contentUri(authority), ticket.id))
                        .withSelection("status=?", new String[]{ticket.status.name()})
                        .withValue("status", status.name())
                        .build());
            }
        }
        // With nothing changed the provider is not called at all and 0 is returned.
        if (!operations.isEmpty()) {
            contentResolver.applyBatch(authority, operations);
        }
        // This counts operations built, not rows written: a row changed meanwhile matches nothing
        // but is still counted.
        return operations.size();
    }
}
