package ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import app.sync.ProfileStore;
import cancel.CancelHandler;
import dagger.android.HasAndroidInjector;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.BehaviorSubject;
import no.ralmelin.android.support.bundle.Fragment;
import prefs.DatasetPreferences;

/**
 * The base of the purchase and wizard screens. It gets the event bus, the profile store and the settings from
 * the app's injector when attached, keeps the screen's subscriptions until its view goes, reports
 * its lifecycle events, runs tasks on the main thread and ends the screen by telling its host,
 * through the bus, that it is cancelled.
 */
public abstract class BaseFragment extends Fragment {

    @Inject public Bus bus;
    @Inject public ProfileStore profileStore;
    @Inject public DatasetPreferences datasetPreferences;
    public AppInfo appInfo;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final BehaviorSubject<Lifecycle.Event> lifecycleEvents = BehaviorSubject.create();

    public BaseFragment() {
        // Observed from construction, so the subject sees every lifecycle event; a late subscriber
        // gets only the latest one.
        getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> lifecycleEvents.onNext(event));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        ((HasAndroidInjector) context.getApplicationContext()).androidInjector().inject(this);
        appInfo = new AppInfo(context);
        // The fields are injected before super.onAttach, so they are already set for any code run
        // from there.
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // clear, not dispose, so tasks scheduled once a new view is created still run.
        disposables.clear();
        super.onDestroyView();
    }

    /** Runs the task on the main thread, unless the view goes first. */
    public final void schedule(Action task) {
        // Subscribing on the main thread runs the task there later, even when called from it; an
        // error in it goes to RxJava's global error handler.
        disposables.add(Completable.fromAction(task).subscribeOn(AndroidSchedulers.mainThread()).subscribe());
    }

    public final void finish(Bus bus) {
        bus.post(new CancelHandler.CancelEvent());
    }
}
