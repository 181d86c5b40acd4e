package no.ralmelin.android.activity;

import android.app.AlertDialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceFragmentCompat;

import app.main2.CreditCardAdapter;
import app.model.CreditCardPayment;
import model.CreditCardTable;
import model.PaymentMethod;
import no.ralmelin.android.preference.PreferredPaymentMethodPreference;
import no.welvador.android.R;

/**
 * The settings (R.xml.preferences, in SettingsFragment), opened from the main screen's
 * menu: the preferred payment method that the Buy tab starts with, the ticket and receipt
 * settings; below them the saved cards (CreditCardAdapter), one tap to delete one.
 */
public final class SettingsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String AUTHORITY = "no.welvador.android.provider";

    public CreditCardAdapter cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        // After recreation the restored fragment is kept rather than replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_preferences, new SettingsFragment()).commit();
        }
        cards = new CreditCardAdapter(this, settings, sessionManager, eventBus, disposables);
        ListView list = findViewById(R.id.settings_cards);
        list.setAdapter(cards);
        // A tap only asks; the card is deleted through the adapter only after OK.
        list.setOnItemClickListener((parent, view, position, id) -> {
            CreditCardPayment card = cards.getItem(position);
            new AlertDialog.Builder(this).setMessage(getString(R.string.settings_credit_cards_delete, card.name))
                    .setPositiveButton(R.string.ok, (dialog, which) -> cards.deleteRegisteredCard(card))
                    .setNegativeButton(R.string.cancel, null).show();
        });
        // Loader 0 is reused across recreation, so its last cursor is delivered again rather than
        // queried anew.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, CreditCardTable.contentUri(AUTHORITY), new String[]{"_id", "name", "registrationId"},
                null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The loader delivers a new cursor whenever the card rows change; the list takes each one.
        cards.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The loader's cursor is going away, so the list must let go of it first.
        cards.swapCursor(null);
    }

    /** The preferences; the payment methods, with the stored one, are read again whenever they change. */
    public static final class SettingsFragment extends PreferenceFragmentCompat {
        public PreferredPaymentMethodPreference paymentMethod;
        public ContentObserver methodsChanged;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            paymentMethod = findPreference(getString(R.string.pref_payment_method));
            // The main looper's handler runs onChange on the main thread, where the preference may
            // be changed.
            methodsChanged = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    readMethods();
                }
            };
            // With descendants, a change to any row below the methods' URI also reads them again.
            requireContext().getContentResolver().registerContentObserver(PaymentMethod.Contract.contentUri(AUTHORITY),
                    true, methodsChanged);
            // The observer fires only on later changes, so the methods are read once now.
            readMethods();
        }

        public void readMethods() {
            // As stored: a card's delete and its question store the method without this preference.
            paymentMethod.setValue(getPreferenceManager().getSharedPreferences().getString(paymentMethod.getKey(), null));
            new PreferredPaymentMethodPreference.PreferenceQueryHandler(paymentMethod).startQuery(0, null,
                    PaymentMethod.MethodTable.queryUri(AUTHORITY), PaymentMethod.PROJECTION, null, null, null);
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in onCreatePreferences; a registered observer keeps this
            // fragment referenced after it is gone.
            requireContext().getContentResolver().unregisterContentObserver(methodsChanged);
            super.onDestroy();
        }
    }
}
