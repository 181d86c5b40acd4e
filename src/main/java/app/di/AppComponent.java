package app.di;

import javax.inject.Singleton;

import app.main.BaseApplication;
import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;
import persistence.PushMessageDao;
import di.AppComponentBuilder;

/**
 * The app's Dagger component. It injects the application (the injector that
 * BaseApplication.applicationInjector() returns) and, through dagger-android, the receivers and
 * services that AppModule and SyncModule name; the screens with the drawer reach the message store
 * through it.
 */
@Singleton
@Component(modules = {AndroidInjectionModule.class, AppModule.class, ApiModule.class, SyncModule.class})
public interface AppComponent extends AndroidInjector<BaseApplication> {

    /** The store of the push messages (FaraDatabase). */
    PushMessageDao messageDao();

    // The builder's methods come from AppComponentBuilder.
    @Component.Builder
    interface Builder extends AppComponentBuilder {
    }

    // DaggerAppComponent is generated by Dagger from this interface and exists only after
    // annotation processing.
    static AppComponentBuilder builder() {
        return DaggerAppComponent.builder();
    }
}
