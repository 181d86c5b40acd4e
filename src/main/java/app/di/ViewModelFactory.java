package app.di;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;
import javax.inject.Named;

import app.sync.AccountCleaner;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import no.ralmelin.android.delete.DeleteProfileViewModel;

/**
 * Makes the app's view models with what they need from the component; here the
 * delete-profile screen's (the stored profile's accounts, Rx's computation and io schedulers).
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final AccountCleaner accounts;
    public final Scheduler ioScheduler;

    @Inject
    public ViewModelFactory(AccountCleaner accounts, @Named("io") Scheduler ioScheduler) {
        this.accounts = accounts;
        this.ioScheduler = ioScheduler;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches supertypes, so asking for ViewModel itself yields a
        // DeleteProfileViewModel.
        if (modelClass.isAssignableFrom(DeleteProfileViewModel.class)) {
            // The computation scheduler comes from Rx directly; only the IO scheduler is injected.
            return modelClass.cast(new DeleteProfileViewModel(accounts, Schedulers.computation(), ioScheduler));
        }
        // Any other view model class fails at once.
        throw new IllegalArgumentException("No view model " + modelClass.getName());
    }
}
