/*
 * Base activity that injects its dependencies, sets up the toolbar and runs profile loading,
 * sales-version broadcasts and privacy-policy prompts over the activity lifecycle. onCreate
 * injects the fields before anything reads them. onStart registers the SalesVersionReceiver, loads
 * the stored profile through eventBus and adds a PrivacyPolicyListener to policyRegistry; onStop
 * removes the listener, disposes the subscriptions, unregisters the receiver and dismisses the
 * loading dialog. Each loaded profile goes through onProfileUpdated into eventSubject, which
 * onResume subscribes to, and a profile that passes its filter triggers a sales-version download.
 * onResume also requests a profile refresh when the last check is stale, and onActivityResult
 * reloads the profile when request 8 returns RESULT_OK.
 */
package no.ralmelin.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Stack;

import account.AccountAction;
import app.sync.AccountCleaner;
import app.sync.PaymentRepository;
import app.sync.ProfileStore;

import alerts.Alerts;

import net.jalvovia.ApiClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

import app.callbacks.ActionCallback;
import app.callbacks.PrivacyPolicyDialogRunnable;

import prefs.DatasetPreferences;

import no.ralmelin.android.firebase.FirebaseInitService;
import no.ralmelin.android.service.DownloadIntentService;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;

import org.joda.time.Interval;

import policy.PolicyEvent;
import policy.PolicyListener;
import policy.PolicyRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import profile.MobileProfile;

import tickets.TicketConfiguration;

import tracking.TrackingService;

/**
 * Common {@link AppCompatActivity} logic and utility functions.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public final static Logger LOG = LoggerFactory.getLogger(BaseActivity.class);
    /**
     * Cached reference to application settings.
     */
    @Inject public DatasetPreferences settings;
    /**
     * The injected fields are set by AndroidInjection.inject in onCreate and are null before that
     * call.
     */
    @Inject public ApiClient syncHelper;
    @Inject public PaymentRepository sessionManager;
    @Inject public ProfileStore eventBus;
    /**
     * Privacy policy listener registry.
     */
    @Inject public PolicyRegistry policyRegistry;
    /**
     * Used by onActivityResult to reload the profile after request 8 succeeds.
     */
    @Inject public AccountCleaner authService;
    @Inject public TrackingService trackingService;
    /**
     * Toolbar for this activity.
     */
    public Toolbar toolbar;
    /**
     * Reference to version receiver, if available.
     */
    public SalesVersionReceiver salesReceiver;
    /**
     * Dialog shown when the profile could not be loaded.
     */
    public Dialog loadingDialog;
    /**
     * Internal disposables list
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Privacy policy listener
     */
    public PrivacyPolicyListener privacyListener;
    /**
     * Event subject for internal broadcast.
     */
    public final BehaviorSubject<MobileProfile> eventSubject = BehaviorSubject.create();
    /**
     * Whether privacy policy handling is enabled within this activity.
     */
    public boolean privacyCheckEnabled = true;
    /**
     * Tags of the fragments shown through showFragment, the newest on top; a host pops its own.
     */
    public final Stack<String> stack = new Stack<>();

    /**
     * Shows the fragment in place of the one shown, as the activity's content; with addToBackStack
     * the change is on the back stack, so popping it brings the previous fragment back.
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // replace removes every fragment currently in android.R.id.content before adding the new
        // one, and the tag lets it be found later with findFragmentByTag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry is named with the same tag, so it can be popped by name.
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous: the fragment is attached on a later main-loop pass, and a commit
        // after the state is saved throws IllegalStateException.
        transaction.commit();
        // The tag is pushed whether or not the change went on the back stack, so this stack can
        // hold tags that have no back-stack entry.
        stack.push(tag);
    }

    /**
     * eventSubject is a BehaviorSubject, so it also replays this profile to anyone who subscribes
     * later, such as the next onResume. A logged-in user whose registration is not marked
     * complete, but who has a push token, also gets FirebaseInitService started.
     */
    public void onProfileUpdated(MobileProfile profile) {
        eventSubject.onNext(profile);
        // getClass() throws NullPointerException here if eventBus was never injected.
        eventBus.getClass();
        // A missing registrationComplete key reads as false, so a user with no stored flag counts
        // as not registered.
        if (profile.isLoggedIn() && !settings.preferences.getBoolean("registrationComplete", false) && settings.getPushToken() != null) {
            FirebaseInitService.startService(this);
        }
    }

    /**
     * Removes the listener from policyRegistry and dismisses its dialog if that dialog is showing,
     * then clears the field. A second call finds privacyListener null and does nothing.
     */
    public final void unregisterPrivacyListener() {
        PrivacyPolicyListener newPrivacyListener = privacyListener;
        if (newPrivacyListener != null) {
            policyRegistry.listeners.remove(newPrivacyListener);
            newPrivacyListener = privacyListener;
            Dialog alertDialog = newPrivacyListener.dialog;
            if (alertDialog != null && alertDialog.isShowing()) {
                newPrivacyListener.dialog.dismiss();
            }
            privacyListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called before the request-code check, so the superclass still passes every result on to
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 8) {
            return;
        }
        // On RESULT_OK the profile is loaded on the io scheduler and passed through AccountAction,
        // and errors are only logged. Any other result, including a cancel, finishes this activity
        // and the activities below it in the task that share its affinity.
        if (resultCode == Activity.RESULT_OK) {
            AccountCleaner accountCleaner = this.authService;
            AccountAction onProfileUpdated = new AccountAction(accountCleaner, 0);
            // The subscription is not added to disposables, so onStop's clear does not cancel this
            // load.
            accountCleaner.loadProfile().flatMapCompletable(onProfileUpdated).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> { }, e -> LOG.warn("Profile not fetched", e));
        } else {
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so that restored fragments and subclass code
        // already see the @Inject fields filled in.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback event for activity destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback event for activity pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after the subclass's onCreate has set the content view, so
        // R.id.toolbar can be found in the layout.
        super.onPostCreate(savedInstanceState);
        // A toolbar that a subclass has already set is kept. When the layout has no toolbar the
        // field stays null and the lookup is repeated on the next onPostCreate.
        if (toolbar == null) {
            Toolbar newToolbar = findViewById(R.id.toolbar);
            toolbar = newToolbar;
            if (newToolbar != null) {
                setSupportActionBar(newToolbar);
            }
        }
        // Up is enabled for any action bar, including one that comes from the theme when the
        // layout has no toolbar view.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BehaviorSubject<MobileProfile> subject = this.eventSubject;
        subject.getClass();
        // hide() gives subscribers an Observable that cannot be cast back to the subject to push
        // values.
        Observable<MobileProfile> profileSource = subject.hide();
        boolean refreshProfile = false;
        ActionCallback filter = new ActionCallback(0, this);
        // The predicate ignores the emitted profile and passes it only when
        // ActionCallback.test(TicketConfiguration.SOLD) returns true.
        Observable<MobileProfile> flowable = profileSource.filter(profile -> filter.test(TicketConfiguration.SOLD)).observeOn(AndroidSchedulers.mainThread());
        // Each profile that passes the filter sends a SALES_SERVICE_VERSIONS action, and errors
        // and completion are ignored.
        DisposableObserver<MobileProfile> subscriber = new DisposableObserver<MobileProfile>() {
            @Override
            public final void onNext(MobileProfile data) {
                DownloadIntentService.sendActionIntent(BaseActivity.this, "no.ralmelin.android.SALES_SERVICE_VERSIONS");
            }

            @Override
            public final void onComplete() {
            }

            @Override
            public final void onError(Throwable error) {
            }
        };
        flowable.subscribe(subscriber);
        // Kept in disposables so that onStop's clear disposes it.
        disposables.add(subscriber);
        DatasetPreferences newSettings = this.settings;
        if (newSettings.hasProfile()) {
            // A missing key reads as 0. With lastChecked 1,000,000 and now 4,000,000 the gap is
            // 3,000,000 ms and nothing happens; with now 5,000,000 the gap is 4,000,000, above
            // 3,600,000, so a refresh is requested.
            long lastChecked = newSettings.preferences.getLong("ProfileLastChecked", 0L);
            long now = TrustedTime.currentTrustedMillis();
            // Refresh when the clock went backwards or the last check is older than an hour
            if (now < lastChecked || new Interval(lastChecked, now).toDurationMillis() > 3600000L) {
                refreshProfile = true;
            }
        }
        if (refreshProfile) {
            DownloadIntentService.sendActionIntent(this, "no.ralmelin.android.MOBILE_PROFILE");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is created once and reused over start/stop cycles; it is registered here
        // and unregistered in onStop.
        if (salesReceiver == null) {
            salesReceiver = new SalesVersionReceiver(settings);
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        SalesVersionReceiver receiver = salesReceiver;
        receiver.getClass();
        // Registered with LocalBroadcastManager, so it only gets broadcasts sent through that
        // manager inside this app.
        broadcastManager.registerReceiver(receiver, new IntentFilter("no.ralmelin.android.SALES_SERVICE_VERSIONS"));
        // Delivered on the main thread so that the observer can touch dialogs.
        io.reactivex.Single<MobileProfile> profileSingle = eventBus.load().observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver<MobileProfile> profileObserver = new DisposableSingleObserver<MobileProfile>() {
            @Override
            public final void onSuccess(MobileProfile profile) {
                BaseActivity activity = BaseActivity.this;
                // Passes the profile on and then dismisses any error dialog left over from an
                // earlier failed load.
                activity.onProfileUpdated(profile);
                Dialog dialog = activity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    activity.loadingDialog = null;
                }
            }

            @Override
            public final void onError(Throwable throwable) {
                BaseActivity activity = BaseActivity.this;
                Dialog dialog = activity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    activity.loadingDialog = null;
                }
                // Any earlier dialog is dismissed first so that only one error dialog is
                // referenced; the new one is stored so the next success or onStop can dismiss it.
                activity.loadingDialog = Alerts.showErrorDialog(activity);
            }
        };
        // Without a stored profile there is none to load (nor an error to show): the wizard makes one.
        if (settings.hasProfile()) {
            profileSingle.subscribe(profileObserver);
            disposables.add(profileObserver);
        }
        if (privacyCheckEnabled) {
            // A new listener is created on each start, and onStop removes it again through
            // unregisterPrivacyListener.
            PrivacyPolicyListener listener = privacyListener = new PrivacyPolicyListener(this);
            policyRegistry.listeners.add(listener);
        }
        // Ticket updates are requested on every start, with or without a stored profile.
        DownloadIntentService.sendActionIntent(this, "no.ralmelin.android.UPDATE_TICKETS");
    }

    @Override
    public void onStop() {
        // The listener and the pending profile observers are removed first, so they get no more
        // events once the activity has stopped.
        unregisterPrivacyListener();
        disposables.clear();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        SalesVersionReceiver receiver = salesReceiver;
        if (receiver != null) {
            instance.unregisterReceiver(receiver);
        }
        // The dialog is dismissed, but the field keeps its reference until the next profile load
        // dismisses it again and clears it.
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Receiver for dataset update events.
     */
    public static final class SalesVersionReceiver extends BroadcastReceiver {
        public final DatasetPreferences settings;

        public SalesVersionReceiver(DatasetPreferences settings) {
            this.settings = settings;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Acts only on a SALES_SERVICE_VERSIONS intent whose States extra is 1. The action is
            // matched ignoring case, a null action fails the match, and a missing extra reads as
            // -2, which is ignored.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!"no.ralmelin.android.SALES_SERVICE_VERSIONS".equalsIgnoreCase(action)) {
                return;
            }
            int state = intent.getIntExtra("States", -2);
            if (state == 1) {
                // Stores the wall-clock time, while onResume uses TrustedTime for the profile
                // check.
                long now = System.currentTimeMillis();
                DatasetPreferences settings = this.settings;
                settings.getClass();
                settings.preferences.edit().putLong("DatasetsLastChecked", now).apply();
            }
        }
    }

    /**
     * Checks if privacy policy has been accepted, otherwise show forcible dialog.
     */
    public static final class PrivacyPolicyListener implements PolicyListener {
        public static final Logger LOG = LoggerFactory.getLogger(PrivacyPolicyListener.class);
        /**
         * Read here and by unregisterPrivacyListener to find a dialog that is showing.
         */
        public AlertDialog dialog;
        public final Activity activity;

        public PrivacyPolicyListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPolicyStatus(PolicyEvent policyEvent) {
            String status = policyEvent.getStatus();
            // Throws NullPointerException for a null status before any comparison is made.
            status.getClass();
            boolean currentPolicy;
            // CURRENT_PRIVACY_POLICY_NOT_ACCEPTED sets currentPolicy to true,
            // PRIVACY_POLICY_NOT_ACCEPTED sets it to false, and every other status returns without
            // action.
            if (!status.equals("CURRENT_PRIVACY_POLICY_NOT_ACCEPTED")) {
                if (!status.equals("PRIVACY_POLICY_NOT_ACCEPTED")) {
                    return;
                }
                currentPolicy = false;
            } else {
                currentPolicy = true;
            }
            Dialog shownDialog = dialog;
            // While a dialog is showing, repeated events add no second one.
            if (shownDialog != null && shownDialog.isShowing()) {
                return;
            }
            PrivacyPolicyDialogRunnable runnable = new PrivacyPolicyDialogRunnable(this, currentPolicy, 0);
            // subscribeOn the main thread runs the runnable there, whatever thread delivered the
            // event; the runnable gets this listener and the flag.
            io.reactivex.Completable.fromAction(runnable).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }
    }
}
