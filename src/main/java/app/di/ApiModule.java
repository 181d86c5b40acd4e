/*
 * Both bindings hand their dependencies to ProviderFactory and cast the Object it returns;
 * @Singleton makes the component call each at most once.
 */
package app.di;

import android.app.Application;
import android.content.SharedPreferences;

import javax.inject.Provider;
import javax.inject.Singleton;

import api.TicketingApi;
import app.config.ClientConfig;
import app.sync.ProviderFactory;
import dagger.Module;
import dagger.Provides;
import prefs.DatasetPreferences;

/**
 * The settings and the Retrofit sales client, built by the shared
 * factory (app.sync.ProviderFactory, kinds 1 and 2).
 */
@Module
public class ApiModule {

    @Provides
    @Singleton
    static DatasetPreferences datasetPreferences(Provider<Application> application,
            Provider<SharedPreferences> preferences) {
        return (DatasetPreferences) new ProviderFactory(application, preferences, null, 1).get();
    }

    /**
     * Not static, unlike the other binding, because the module instance itself is passed to
     * ProviderFactory.
     */
    @Provides
    @Singleton
    TicketingApi ticketingApi(Provider<ApiClientFactory> factory, Provider<ClientConfig> config) {
        return (TicketingApi) new ProviderFactory(this, factory, config).get();
    }
}
