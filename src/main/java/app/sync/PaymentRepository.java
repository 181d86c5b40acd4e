package app.sync;

import app.model.CreditCardPayment;
import io.reactivex.Completable;

import javax.inject.Inject;

import account.ProfileInfo;
import api.TicketingApi;
import io.reactivex.Single;
import prefs.DatasetPreferences;
import profile.MobileProfile;

/**
 * What the payment screens pay through: the sales API, the PTA the app sells for (its short
 * name, which the payment calls name), the profile store, and the Vipps set-up.
 */
public final class PaymentRepository {

    public final TicketingApi api;
    public final String ptaShortName;
    public final ProfileStore store;
    public final VippsApi vippsApi;

    /**
     * The injected ptaId is what the payment calls send as the PTA's short name.
     */
    @Inject
    public PaymentRepository(TicketingApi api, String ptaId, ProfileStore store) {
        this.api = api;
        this.ptaShortName = ptaId;
        this.store = store;
        // VippsApi shares this API client and settings, so it reads the same stored credentials.
        this.vippsApi = new VippsApi(api, store.settings);
    }

    /** Deletes a registered card of the stored customer at the sales server: by its registration id, else by its name. */
    public Completable deleteCard(CreditCardPayment card) {
        // Read at call time, so the card is deleted for the credentials stored now. A registration
        // id, when present, wins over the name.
        ProfileInfo info = store.settings.profileInfo();
        return card.registrationId != null
                ? api.deleteCardRegistrationById(ptaShortName, info.profileId, card.registrationId, info.account, info.key)
                : api.deleteCardRegistrationByName(ptaShortName, info.profileId, card.name, info.account, info.key);
    }

    /** The first step of a Vipps payment. */
    public static final class VippsApi {

        public final TicketingApi api;
        public final DatasetPreferences settings;

        public VippsApi(TicketingApi api, DatasetPreferences settings) {
            this.api = api;
            this.settings = settings;
        }

        /** Loads the stored customer's profile at the PTA; fails while no profile is stored. */
        public Single<MobileProfile> preparePayment(String ptaShortName) {
            // Read on each call, so a profile stored after construction is picked up.
            ProfileInfo info = settings.profileInfo();
            if (info == null) {
                // Returned as an error Single, not thrown, so the failure reaches the subscriber.
                return Single.error(new IllegalArgumentException("No mobile profile stored"));
            }
            return api.getMobileProfile(info.account, info.key, ptaShortName, info.profileId);
        }
    }
}
