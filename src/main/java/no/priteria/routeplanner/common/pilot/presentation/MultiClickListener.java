/*
 * Shows the stored dialog on click when kind is 3, using the stored fragment's context; other
 * kinds do nothing here.
 */
package no.priteria.routeplanner.common.pilot.presentation;

import android.view.View;

import app.ordersummary.PeriodDetailsFragment;
import dialogs.ProductCountDialog;

/** Click listener of several buttons; kind 3 opens the period duration dialog again. */
public final class MultiClickListener implements View.OnClickListener {

    public final int kind;
    public final PeriodDetailsFragment fragment;
    public final ProductCountDialog dialog;

    public MultiClickListener(int kind, PeriodDetailsFragment fragment, ProductCountDialog dialog) {
        this.kind = kind;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (kind == 3) {
            // requireContext throws if the fragment is not attached when the click arrives.
            dialog.show(fragment.requireContext());
        }
    }
}
