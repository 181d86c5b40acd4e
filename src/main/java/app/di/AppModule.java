/*
 * Most bindings read ClientConfig, so the API key, secret, PTA id and base URL reach both API
 * clients and the repositories from one object. Bindings marked @Singleton are built once per
 * component, and the rest are built anew on each injection. Each @ContributesAndroidInjector
 * method gives dagger-android one subcomponent for the listed class, so only listed classes can be
 * member-injected this way.
 */
package app.di;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.otto.Bus;

import javax.inject.Singleton;

import api.TicketingApi;
import app.config.ClientConfig;
import app.info.InfoDetailFragment;
import app.info.InfoListFragment;
import app.push.PushRegistrar;
import app.push.PushTokenManager;
import app.push.TopicSubscriber;
import app.sync.ClientTokenHolder;
import app.sync.ElementRepository;
import app.sync.AccountCleaner;
import app.sync.ProfileService;
import app.sync.ProfileStore;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import javax.inject.Named;
import no.ralmelin.android.privacypolicy.PrivacyPolicyActivity;
import verification.ProfileManager;
import wizard.NameFragment;
import wizard.PhoneNumberFragment;
import wizard.SummaryFragment;
import wizard.TermsFragment;
import wizard.WizardEmailFragment;
import bus.BusProvider;
import config.SignatureConfig;
import dagger.Module;
import dagger.Provides;
import no.ralmelin.android.purchase.VippsPaymentFragment;
import purchase.OrderFragment;
import app.ordersummary.SelectProductClassFragment;
import app.ordersummary.TicketsFragment;
import dagger.android.ContributesAndroidInjector;
import data.DatabaseMonitor;
import net.jalvovia.ApiClient;
import no.ralmelin.android.firebase.FirebaseInitService;
import no.ralmelin.android.service.ProductGroupChangedService;
import no.ralmelin.android.storage.DatabaseMonitorReceiver;
import prefs.DatasetPreferences;
import global.ScreenTrackerHolder;
import no.ralmelin.android.database.FaraDatabase;
import persistence.PushMessageDao;

/**
 * The app's bindings. The sales settings come from ClientConfig (resources, with the
 * base URL overridable in the default SharedPreferences), which is read once, when the component
 * is built in Application.onCreate. The receivers, services, activities and fragments listed
 * last get their members injected through dagger-android.
 */
@Module
public abstract class AppModule {

    /** The authority DatabaseProvider is declared with in the manifest. */
    static final String PROVIDER_AUTHORITY = "no.welvador.android.provider";

    /**
     * Unscoped, so each injection asks PreferenceManager again; it is the same default file where
     * ClientConfig looks up BASE_URL_KEY.
     */
    @Provides
    static SharedPreferences sharedPreferences(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Scoped, so the constructor reads the resources and the saved base URL once; a base URL saved
     * after that reaches neither API client until the component is built again.
     */
    @Provides
    @Singleton
    static ClientConfig clientConfig(Application application) {
        return new ClientConfig(application);
    }

    /**
     * A new factory per injection is cheap because it holds no state, and the TicketingApi it
     * builds is kept by ApiModule's singleton.
     */
    @Provides
    static ApiClientFactory apiClientFactory() {
        return new ApiClientFactory();
    }

    /**
     * The legacy client takes the same base URL, key, secret, app id and version as the Retrofit
     * client, so both address one server; it also gets DatasetPreferences and a new
     * SignatureConfig.
     */
    @Provides
    @Singleton
    static ApiClient apiClient(Application application, DatasetPreferences settings, ClientConfig config) {
        return new ApiClient(application, settings, config.baseUrl, config.apiKey, config.apiSecret,
                config.clientAppId, config.clientVersion, new SignatureConfig());
    }

    /**
     * Unscoped, yet every caller gets the one static BusProvider.bus, the bus AlertDialogFragment
     * posts its DialogResult to.
     */
    @Provides
    static Bus bus() {
        return BusProvider.bus;
    }

    /**
     * ProfileStore is kept once and reads DatasetPreferences, while ProfileService below is made
     * anew per injection and reads the plain SharedPreferences; both are given the PTA id.
     */
    @Provides
    @Singleton
    static ProfileStore profileStore(DatasetPreferences settings, TicketingApi api, ClientConfig config) {
        return new ProfileStore(settings, api, config.ptaId);
    }

    @Provides
    static ProfileService profileService(SharedPreferences preferences, TicketingApi api, ClientConfig config) {
        return new ProfileService(preferences, api, config.ptaId);
    }

    @Provides
    @Singleton
    static ProfileManager profileManager(Application application, AccountCleaner accounts) {
        return new ProfileManager(application, accounts, AndroidSchedulers.mainThread());
    }

    @Provides
    @Named("io")
    static Scheduler ioScheduler() {
        return Schedulers.io();
    }

    @Provides
    @Named("main")
    static Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * The token manager and registrar are built here, not injected, so they exist only inside this
     * one TopicSubscriber.
     */
    @Provides
    @Singleton
    static TopicSubscriber topicSubscriber(Application application, DatasetPreferences settings, TicketingApi api,
            ClientConfig config) {
        return new TopicSubscriber(new PushTokenManager(application), new PushRegistrar(settings, api, config.ptaId));
    }

    /**
     * One DAO from the FaraDatabase instance; this binding also serves AppComponent.messageDao()
     * for the screens with the drawer.
     */
    @Provides
    @Singleton
    static PushMessageDao messageDao(Application application) {
        return FaraDatabase.getInstance(application).pushMessageDao();
    }

    /**
     * Returns the static ScreenTrackerHolder.instance, so every injection shares it even though
     * the binding is unscoped.
     */
    @Provides
    static ScreenTrackerHolder screenTracker() {
        return ScreenTrackerHolder.instance;
    }

    /**
     * ElementRepository and the contact holder below are unscoped: each injection gets a new one,
     * with the singleton TicketingApi and the PTA id.
     */
    @Provides
    static ElementRepository elementRepository(TicketingApi api, ClientConfig config) {
        return new ElementRepository(api, config.ptaId);
    }

    /** The contacts of the information screen are asked for with the PTA id. */
    @Provides
    static ClientTokenHolder contactRepository(TicketingApi api, ClientConfig config) {
        return new ClientTokenHolder(api, config.ptaId);
    }

    /**
     * The monitor is built with PROVIDER_AUTHORITY; TicketCursorAdapter spells the same authority
     * as a literal, so a changed authority must be changed in both.
     */
    @Provides
    @Singleton
    static DatabaseMonitor databaseMonitor(Application application) {
        return new DatabaseMonitor(application.getContentResolver(), PROVIDER_AUTHORITY);
    }

    /**
     * Each method below makes dagger-android generate a subcomponent for its return type; only
     * that type matters, and the method is never called.
     */
    @ContributesAndroidInjector
    abstract DatabaseMonitorReceiver databaseMonitorReceiver();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.notification.TicketNotificationBroadcastReceiver ticketNotificationBroadcastReceiver();

    @ContributesAndroidInjector
    abstract FirebaseInitService firebaseInitService();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.firebase.FaraMessagingService faraMessagingService();

    @ContributesAndroidInjector
    abstract ProductGroupChangedService productGroupChangedService();

    @ContributesAndroidInjector
    abstract VippsPaymentFragment vippsPaymentFragment();

    /**
     * OrderFragment and the other purchase fragments in this list get their members from the
     * application component, since this module is installed there.
     */
    @ContributesAndroidInjector
    abstract OrderFragment orderFragment();

    @ContributesAndroidInjector
    abstract creditcard.CreditCardFragment creditCardFragment();

    @ContributesAndroidInjector
    abstract purchase.CompletePurchaseFragment completePurchaseFragment();

    @ContributesAndroidInjector
    abstract InfoListFragment infoListFragment();

    @ContributesAndroidInjector
    abstract InfoDetailFragment infoDetailFragment();

    @ContributesAndroidInjector
    abstract TermsFragment termsFragment();

    @ContributesAndroidInjector
    abstract wizard.PrivacyPolicyFragment wizardPrivacyPolicyFragment();

    @ContributesAndroidInjector
    abstract PhoneNumberFragment phoneNumberFragment();

    @ContributesAndroidInjector
    abstract NameFragment nameFragment();

    @ContributesAndroidInjector
    abstract WizardEmailFragment wizardEmailFragment();

    @ContributesAndroidInjector
    abstract SummaryFragment summaryFragment();

    @ContributesAndroidInjector
    abstract PrivacyPolicyActivity privacyPolicyActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.privacypolicy.PrivacyPolicyFragment privacyPolicyFragment();

    @ContributesAndroidInjector
    abstract TicketsFragment ticketsFragment();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.TicketsActivity ticketsActivity();

    @ContributesAndroidInjector
    abstract purchase.QrCodeFragment qrCodeFragment();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.TransferActivity transferActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.SettingsActivity settingsActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.DeleteProfileActivity deleteProfileActivity();

    @ContributesAndroidInjector
    abstract SelectProductClassFragment selectProductClassFragment();

    @ContributesAndroidInjector
    abstract app.ordersummary.SelectTicketFragment selectTicketFragment();

    @ContributesAndroidInjector
    abstract app.ordersummary.PeriodDetailsFragment periodDetailsFragment();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.DataGrafikkActivity dataGrafikkActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.TravelPlannerActivity travelPlannerActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.BusStopActivity busStopActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.TravelCardActivity travelCardActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.ProductDefinitionActivity productDefinitionActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.OrderActivity orderActivity();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.information.InformationActivity informationActivity();

    @ContributesAndroidInjector
    abstract app.order.ProductOrderFragment productOrderFragment();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.rti.StopMonitoringActivity stopMonitoringActivity();

    @ContributesAndroidInjector
    abstract app.stopmonitoring.StopMonitoringFragment stopMonitoringFragment();

    @ContributesAndroidInjector
    abstract app.ordersummary.OrderSummaryFragment orderSummaryFragment();

    @ContributesAndroidInjector
    abstract no.ralmelin.android.activity.MessageActivity messageActivity();

    /**
     * A class that needs injected members needs a line like these; without it, its injection fails
     * at run time because no injector factory is bound for it.
     */
    @ContributesAndroidInjector
    abstract app.ordersummary.MessageListFragment messageListFragment();
}
