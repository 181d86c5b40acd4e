/*
 * Routes a click to the fragment: kind 0 starts a product purchase using the clicked view's
 * context, and any other kind opens the stop picker.
 */
package app.stopmonitoring;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final StopMonitoringFragment owner;

    public ClickHandler(StopMonitoringFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            owner.openStopPicker();
            return;
        }
        owner.startProductPurchase(view.getContext());
    }
}
