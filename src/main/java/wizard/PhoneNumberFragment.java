/*
 * Collects the user's mobile number on a wizard page and asks the server to create a mobile
 * profile for it, moving on to the next page when the request completes. onNext normalises the
 * typed number and builds a random session token, which it keeps in WizardFragment's shared static
 * fields. It then subscribes ProfileCreateCallback to the request, running it on the io scheduler
 * and delivering results on the main scheduler. Server errors are routed by error code to dialogs,
 * and dialog buttons come back through the event bus to onDialogResult, which may rebind an
 * existing profile via createProfile. On success the SMS retriever is started so a verification
 * code can be received for five minutes.
 */
package wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import actions.CompletionAction;

import alerts.AlertDialogFragment;
import alerts.ErrorDialogs;

import api.MobileNumber;

import app.sync.AccountCleaner;
import app.sync.AccountTask;
import app.sync.ProfileService;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.observers.DisposableCompletableObserver;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import dialogs.DialogFactory;

import java.util.concurrent.Executor;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.FailureHandler;

import model.PhoneNumber;

import no.priteria.routeplanner.common.service.ServiceCallback;
import no.welvador.android.R;

import phone.VerifyPhoneNumberFragment;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import profile.RebindMobileProfileRequest;

import ui.SimpleTextWatcher;

import util.Preconditions;

import verification.CodeReceiver;
import verification.ProfileManager;
import verification.ReceiverCleanup;
import verification.ReceiverRegistration;

public final class PhoneNumberFragment extends WizardFragment {

    public static final Logger LOG = LoggerFactory.getLogger(PhoneNumberFragment.class);

    /**
     * Its preferences field holds the privacy policy choice that PrivacyPolicyFragment writes
     * under "fara_privacy_policy_enabled".
     */
    @Inject public ProfileService preferences;
    @Inject public ProfileManager profileManager;
    /**
     * Callbacks are delivered on the "main" scheduler while the network work runs on the "io" one.
     */
    @Inject @Named("main") public Scheduler observeScheduler;
    @Inject @Named("io") public Scheduler subscribeScheduler;

    /**
     * Holds every callback subscribed here so onDestroy can cancel them all at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public EditText phoneInput;
    public TextView messageView;
    /**
     * True while a request for lastPhoneNumber is in flight or has succeeded;
     * ProfileCreateCallback.onError clears it so the next tap sends a fresh request.
     */
    public boolean creatingProfile = false;


    @Override
    public final void onNext() {
        // Next stays disabled until the request finishes or the text watcher re-enables it after
        // an edit.
        setNextEnabled(false);
        phoneInput.clearFocus();

        String input = phoneInput.getText().toString();
        boolean agreedToPrivacyPolicy = preferences.preferences.getBoolean("fara_privacy_policy_enabled", false);

        // Try to parse the phone number, and use the default country prefix if the number has no prefix
        String number = input.replaceAll("[^\\d+]+", "");
        // Everything except digits and plus signs has already been stripped, so "+47 123 45 678"
        // arrives here as "+4712345678".
        Matcher matcher = PhoneNumber.PREFIX_PATTERN.matcher(number);
        String prefix;
        // When the pattern matches, group 2 is the prefix and group 3 the number; otherwise the
        // whole stripped string is the number and the dataset's default countryPrefix is used.
        if (matcher.matches()) {
            prefix = matcher.group(2);
            number = matcher.group(3);
        } else {
            prefix = datasetPreferences.countryPrefix;
        }
        final PhoneNumber phoneNumber = new PhoneNumber(prefix, number);

        // Skip the request if one was already sent for this number
        if (creatingProfile && phoneNumber.equals(lastPhoneNumber)) {
            // A repeated tap on the same number after a request was sent only advances the wizard;
            // PhoneNumber.equals decides whether the number is the same.
            setNextEnabled(true);
            navigate(true);
            return;
        }

        // A non-cancelable progress dialog covers the page until the callback dismisses it.
        showProgress();

        // Generate a new session token with digits, symbols, upper and lower case characters,
        // no line breaks and no leading or trailing whitespace
        final Pattern passwordPattern = Pattern.compile(
                "^(?=.*\\d)(?=.*\\W+)(?=\\S)(?!.*[\n])(?=.*[A-Z])(?=.*[a-z]).*\\S$");

        SecureRandom random = new SecureRandom();
        // Tokens are drawn until one passes the pattern; the alphabet includes spaces, so a draw
        // that starts or ends with a space, or lacks a digit, a symbol or either letter case, is
        // discarded and redrawn.
        do {
            final StringBuilder builder = new StringBuilder(32);

            String validCharacters = "0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ abcdefghijklmnopqrstuvwxyz _-+.,$%@&";

            // Each of the 32 positions is picked uniformly from the alphabet by
            // SecureRandom.nextInt.
            for (int i = 0; i < 32; i++) {
                builder.append(validCharacters.charAt(random.nextInt(validCharacters.length())));
            }

            // sessionToken is the static field shared by all wizard pages, so later pages see the
            // token sent here.
            sessionToken = builder.toString();

        } while (!passwordPattern.matcher(sessionToken).matches());

        // Both are set before the request, so the duplicate check above already applies while it
        // is running.
        lastPhoneNumber = phoneNumber;
        creatingProfile = true;

        // The same callback class handles this request and the rebind in createProfile.
        ProfileCreateCallback callback = new ProfileCreateCallback();
        profileRepository
            .requestProfile(
                new MobileNumber(phoneNumber.prefix, phoneNumber.number),
                null,
                null,
                sessionToken,
                agreedToPrivacyPolicy
            )
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler)
            .subscribe(callback);
        // Added so that disposing the fragment cancels delivery to a destroyed view.
        disposables.add(callback);
    }

    /**
     * Receives the result of the phone number hint picker; results with any request code other
     * than 8 are ignored.
     */
    @Override public final void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 8) return; // Request code not recognised

        switch (resultCode) {
            case Activity.RESULT_OK: {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                // The phone number id must carry the plus prefix
                String id = credential.getId().trim();
                // A hint id of "4712345678" becomes "+4712345678"; setting the text fires the text
                // watcher, which enables Next if the number is valid.
                if (!id.startsWith("+")) id = "+" + id;

                phoneInput.setText(id);

                break;
            }

            // With no hints available the field is left empty for manual entry.
            case CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE:
                break;
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_wizard_phonenumber, container, false);

        messageView = v.findViewById(R.id.fwph_textView_message);

        // Create input text field, wrap in custom phone number text watcher
        phoneInput = v.findViewById(R.id.fwph_autoCompleteTextView_phone);
        // The phone input type brings up a dial-pad keyboard, and IME_ACTION_NEXT routes the
        // keyboard's action key to PhoneEditorActionListener.
        phoneInput.setInputType(InputType.TYPE_NUMBER_VARIATION_NORMAL | InputType.TYPE_CLASS_PHONE);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneInput.setOnEditorActionListener(new PhoneEditorActionListener(this, 1));
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only when Patterns.PHONE matches and the text is at most 15
                // characters; 16 characters disable Next and show messageView, which is hidden
                // again once the text is 15 characters or fewer.
                setNextEnabled(
                    s != null
                        && Patterns.PHONE.matcher(s).matches()
                        && s.length() <= 15
                );
                if (s.length() > 15) {
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }
        });

        // Gaining focus also shows the soft keyboard.
        phoneInput.setOnFocusChangeListener((field, hasFocus) -> {
            if (hasFocus) {
                setKeyboardVisible(phoneInput, true);
            }
            // An empty number: the phone number hint is offered, once.
            if (hasFocus && phoneInput.length() == 0 && getChildFragmentManager().findFragmentByTag("phone_hint") == null) {
                // The "phone_hint" tag lookup above prevents a second hint fragment from being
                // added while one is attached.
                getChildFragmentManager().beginTransaction().add(new VerifyPhoneNumberFragment(), "phone_hint").commit();
            }
        });

        return v;
    }


    @Override public final void onDestroy() {
        // Cancels pending profile requests and the SMS cleanup timer; disposing the timer chain
        // runs its doFinally cleanup early.
        disposables.dispose();
        super.onDestroy();
    }


    @Override public final void onStart() {
        super.onStart();
        // Dialog results arrive through the bus only between onStart and onStop.
        bus.register(this);
    }


    @Override public final void onStop() {
        bus.unregister(this);
        super.onStop();
    }


    @com.squareup.otto.Subscribe
    public void onDialogResult(AlertDialogFragment.DialogResult result) {
        String tag = result.dialog.getTag();
        if (tag == null) {
            return;
        }

        Activity activity = getActivity();
        assert activity != null;

        switch (tag) {
            case "pnf_dialog_profile_disabled":
            case "pnf_dialog_unknown_exception": {
                activity.finish();
                break;
            }

            case "pnf_dialog_profile_in_use": {
                switch (result.button) {
                    // Button 1 rebinds the existing profile to this number; button 2 gives up and
                    // closes the activity.
                    case 1: {
                        createProfile();
                        break;
                    }

                    case 2: {
                        dismissProgress();
                        activity.finish();

                        break;
                    }
                }

                break;
            }
        }

    }

    /**
     * Rebinds an existing mobile profile to lastPhoneNumber: AccountTask runs first on the io
     * scheduler, then rebindMobileProfile is called, and completion or failure goes through
     * ProfileCreateCallback as in onNext.
     */
    public final void createProfile() {
        if (lastPhoneNumber != null) {
            // A static flag shared with the other wizard pages.
            profileCreated = true;
            final boolean agreedToPrivacyPolicy = preferences.preferences.getBoolean("fara_privacy_policy_enabled", false);
            AccountCleaner repository = profileRepository;
            MobileNumber number = AccountCleaner.toMobileNumber(lastPhoneNumber);
            RebindMobileProfileRequest request = new RebindMobileProfileRequest();
            request.mobileNumber = number;
            request.privacyPolicyAccepted = agreedToPrivacyPolicy;
            ProfileCreateCallback callback = new ProfileCreateCallback();
            Completable.fromAction(new AccountTask(1, repository, number))
                .andThen(repository.profileApi.rebindMobileProfile(repository.clientId, request))
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler)
                .subscribe(callback);
            disposables.add(callback);
        } else {
            // Without a number there is nothing to rebind, so only the progress dialog left from
            // onNext is closed.
            dismissProgress();
        }
    }

    /**
     * Handles the result of both the profile request and the rebind on the main scheduler, reading
     * and writing the outer fragment's state.
     */
    public final class ProfileCreateCallback extends DisposableCompletableObserver {

        @Override
        public final void onComplete() {
            dismissProgress();
            // Kept true so that pressing Next again with the same number skips a new request.
            creatingProfile = true;
            setNextEnabled(true);
            navigate(true);

            // Start the client and clean up after five minutes
            ProfileManager manager = profileManager;
            Context context = PhoneNumberFragment.this.requireContext();
            // The SMS retriever is started first; ReceiverRegistration runs on the main thread
            // only if that start succeeds, and FailureHandler handles a failed start.
            SmsRetrieverClient client = SmsRetriever.getClient(context);
            CodeReceiver receiver = new CodeReceiver();
            Task<Void> task = client.startSmsRetriever();
            ServiceCallback onSuccess = new ServiceCallback(1, new ReceiverRegistration(manager, receiver));
            Executor executor = TaskExecutors.MAIN_THREAD;
            task.addOnSuccessListener(executor, onSuccess);
            task.addOnFailureListener(executor, new FailureHandler(19, manager));

            // Completable.timer rejects a null scheduler with "scheduler is null".
            Completable timer = Completable.timer(5L, TimeUnit.MINUTES, manager.scheduler);
            // doFinally runs ReceiverCleanup when the five-minute timer ends or when the observer
            // is disposed, so the receiver and task are released after five minutes or when the
            // fragment is destroyed, whichever comes first.
            Completable cleanup = timer.doFinally(new ReceiverCleanup(manager, receiver, task));
            CallbackCompletableObserver observer = new CallbackCompletableObserver(new ErrorConsumer(0), new CompletionAction(1));
            cleanup.subscribe(observer);
            disposables.add(observer);
        }

        @Override public final void onError(Throwable t) {
            // Cleared first so a later Next resends the request.
            creatingProfile = false;

            if (Preconditions.hasErrorCode("PROFILE_ALREADY_EXIST", t)) {
                // With reuse configured, the existing profile is rebound without asking; otherwise
                // a dialog asks the user and its answer returns through onDialogResult. The
                // progress dialog stays up in both cases.
                if (datasetPreferences.shouldReuseProfile()) {
                    createProfile();
                } else {
                    DialogFactory.profileInUse()
                        .show(getChildFragmentManager(), "pnf_dialog_profile_in_use");
                }

            } else if (Preconditions.hasErrorCode("MOBILE_PROFILE_DISABLED_OR_LOCKED", t)) {
                final FragmentActivity activity = getActivity();
                // A visible page shows a dialog whose result finishes the activity; a hidden page
                // with a live activity finishes it directly; otherwise only a warning is logged.
                if (isVisible() && activity != null) {
                    String help = profileStore.getSupportContact();
                    DialogFactory.messageDialog(
                        new String[] {
                            activity.getString(R.string.app_name), help
                        },
                        R.string.exception_profile_disabled_or_locked)
                    .show(getChildFragmentManager(), "pnf_dialog_profile_disabled");

                } else if (activity != null && !activity.isFinishing()) {
                    activity.finish();

                } else {
                    LOG.warn("Profile was blocked, but user has already closed the app");
                }

            } else if (Preconditions.hasErrorCode("DATE_HEADER_VERIFICATION", t)) {
                ErrorDialogs.dateVerification(getContext(), new ErrorDialogs.FinishActivityListener(getActivity()))
                    .show();

            } else if (
                Preconditions.hasErrorCode("VALIDATION", t)
                    || Preconditions.hasErrorCode("SMS_SEND", t)
                    || Preconditions.hasErrorCode("ILLEGAL_INPUT", t)
            ) {
                // Invalid phone number
                dismissProgress();
                // Shown with the support contact; the user stays on the page to correct the
                // number.
                DialogFactory.messageDialog(
                    new String[] { profileStore.getSupportContact() },
                    R.string.wizard_phone_invalid
                ).show(getChildFragmentManager(), "pnf_dialog_invalid_phone_number");

            } else {
                // Unknown error
                dismissProgress();
                // This tag makes onDialogResult finish the activity.
                DialogFactory.forException(t).show(getChildFragmentManager(), "pnf_dialog_unknown_exception");
            }
        }
    }

}
