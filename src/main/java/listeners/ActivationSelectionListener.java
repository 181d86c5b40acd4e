package listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.main2.TicketCategoryAdapter;
import no.welvador.android.R;

/**
 * The order summary's activation choice: row 0 lets the customer activate the ticket
 * later (delayed activation), row 1 activates it at purchase; the description tells which.
 */
public final class ActivationSelectionListener implements AdapterView.OnItemSelectedListener {
    public final TicketCategoryAdapter adapter;
    public final TextView description;

    public ActivationSelectionListener(TicketCategoryAdapter adapter, TextView description) {
        this.adapter = adapter;
        this.description = description;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 means delayed activation; the flag and the description both depend on the spinner
        // keeping this row order.
        adapter.delayedActivation = position == 0;
        description.setText(position == 0 ? R.string.summary_manual_activation_manual : R.string.summary_manual_activation_auto);
    }

    /**
     * When the selection is cleared, the last choice stays in the adapter.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
