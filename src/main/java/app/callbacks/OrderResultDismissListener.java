/*
 * Reacts to a dialog being dismissed, with kind choosing the effect. Kind 0 ends the order screen
 * with result code 8, and any other kind hides the select ticket fragment's stop progress
 * indicator.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.View;

import no.ralmelin.android.activity.OrderActivity;
import app.ordersummary.SelectTicketFragment;

public final class OrderResultDismissListener implements DialogInterface.OnDismissListener {

    /**
     * Only 0 is special; every other value is treated as the fragment case, so target must then be
     * a SelectTicketFragment.
     */
    public final int kind;

    public final Object target;

    public OrderResultDismissListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        // kind selects how the target is handled
        switch (kind) {
            case 0:
                OrderActivity activity = (OrderActivity) target;
                activity.setResult(8);
                activity.finish();
                break;
            default:
                SelectTicketFragment fragment = (SelectTicketFragment) target;
                fragment.dynamicStopProgress.setVisibility(View.GONE);
                break;
        }
    }
}
