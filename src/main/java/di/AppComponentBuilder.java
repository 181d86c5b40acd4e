package di;

import android.app.Application;

import app.di.AppComponent;
import dagger.BindsInstance;

/**
 * The builder of the app's Dagger component; AppComponent.Builder extends it and Dagger
 * implements it. The application given is bound as the component's Application.
 */
public interface AppComponentBuilder {

    /**
     * Must be called before build, or Dagger's generated build throws for the missing instance.
     */
    @BindsInstance
    void setApplication(Application application);

    AppComponent build();
}
