package app.ordersummary;

import android.widget.CompoundButton;

/**
 * The order summary's "send receipt" box: checking it asks for an e-mail when none is
 * entered and uses the entered one for the receipt; unchecking it sends no receipt.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final OrderSummaryFragment fragment;

    public ToggleListener(OrderSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecking always gives no e-mail, whatever is typed.
        String email = checked ? fragment.getEmailView().getText().toString().trim() : null;
        fragment.getEmailView().setEnabled(checked);
        // A blank entry counts as none: "  " trims to "" and gives null.
        fragment.setReceiptEmail(email == null || email.isEmpty() ? null : email);
        // The confirm listener may not be set yet. When it is, it gets the same receipt address.
        if (fragment.getConfirmClickListener() != null) {
            fragment.getConfirmClickListener().setReceiptEmail(fragment.getReceiptEmail());
        }
        // The dialog appears only when the box is checked and nothing usable is entered.
        if (checked && (email == null || email.isEmpty())) {
            fragment.showEmailDialog();
        }
    }
}
