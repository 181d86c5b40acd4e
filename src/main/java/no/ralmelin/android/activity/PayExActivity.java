package no.ralmelin.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import no.welvador.android.R;

/**
 * Own piece, a shell: the card registration screen (a card is registered for mobile card
 * payments; result 2 says one was added) is not in the build. It opens, says so, and going back
 * ends it without a card (RESULT_CANCELED).
 */
public final class PayExActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.card_registration_unavailable);
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
