package app.di;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import javax.inject.Singleton;

import api.TicketingApi;
import app.config.ClientConfig;
import app.json.GsonConverterFactory;
import app.main2.PtaSyncManager;
import app.sync.AccountCleaner;
import app.sync.ProfileStore;
import app.stopmonitoring.StopRepository;
import app.sync.TicketSync;
import app.sync.VersionStore;
import dagger.Module;
import dagger.Provides;
import dagger.android.ContributesAndroidInjector;
import dao.StopDao;
import data.ZoneRepository;
import io.reactivex.schedulers.Schedulers;
import net.jalvovia.ApiClient;
import no.ralmelin.android.dataset.DatasetIntentService;
import no.ralmelin.android.service.DownloadIntentService;
import no.ralmelin.android.service.ProductDownloadService;
import no.ralmelin.android.storage.ProductGroupRepository;
import no.welvador.android.R;
import prefs.DatasetPreferences;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import sync.PtaService;

/**
 * The bindings of the sync jobs (the download queue, the data set and product
 * downloads), whose services get their members injected through dagger-android. The PTA sync
 * manager is the one the application creates in onCreate; the plain String is the PTA's id.
 */
@Module
public abstract class SyncModule {

    @Provides
    static String ptaId(ClientConfig config) {
        return config.ptaId;
    }

    @Provides
    static PtaSyncManager ptaSyncManager() {
        // Hands out the shared instance rather than a new one.
        return PtaSyncManager.getInstance();
    }

    @Provides
    static ProductGroupRepository productGroupRepository(Application application, ClientConfig config,
            DatasetPreferences settings, ApiClient apiClient, PtaSyncManager ptaSyncManager) {
        // Reads the same provider authority as the other repositories and runs its work on the IO
        // scheduler.
        return new ProductGroupRepository(config.ptaId, AppModule.PROVIDER_AUTHORITY, Schedulers.io(),
                application.getContentResolver(), settings, apiClient, ptaSyncManager);
    }

    @Provides
    static PtaService ptaService(TicketingApi api, ClientConfig config) {
        return new PtaService(api, config.ptaId);
    }

    @Provides
    static VersionStore versionStore(TicketingApi api, DatasetPreferences settings) {
        // Unscoped: a new store per injection over the shared settings.
        return new VersionStore(api, settings);
    }

    @Provides
    static AccountCleaner accountCleaner(ProfileStore profileStore) {
        // Every cleaner wraps the singleton ProfileStore, so all of them act on the same stored
        // profile.
        return new AccountCleaner(profileStore);
    }

    /** One for the app: the transfer count found by one job is read by a later one. */
    @Provides
    @Singleton
    static TicketSync ticketSync(Application application, DatasetPreferences settings, ApiClient apiClient,
            TicketingApi api, PtaSyncManager ptaSyncManager) {
        return new TicketSync(application, settings, apiClient, api, ptaSyncManager,
                AppModule.PROVIDER_AUTHORITY);
    }

    @Provides
    static ZoneRepository zoneRepository(Application application) {
        return new ZoneRepository(application.getContentResolver(), AppModule.PROVIDER_AUTHORITY);
    }

    /** The stored stops, and their departures from the departures server by the PTA's stop ids. */
    @Provides
    static StopRepository stopRepository(ZoneRepository zoneRepository, StopDao stopDao, ClientConfig config) {
        return new StopRepository(zoneRepository, AppModule.PROVIDER_AUTHORITY, stopDao, config.ptaId);
    }

    /**
     * The departures server, at the resource departures_base_url; a URL saved under that name in
     * the default SharedPreferences overrides it. Its calls run on the IO scheduler.
     */
    @Provides
    @Singleton
    static StopDao stopDao(Application application) {
        // A saved URL wins; the resource value is only the default.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("departures_base_url", application.getString(R.string.departures_base_url));
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(StopDao.class);
    }

    /**
     * Injected through dagger-android, like the entries in AppModule.
     */
    @ContributesAndroidInjector
    abstract DownloadIntentService downloadIntentService();

    @ContributesAndroidInjector
    abstract DatasetIntentService datasetIntentService();

    @ContributesAndroidInjector
    abstract ProductDownloadService productDownloadService();
}
