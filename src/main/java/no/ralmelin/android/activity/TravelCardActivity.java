package no.ralmelin.android.activity;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import no.welvador.android.R;

/** Own piece: the travel-card screen; it asks for the card to be held to the phone, or says that the phone has no NFC. */
public final class TravelCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
        view.setPadding(padding, padding, padding, padding);
        view.setText(NfcAdapter.getDefaultAdapter(this) == null ? R.string.travel_card_no_nfc : R.string.travel_card_hold);
        setContentView(view);
    }
}
