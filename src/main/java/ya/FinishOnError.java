/*
 * Handles a failed result of a receiver's pending work. It logs the error through the ticket
 * notification receiver's logger, then finishes the PendingResult so the broadcast ends even when
 * the work failed.
 */
package ya;

import android.content.BroadcastReceiver;

import io.reactivex.functions.Consumer;
import no.ralmelin.android.notification.TicketNotificationBroadcastReceiver;

/** Logs the failure of a receiver's asynchronous work and ends it. */
public final class FinishOnError implements Consumer<Throwable> {

    public final BroadcastReceiver.PendingResult result;

    public FinishOnError(BroadcastReceiver.PendingResult result) {
        this.result = result;
    }

    @Override
    public void accept(Throwable error) {
        TicketNotificationBroadcastReceiver.logger.error("Scheduling the ticket notifications failed", error);
        result.finish();
    }
}
