/*
 * Builds a horizontal row in code: label, price, minus button, quantity and plus button, in that
 * order. The two buttons report the row's category to the listener. Both fields are read only when
 * a click happens, so they must be set before the first click. The other methods only set shown
 * text and accessibility descriptions, so the row keeps no count of its own.
 */
package widgets;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import listeners.TicketListener;
import model.TicketCategory;

/**
 * A row of the ticket picker: the traveller category, its price, and minus, quantity and
 * plus, which tell the listener.
 */
public final class TicketRowView extends LinearLayout {

    public TicketCategory category;
    public TicketListener listener;
    public final TextView labelView;
    public final TextView priceView;
    public final Button decrementButton;
    public final TextView quantityView;
    public final Button incrementButton;

    public TicketRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        labelView = new TextView(context);
        priceView = new TextView(context);
        decrementButton = new Button(context);
        decrementButton.setText("-");
        quantityView = new TextView(context);
        incrementButton = new Button(context);
        incrementButton.setText("+");
        // Width 0 with weight 1 makes the label fill whatever width the other four views leave,
        // and those four keep their wrapped size.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(priceView);
        addView(decrementButton);
        addView(quantityView);
        addView(incrementButton);
        // Category and listener are read at click time, not here, so the row can be given another
        // category without new click listeners.
        decrementButton.setOnClickListener(v -> listener.decrement(category));
        incrementButton.setOnClickListener(v -> listener.increment(category));
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    public void setPriceText(CharSequence text) {
        priceView.setText(text);
    }

    /**
     * Shown as plain decimal text; for example, 3 becomes "3". Nothing is stored beyond the text.
     */
    public void setQuantity(int quantity) {
        quantityView.setText(Integer.toString(quantity));
    }

    public void setContentDescriptionDecrement(CharSequence description) {
        decrementButton.setContentDescription(description);
    }

    public void setContentDescriptionIncrement(CharSequence description) {
        incrementButton.setContentDescription(description);
    }

    /**
     * The product description goes on the label view, and the value description on the quantity
     * view.
     */
    public void setContentDescriptionProduct(CharSequence description) {
        labelView.setContentDescription(description);
    }

    public void setContentDescriptionValue(CharSequence description) {
        quantityView.setContentDescription(description);
    }
}
