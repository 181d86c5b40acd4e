package no.ralmelin.android.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import javax.inject.Inject;

import api.TicketingApi;
import app.callbacks.TravelCardCallback;
import app.nfc.IsoDepTechnology;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import no.ralmelin.android.gui.view.CardReaderView;
import no.ralmelin.android.network2.sales.model.travelcard.desfire.DesfireTravelCardRequest;
import no.welvador.android.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import services.AppEventBus;

/**
 * The travel-card screen. While it is on screen, a card held to the phone comes to it
 * (NFC foreground dispatch for IsoDep cards); it reads the DESFire card's content, sends it to the
 * sales server (desfireTravelCardContent/) and shows the travel card that the server reads from it,
 * or the error (TravelCardCallback). A phone without NFC is told so.
 */
public final class TravelCardActivity extends BaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(TravelCardActivity.class);

    @Inject public TicketingApi api;
    /** Names the sales server in the error messages. */
    public AppEventBus eventBus;
    public NfcAdapter nfcAdapter;
    public CardReaderView cardReaderView;
    public ViewGroup cardContainer;
    /** Started: a read's result is shown only then. */
    public boolean active;
    public boolean cardShown;

    /**
     * An OK-only dialog titled "travel card"; OK just dismisses it.
     */
    public static void showError(TravelCardActivity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.travel_card)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_card);
        cardReaderView = findViewById(R.id.travel_card_reader);
        cardContainer = findViewById(R.id.travel_card_container);
        eventBus = new AppEventBus(syncHelper.baseUrl);
        // Null on a phone without NFC; every use below checks for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        ((TextView) findViewById(R.id.travel_card_message))
                .setText(nfcAdapter == null ? R.string.travel_card_no_nfc : R.string.travel_card_hold);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // While on screen, IsoDep cards come to this activity; SINGLE_TOP hands them to onNewIntent.
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    new Intent(this, TravelCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_MUTABLE);
            // Only ACTION_TECH_DISCOVERED for IsoDep tags; other cards don't reach this activity.
            nfcAdapter.enableForegroundDispatch(this, intent,
                    new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                    new String[][]{new String[]{IsoDep.class.getName()}});
        }
    }

    @Override
    public void onPause() {
        if (nfcAdapter != null) {
            // Foreground dispatch may only be switched off while the activity is still resumed, so
            // this comes before super.onPause.
            nfcAdapter.disableForegroundDispatch(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        active = false;
        super.onStop();
    }

    /** A card held to the phone: its content is read off the main thread, then sent to the sales server. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // IsoDep.get returns null for a tag without IsoDep.
        IsoDep isoDep = tag == null ? null : IsoDep.get(tag);
        if (isoDep == null) {
            LOG.warn("Not an IsoDep card: {}", tag);
            return;
        }
        // The previous card is cleared before the new read begins.
        resetCardViews();
        cardReaderView.setProgress(true);
        IsoDepTechnology card = new IsoDepTechnology(isoDep);
        // The card read and the server call both run on the io scheduler; the result is handled on
        // the main thread. A card taken away mid-read fails the Single, which reaches
        // TravelCardCallback as an error.
        disposables.add(Single.fromCallable(() -> DesfireTravelCardRequest.read(card))
                .flatMap(api::createDesfireTravelCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new TravelCardCallback(this)));
    }

    /** Takes the card shown away, before another is read. */
    public void resetCardViews() {
        cardContainer.removeAllViews();
        cardShown = false;
    }
}
