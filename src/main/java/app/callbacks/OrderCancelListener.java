/*
 * Treats cancelling a dialog on the order screen as leaving it. The activity sets result code 5
 * and finishes, the same result MultiDialogClickListener kind 1 sets.
 */
package app.callbacks;

import android.content.DialogInterface;

import no.ralmelin.android.activity.OrderActivity;

public final class OrderCancelListener implements DialogInterface.OnCancelListener {
    public final OrderActivity activity;

    public OrderCancelListener(final OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.setResult(5);
        activity.finish();
    }
}
