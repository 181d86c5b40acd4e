/*
 * Reacts to a dialog being dismissed, with kind choosing the effect. Kind 0 ends the order screen
 * with a cancelled result, kind 1 makes the summary fragment go back, and any other kind has the
 * select ticket fragment post its close event.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

import no.ralmelin.android.activity.OrderActivity;
import app.ordersummary.OrderSummaryFragment;
import app.ordersummary.SelectTicketFragment;

public final class ReceiptDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Any value above 1 takes the select ticket branch, so target must then be that fragment.
     */
    public final int kind;
    public final Object target;

    public ReceiptDismissListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // kind selects how the target is handled
        switch (kind) {
            case 0:
                OrderActivity activity = (OrderActivity) target;
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 1:
                OrderSummaryFragment fragment = (OrderSummaryFragment) target;
                fragment.goBack();
                break;
            default:
                SelectTicketFragment ticketFragment = (SelectTicketFragment) target;
                ticketFragment.postCloseEvent();
                break;
        }
    }
}
