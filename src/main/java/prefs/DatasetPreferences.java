package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import account.ProfileInfo;
import model.PaymentMethod;
import no.welvador.android.R;

import java.util.UUID;

import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's settings: dataset versions and states, the online flag and the trusted-time base,
 * kept in one SharedPreferences.
 */
public class DatasetPreferences {
    /**
     * One logger shared by every instance.
     */
    public static final Logger LOG = LoggerFactory.getLogger(DatasetPreferences.class);

    /**
     * The three version keys hold decimal strings, so the getters return strings such as "12".
     */
    public static final String BASE_VERSION = "dataset_base_version";
    public static final String GEO_VERSION = "dataset_geo_version";
    public static final String PRODUCT_VERSION = "dataset_product_version";
    public static final String BASE_STATUS = "dataset_base_status";
    public static final String PRODUCT_STATUS = "dataset_product_status";
    /** The stored mobile profile: its id, customer id, session password and device id. */
    public static final String PROFILE_ID = "ProfileId";
    /**
     * These key strings name stored values; changing one leaves what was stored under the old key
     * unread.
     */
    public static final String CUSTOMER_ID = "Username";
    public static final String CUSTOMER_PASSWORD = "Password";
    public static final String DEVICE_ID = "device_id";

    /**
     * The context is kept for resources and system services for this object's life.
     */
    public final Context context;
    public final SharedPreferences preferences;
    /** The country calling code of a phone number given without one. */
    public final String countryPrefix;
    /** Set when a request failed for want of a connection, cleared when the server answers. */
    public boolean offline;

    public DatasetPreferences(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        // Read once, when the object is built; a later resource change is not picked up here.
        this.countryPrefix = context.getString(R.string.country_prefix);
    }

    /** Whether the wizard may take over a profile that the phone number already has without asking. */
    public boolean shouldReuseProfile() {
        return context.getResources().getBoolean(R.bool.reuse_profile);
    }

    /** Saves the trusted-time base that TrustedTime.restoreFromPrefs reads back. */
    public static void w(Context context, long wallBaseMillis, long realtimeBaseMillis, long offsetMillis) {
        // Writes to the default SharedPreferences, not to this object's preferences, so it can be
        // called without an instance. apply updates memory at once and writes to disk later.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("OfflineLastMillis", wallBaseMillis)
                .putLong("OfflineLastRealtime", realtimeBaseMillis)
                .putLong("OfflineLastOffset", offsetMillis)
                .apply();
    }

    public String getBaseDatasetVersion() {
        // "0" while no base dataset version has been stored.
        return preferences.getString(BASE_VERSION, "0");
    }

    public String getGeoDatasetVersion() {
        return preferences.getString(GEO_VERSION, "0");
    }

    public String getProductDatasetVersion() {
        return preferences.getString(PRODUCT_VERSION, "0");
    }

    public void setBaseVersion(int version) {
        // Stored as a decimal string: version 12 is kept as "12".
        preferences.edit().putString(BASE_VERSION, Integer.toString(version)).apply();
    }

    public void setProductVersion(int version) {
        preferences.edit().putString(PRODUCT_VERSION, Integer.toString(version)).apply();
    }

    public void setBaseDatasetStatus(int status) {
        preferences.edit().putInt(BASE_STATUS, status).apply();
    }

    public void setProductDatasetStatus(int status) {
        preferences.edit().putInt(PRODUCT_STATUS, status).apply();
    }

    public void setOnline() {
        offline = false;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or active network both count as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The installed app's version code; 0 if the package can't be read. */
    public int getAppVersionCode() {
        try {
            // Flags 0: only the basic package info is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The stored mobile profile's credentials; null while no profile is stored. */
    public ProfileInfo profileInfo() {
        String account = preferences.getString(CUSTOMER_ID, null);
        String key = preferences.getString(CUSTOMER_PASSWORD, null);
        // Both the account and the key must be stored; either one missing gives null.
        if (account == null || key == null) {
            return null;
        }
        // The profile id is stored separately, so it can be null here while the credentials are
        // stored.
        return new ProfileInfo(preferences.getString(PROFILE_ID, null), account, key, deviceId());
    }

    /** This installation's device id (sent with its push token): made at first need, then kept. */
    public String deviceId() {
        // The first call creates a random UUID and stores it. Later calls read the stored id,
        // because apply updates memory at once.
        String deviceId = preferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /** Whether a complete mobile profile is stored: its id as well as its credentials. */
    public boolean isProfileComplete() {
        ProfileInfo info = profileInfo();
        // Credentials alone are not enough; the profile id must be stored as well.
        return info != null && info.profileId != null;
    }

    public boolean hasProfile() {
        return profileInfo() != null;
    }

    /** Whether the Buy tab orders the one product group directly (set by ProductGroupChangedService). */
    public boolean isSimplifiedUi() {
        // False while the setting has never been stored.
        return preferences.getBoolean(context.getString(no.welvador.android.R.string.pref_simplified_ui), false);
    }

    /** The device's push token once one is stored, else null. */
    public String getPushToken() {
        return preferences.getString("push_token", null);
    }

    /** Keeps the device's push token (FaraMessagingService, on a new token). */
    public void setPushToken(String token) {
        preferences.edit().putString("push_token", token).apply();
    }

    /**
     * The preferred payment method (pref_payment_method), as the settings keep it: a card by its
     * card name, any other method by its id (PreferredPaymentMethodPreference); null while none is
     * stored or listed. A card whose row is gone (just deleted) is still the card by its name.
     */
    public PaymentMethod getPaymentMethod() {
        // The stored value is a card name or a method id in decimal, as setPaymentMethod writes
        // it.
        String key = preferences.getString(context.getString(R.string.pref_payment_method), null);
        if (key == null) {
            return null;
        }
        // Both selection arguments are the same key. It matches a card by its name, or a row with
        // no card by the method's id. Column 0 is the method id; column 1 is the card's name, else
        // the method's name.
        try (Cursor cursor = context.getContentResolver().query(
                PaymentMethod.Uris.build("no.welvador.android.provider"),
                new String[]{"PTAPaymentMethodsTable.id", "IFNULL(CreditCardTable.name, PTAPaymentMethodsTable.name)"},
                "CreditCardTable.name=? OR (CreditCardTable.name IS NULL AND PTAPaymentMethodsTable.id=?)",
                new String[]{key, key}, null)) {
            // With no matching row, an all-digit key is taken as a method id that is no longer
            // listed, so the result is null. Any other key is still treated as a card, by its
            // name.
            return cursor != null && cursor.moveToFirst() ? new PaymentMethod(cursor.getString(1), cursor.getInt(0), null)
                    : TextUtils.isDigitsOnly(key) ? null : new app.model.CreditCardPayment(key, null);
        }
    }

    /** Keeps a payment method as the preferred one, as the settings do: a card by its name, any other by its id. */
    public void setPaymentMethod(PaymentMethod method) {
        // method must not be null. A card is stored by its name; any other method is stored by its
        // code, so code 3 is kept as "3".
        preferences.edit().putString(context.getString(R.string.pref_payment_method),
                method instanceof app.model.CreditCardPayment ? method.name : Integer.toString(method.code)).apply();
    }

    /** The preferred payment method, else the first type the app sells with. */
    public PaymentMethod getDefaultPaymentMethod() {
        PaymentMethod preferred = getPaymentMethod();
        // PAYMENT_TYPES must have at least one entry, or this throws.
        return preferred != null ? preferred : new PaymentMethod(null, PaymentMethod.PAYMENT_TYPES[0].id, null);
    }

    public DateTimeZone getTimeZone() {
        // The JVM's current default zone; it is not stored in the preferences.
        return DateTimeZone.getDefault();
    }
}
