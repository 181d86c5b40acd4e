/*
 * Dagger factory that creates a new object on every get(): DatasetPreferences when kind is 1,
 * otherwise a TicketingApi built from a ClientConfig.
 */
package app.sync;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.config.ClientConfig;
import app.di.ApiClientFactory;
import app.di.ApiModule;
import api.TicketingApi;
import prefs.DatasetPreferences;

/**
 * One factory serves two bindings, and kind picks which object get() builds.
 */
public final class ProviderFactory implements Factory {

    public final int kind;
    public final Provider contextProvider;
    public final Provider prefsProvider;
    public final Object extraProvider;

    /**
     * For kind 1, contextProvider must yield an Application and prefsProvider a SharedPreferences;
     * baseUrlProvider is stored in extraProvider.
     */
    public ProviderFactory(Provider contextProvider, Provider prefsProvider, Provider baseUrlProvider, int kind) {
        this.kind = kind;
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
        this.extraProvider = baseUrlProvider;
    }

    /**
     * Kind 2 sends get() to the default branch; the module is kept in extraProvider and cast back
     * to ApiModule there.
     */
    public ProviderFactory(ApiModule module, Provider contextProvider, Provider prefsProvider) {
        this.kind = 2;
        this.extraProvider = module;
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 1:
                // These casts throw ClassCastException if the providers yield other types.
                return new DatasetPreferences(
                        (Application)this.contextProvider.get(),
                        (SharedPreferences)this.prefsProvider.get());
            default:
                ApiModule module = (ApiModule)this.extraProvider;
                // Any kind other than 1 lands here. The first provider must supply an
                // ApiClientFactory and the second a ClientConfig.
                final TicketingApi clientInstance = ((ApiClientFactory)this.contextProvider.get()).create((ClientConfig)this.prefsProvider.get());
                // Fails with an exception instead of letting a null client reach injection
                // targets.
                Preconditions.checkNotNullFromProvides(clientInstance);
                return clientInstance;
        }
    }
}
