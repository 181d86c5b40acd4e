/*
 * Android application base that wires dependency injection, storage and change notification at
 * process start, and reports a fixed set of feature flags. DaggerApplication's own startup builds
 * the component through applicationInjector and injects the fields, which is why onCreate uses
 * them only after super.onCreate(). onCreate then sets the database authority, restores trusted
 * time, starts sync and registers two content observers on URIs under that authority. One observer
 * broadcasts to the database monitor and the other starts the product-group service. The static
 * instance lets updateTrustedTime, which HttpTask calls on each dated response, reach a Context.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import androidx.multidex.MultiDex;

import app.di.AppComponent;
import dagger.android.DaggerApplication;
import di.AppComponentBuilder;

import io.reactivex.plugins.RxJavaPlugins;

import net.danlew.android.joda.JodaTimeAndroid;
import net.jalvovia.ApiClient;

import java.util.Locale;

import javax.inject.Inject;

import model.ProviderUris;
import model.TicketContract;

import no.priteria.routeplanner.common.ApplicationFeatures;
import no.priteria.routeplanner.common.CommonInfo;
import no.priteria.routeplanner.common.DependencyInjection;
import no.priteria.routeplanner.common.pilot.model.PilotConfig;
import no.ralmelin.android.activity.DataGrafikkActivity;
import no.ralmelin.android.firebase.FirebaseInitService;
import no.ralmelin.android.service.ProductGroupChangedService;
import no.ralmelin.android.storage.DatabaseMonitorReceiver;
import no.ralmelin.android.storage.DatabaseProvider;
import no.ralmelin.android.utils.TrustedTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.DatasetPreferences;

import app.sync.ProfileStore;

import reporting.Reporter;

import scheduling.Scheduler;

import app.main2.PtaSyncManager;

import time.TimeService;
import time.TimeUpdater;

/**
 * Base application: sets up dependencies, storage and content observers.
 */
public abstract class BaseApplication extends DaggerApplication implements ApplicationFeatures {
    public static final Logger log = LoggerFactory.getLogger(BaseApplication.class);

    /**
     * The application instance itself.
     */
    public static BaseApplication instance;

    /**
     * Filled by the Dagger injection that runs inside super.onCreate(), so these fields are still
     * null until that call returns.
     */
    @Inject
    public DatasetPreferences datasetPreferences;
    @Inject public ApiClient httpClient;

    @Inject public ProfileStore profileStore;
    @Inject public TimeService timeService;

    /**
     * Observer that will be notified whenever there are changes in dataset.
     */
    public static final class DatabaseObserver extends ContentObserver {

        public final Context context;

        public DatabaseObserver(Context context) {
            // With a null Handler, onChange runs on a binder thread rather than a looper, and this
            // handler only sends a broadcast.
            super( null);
            this.context = context;
        }

        /**
         * Every change under the ticket paths, descendants included because the observer is
         * registered with notifyForDescendants true, sends one monitor broadcast; selfChange is
         * not read.
         */
        @Override
        public final void onChange(boolean selfChange) {
            log.debug("Dataset has been changed. Trying to notify monitor");
            DatabaseMonitorReceiver.sendMonitorBroadcast(context);
        }
    }

    public static final class ProductGroupObserver extends ContentObserver {

        public final Context context;

        public ProductGroupObserver(Context context) {
            // Same null-Handler setup as DatabaseObserver, so onChange runs off the main thread.
            super(null);
            this.context = context;
        }

        @Override
        public final void onChange(boolean selfChange) {
            log.debug("Product groups has been changed. Trying to notify service");
            // Each change sends its own start request with this action, so a burst of changes
            // starts the service once per change.
            Intent intent = new Intent(context, ProductGroupChangedService.class);
            intent.setAction("action_product_group_changed");
            context.startService(intent);
        }
    }

    /**
     * Stores the server-derived time, then sends the same monitor broadcast as a dataset change;
     * it uses the static instance that onCreate assigns as its Context.
     */
    public static void updateTrustedTime(final long newTimeMillis) {
        TrustedTime.setTrustedTime(instance, newTimeMillis);
        DatabaseMonitorReceiver.sendMonitorBroadcast(instance);
    }

    /**
     * DaggerApplication calls this during its onCreate; JodaTimeAndroid is initialised here so its
     * time-zone data is ready before any injected object is built.
     */
    @Override
    public final AppComponent applicationInjector() {
        JodaTimeAndroid.init(this);
        log.debug("Building application component");
        AppComponentBuilder builder = AppComponent.builder();
        builder.setApplication(this);
        return builder.build();
    }

    @Override public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed right after the base context is attached, before classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        // Runs the Dagger injection; every @Inject field used below is set only once this line
        // returns.
        super.onCreate();

        log.debug("call: onCreate");

        // Assigned before the other startup steps so that updateTrustedTime, which network code
        // started below may call, has a Context.
        instance = this;

        // Loads the AsyncTask class early, from the main thread.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        timeService.start();

        // Subclass hook; it runs after injection but before DatabaseProvider's authority is set.
        initDependencies();

        // Configure the DatabaseProvider:
        final String databaseAuthority = "no.welvador.android.provider";
        // Must precede TrustedTime, PtaSyncManager and the observer registrations below; the same
        // string builds both observer URIs.
        DatabaseProvider.setAuthority(databaseAuthority);

        TrustedTime.restoreFromPrefs(this);

        PtaSyncManager.init(this, databaseAuthority, httpClient, datasetPreferences);

        // Register observer to listen for changes in dataset
        getContentResolver().registerContentObserver(
                TicketContract.Paths.forAuthority(databaseAuthority), true, new DatabaseObserver(this));

        // Register observer to listen for changes in product groups
        getContentResolver().registerContentObserver(
                ProviderUris.Paths.forAuthority(databaseAuthority), true, new ProductGroupObserver(this));

        DependencyInjection.INSTANCE.init(this);
        // The route-planner module reads the app's features through CommonInfo.
        CommonInfo.getInstance().setApplicationFeatures(this);

        // Scheduled only after timeService was started and trusted time was restored above.
        Scheduler.schedule(new TimeUpdater());

        // Sends RxJava errors that no subscriber handles to Reporter instead of the default
        // handler, which rethrows them on the current thread.
        RxJavaPlugins.setErrorHandler(new Reporter());

        // Needs the injected profileStore, so it must stay after super.onCreate().
        profileStore.connected().start();

        FirebaseInitService.startService(this);
    }

    @Override
    public final void onLowMemory() {
        log.warn("Low memory condition!");
        super.onLowMemory();
    }

    /**
     * Logs the memory trim level reported by the system.
     */
    @Override
    public final void onTrimMemory(final int level) {
        final String trimMemoryDescription;
        // Maps each trim level to its name for logging only; the level is then passed on unchanged
        // to the superclass.
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                trimMemoryDescription = "COMPLETE";
                break;
            case TRIM_MEMORY_MODERATE:
                trimMemoryDescription = "MODERATE";
                break;
            case TRIM_MEMORY_BACKGROUND:
                trimMemoryDescription = "BACKGROUND";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                trimMemoryDescription = "UI_HIDDEN";
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                trimMemoryDescription = "RUNNING_CRITICAL";
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                trimMemoryDescription = "RUNNING_LOW";
                break;
            case TRIM_MEMORY_RUNNING_MODERATE:
                trimMemoryDescription = "RUNNING_MODERATE";
                break;
            default:
                // Any other level is printed with its number, e.g. 42 gives UNKNOWN(42); Locale.US
                // keeps the digits ASCII whatever the device locale.
                trimMemoryDescription = String.format(Locale.US, "UNKNOWN(%d)", level);
                break;
        }

        // UI_HIDDEN is logged as a warning, and every other level, UNKNOWN included, at debug.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            log.warn("onTrimMemory({})", trimMemoryDescription);
        } else {
            log.debug("onTrimMemory({})", trimMemoryDescription);
        }
        super.onTrimMemory(level);
    }

    @Override
    public final boolean enablePilot() {
        // getPilotConfig below returns null, so this is false; both are final, so a subclass
        // cannot change either.
        return getPilotConfig() != null;
    }

    @Override
    public final boolean showTicketLink() {
        // From here on every flag returns a constant, and being final none can be overridden by a
        // subclass.
        return true;
    }

    @Override
    public final String ticketLink() {
        return null;
    }

    @Override
    public final String customLanguage() {
        return null;
    }

    @Override
    public final PilotConfig getPilotConfig() {
        return null;
    }

    @Override
    public final boolean usePrivacyPolicy() {
        return false;
    }

    @Override
    public final boolean infoTab() {
        return false;
    }

    /**
     * Initializes dependencies; called from {@link #onCreate()}.
     */
    public abstract void initDependencies();

    /** i.e. end-of-life; this app version is not to be supported anymore. */
    @Override
    public final boolean isAppBeingPhasedOut() {
        return false;
    }

    @Override
    public final boolean enableBusInMap() {
        return false;
    }

    @Override
    public final Class getMainActivity() {
        // DataGrafikkActivity is reported as the main activity for every subclass.
        return DataGrafikkActivity.class;
    }

    @Override
    public final boolean showGlobalNotifications() {
        return false;
    }

    @Override
    public final boolean checkValidTicketPurchase() {
        return true;
    }

    @Override
    public final boolean enableDepartureDetails() {
        return false;
    }

    @Override
    public final boolean enableAdvancedSearch() {
        return true;
    }

    @Override
    public final boolean enableFirebaseAnalytics() {
        return false;
    }
}
