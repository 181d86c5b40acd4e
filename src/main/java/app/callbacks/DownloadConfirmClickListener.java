/*
 * Handles the buttons of the ticket transfer confirmation dialog. Confirming sends the transfer
 * action to the download service; any other button empties the pending tickets and zeroes the
 * transfer count.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;

import no.ralmelin.android.activity.TransferActivity;
import no.ralmelin.android.service.DownloadIntentService;
import app.sync.TicketSync;

public final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {
    public final TransferActivity activity;

    public final Context context;

    public DownloadConfirmClickListener(final TransferActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DownloadIntentService.sendActionIntent(context, "no.ralmelin.android.TICKET_TRANSFER");
        } else {
            final TicketSync ticketCache = activity.ticketCache;
            ticketCache.pendingTickets.clear();
            ticketCache.transferCount = 0;
        }
        // Cleared whichever button was pressed, so the activity no longer points at a dialog that
        // is closing.
        activity.transferDialog = null;
    }
}
