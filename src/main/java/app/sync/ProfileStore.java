package app.sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.util.Collection;

import account.ProfileInfo;
import api.TicketingApi;
import bus.BusProvider;
import com.squareup.otto.Bus;
import io.reactivex.Single;
import model.InformationElement;
import no.welvador.android.R;
import model.ProductClass;
import prefs.DatasetPreferences;
import profile.MobileProfile;
import ticketing.Configuration;

/**
 * Holds the customer's mobile profile, loaded from the sales server (TicketingApi) with
 * the credentials stored in the settings.
 */
public final class ProfileStore {

    public static final Logger LOG = LoggerFactory.getLogger(ProfileStore.class);

    public final DatasetPreferences settings;
    public final TicketingApi api;
    public final String ptaShortName;

    /** The profile last loaded; null until one is. */
    public volatile MobileProfile profile;
    /** Where the store's news is posted (PendingRunnable kind 1): the app's event bus. */
    public final Bus signal = BusProvider.bus;

    public ProfileStore(DatasetPreferences settings, TicketingApi api, String ptaShortName) {
        this.settings = settings;
        this.api = api;
        this.ptaShortName = ptaShortName;
    }

    /** Loads the stored customer's profile and keeps it; fails while no profile is stored. */
    public Single<MobileProfile> load() {
        ProfileInfo info = settings.profileInfo();
        if (info == null) {
            return Single.error(new IllegalStateException("No mobile profile stored"));
        }
        // The profile is kept only on success; a failed load leaves the previous one in place.
        return api.getMobileProfile(info.account, info.key, ptaShortName, info.profileId)
                .doOnSuccess(loaded -> profile = loaded);
    }

    /** The journey server's client (one for the app, from Koin). */
    public data.DataSource getService() {
        // Looked up on every call, not held in a field.
        return org.koin.java.KoinJavaComponent.get(data.DataSource.class);
    }

    /** The profile last loaded, or null. */
    public MobileProfile current() {
        return profile;
    }

    /** Where customers get help: the support contact shown in the error dialogs. */
    public String getSupportContact() {
        return settings.context.getString(R.string.support_contact);
    }

    /** The PTA's texts (its information elements) by id. */
    public Single<Configuration> loadConfiguration() {
        // With duplicate ids the later element's text wins. An empty list gives an empty
        // Configuration.
        return api.getInformationElements(ptaShortName).map(elements -> {
            Map<String, String> texts = new HashMap<>();
            for (InformationElement element : elements) {
                texts.put(element.id, element.text);
            }
            return new Configuration(texts);
        });
    }

    /** The text with this id, or null. */
    public static String getText(Configuration config, String id) {
        return config.texts.get(id);
    }

    /** The stored customer's id (the account of the stored credentials); null while none is stored. */
    public String getUserId() {
        ProfileInfo info = settings.profileInfo();
        return info == null ? null : info.account;
    }

    /** The stored mobile profile's id, the customer's reference for support; null while none is stored. */
    public String getRegistrationId() {
        ProfileInfo info = settings.profileInfo();
        return info == null ? null : info.profileId;
    }

    /** The ids of the product classes the app sells. */
    public Collection<Integer> getProductClassIds() {
        // A new list on each call, in ProductClass declaration order, so callers may change it.
        List<Integer> ids = new ArrayList<>();
        for (ProductClass productClass : ProductClass.values()) {
            ids.add(productClass.getId());
        }
        return ids;
    }

    /** Whether a product class is sold by route (zone-priced product groups for a zone pair). */
    public boolean supportsDynamicProducts(int productClassId) {
        // True for every id that getProductClassIds lists, false for any other.
        return getProductClassIds().contains(productClassId);
    }

    /** Whether a product class is sold as fixed products (the stored groups of no zone pair). */
    public boolean supportsPredefinedProducts(int productClassId) {
        return getProductClassIds().contains(productClassId);
    }

    /** The PTA's client features (PTAClientFeature rows). */
    public Features features() {
        return new Features(settings.context);
    }

    /** The PTA's client features, as stored by name in PTAClientFeature. */
    public static final class Features {
        public final android.content.Context context;

        public Features(android.content.Context context) {
            this.context = context;
        }

        /** Whether the PTA sells tickets the customer activates later (feature MANUAL_ACTIVATION). */
        public boolean hasManualActivation() {
            // try-with-resources closes the cursor. A null resource is allowed, and the check
            // below covers it.
            try (android.database.Cursor cursor = context.getContentResolver().query(
                    provider.ProviderContract.build("no.welvador.android.provider", "PTAClientFeature"),
                    new String[]{"PTAClientFeature.name"}, "PTAClientFeature.name=?", new String[]{"MANUAL_ACTIVATION"}, null)) {
                // Any row with that name turns the feature on; no value is read.
                return cursor != null && cursor.moveToFirst();
            }
        }
    }

    /** Whether the profile is active, i.e. may buy tickets and get push messages. */
    public boolean isActive(MobileProfile profile) {
        // The constant comes first, so a null status gives false. A null profile still throws.
        return "ACTIVE".equals(profile.status);
    }

    /**
     * A thread that loads the stored profile when the device is online; with no stored profile or
     * no connection it does nothing, and a failed load is only logged.
     */
    public Thread connected() {
        // The thread is returned unstarted; the caller starts it.
        return new Thread(() -> {
            // Checked before load(), which would otherwise end in an error.
            if (settings.profileInfo() == null || !settings.isNetworkAvailable()) {
                return;
            }
            try {
                // blockingGet blocks this thread, not the caller's, and rethrows the load's error
                // unchecked. It is caught here so the thread ends quietly.
                load().blockingGet();
            } catch (RuntimeException e) {
                LOG.warn("Profile not loaded", e);
            }
        }, "ProfileStore");
    }
}
