package cards;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import no.welvador.android.R;

/**
 * A travel card that was read: its serial number, its status when the card is not in
 * use, the standard stored-value purse in its own place, and below it the other purses, in a list
 * that shows a text until the first purse replaces it.
 */
public final class TravelCardView extends CardView {

    public enum Status {
        PENDING, BLOCKED
    }

    public final TextView serialView;
    public final TextView statusView;
    public final FrameLayout purseSlot;
    public final LinearLayout purseContainer;
    /** The number of purses in purseContainer, where the next one goes. */
    public int purseCount;

    public TravelCardView(Context context) {
        super(context);
        inflate(context, R.layout.view_travel_card, this);
        serialView = findViewById(R.id.vtc_serial);
        statusView = findViewById(R.id.vtc_status);
        purseSlot = findViewById(R.id.vtc_purse);
        purseContainer = findViewById(R.id.vtc_purses);
    }

    public void setSerialnumber(String serialNumber) {
        // The serial number is formatted into the travel_card_number string.
        serialView.setText(getContext().getString(R.string.travel_card_number, serialNumber));
    }

    public void setStatus(Status status) {
        // Any status other than PENDING shows the blocked text.
        statusView.setText(status == Status.PENDING ? R.string.travel_card_status_pending : R.string.travel_card_status_blocked);
        // This class only ever shows the status view; nothing here hides it again.
        statusView.setVisibility(VISIBLE);
    }

    public void setPurse(PurseView purse) {
        // Clearing first keeps one purse in the slot, so a second call replaces the first.
        purseSlot.removeAllViews();
        purseSlot.addView(purse);
    }
}
