/*
 * Base for the setup wizard pages shown in the InitActivity view pager. Subclasses implement
 * onNext and call navigate to move forward or back. They call setNextEnabled to drive the
 * activity's shared Next button, which is updated only while the calling page is the current one.
 * Static fields carry values between pages, such as the session token and phone number set by the
 * phone page. Moving forward from the last page starts loading the application and launches the
 * main activity.
 */
package wizard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.callbacks.InitCallbackHolder;
import app.main.BaseApplication;
import app.main2.TabPagerAdapter;
import app.sync.AccountCleaner;

import javax.inject.Inject;

import data.QueryHandler;

import dialogs.ProgressDialogFragment;

import model.PhoneNumber;
import provider.ProviderContract;

import no.ralmelin.android.activity.BaseActivity2;
import no.ralmelin.android.activity.InitActivity;
import no.welvador.android.R;

import ticketing.Configuration;

import ui.BaseFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard fragments where the user must interact somehow in order to continue. Navigation goes
 * through the page listener attached by the InitActivity.
 */
public abstract class WizardFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger(WizardFragment.class);

    // Shared between the wizard pages
    public static String sessionToken;
    /**
     * Set by the phone page when a request is sent, and read again by its rebind.
     */
    public static PhoneNumber lastPhoneNumber;
    /**
     * Set when a rebind of an existing profile starts.
     */
    public static boolean profileCreated = false;
    /** The e-mail page's entries, kept for the pages after it. */
    public static final Bundle savedState = new Bundle();
    public static final String WIZARD_SAVED_STATE_EMAIL = "wizard_email";
    public static final String WIZARD_SAVED_STATE_SEND_RECEIPT = "wizard_send_receipt";
    public static final String WIZARD_SAVED_STATE_PASSWORD = "wizard_password";

    public Configuration config;

    @Inject public AccountCleaner profileRepository;

    /**
     * Null until attached; while it is null, navigate and the button update in setNextEnabled do
     * nothing.
     */
    public TabPagerAdapter.PageListener listener;

    /**
     * Position of this page in the pager, compared with the current item to decide whether this
     * page owns the Next button.
     */
    public int pageIndex;
    /**
     * Last value given to setNextEnabled, kept even when the button is not updated.
     */
    public boolean enabled = false;


    @Override
    public final void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, nothing further to do
            } else {
                // Permission denied, nothing further to do
            }
        }
    }


    @Override public final void onResume() {
        super.onResume();
        getUserVisibleHint();
    }


    /** Called upon advancing to the next page. Derived classes must override this method. */
    public abstract void onNext();


    @SuppressWarnings("ConstantConditions")
    public final void navigate (boolean next) {
        if (listener != null) {
            // The listener is cast to InitCallbackHolder, whose activity field gives access to the
            // pager and its adapter.
            InitActivity initActivity = ((InitCallbackHolder) listener).activity;

            if (next) {
                // With three pages, current item 0 or 1 moves to the following page; on item 2 the
                // application is loaded instead.
                if (initActivity.viewPager.getCurrentItem() < initActivity.pagerAdapter.fragments.length - 1) {
                    initActivity.viewPager.setCurrentItem(initActivity.viewPager.getCurrentItem() + 1);
                } else {
                    // Last page: start loading the application
                    QueryHandler loader = new InitActivity.LoadHandler(initActivity);

                    // Dependencies are initialised, the provider root is queried for its _id
                    // column through LoadHandler, and then the main activity is launched with the
                    // activity's launch state and extras.
                    BaseApplication.instance.initDependencies();

                    loader.startQuery(1, ProviderContract.Root.contentUri("no.welvador.android.provider"),
                            new String[] {"_id"}, null, null, null);

                    BaseActivity2.launch(initActivity, initActivity.launchState, initActivity.launchExtras);
                }
            } else {
                // Going back is handled as a back press on the activity.
                initActivity.onBackPressed();
            }

        }
    }


    @SuppressWarnings("ConstantConditions")
    public final void setNextEnabled(boolean enabled) {
        this.enabled = enabled;

        if (listener == null) {
            return;
        }

        // Only the page currently shown may change the button, so off-screen pages cannot override
        // its state.
        if (pageIndex == ((InitCallbackHolder) listener).activity.viewPager.getCurrentItem()) {
            InitActivity init = ((InitCallbackHolder) listener).activity;
            init.nextButton.setEnabled(enabled);
        }

    }

    /** Set a keyboard to be visible or invisible */
    public static void setKeyboardVisible(View view, boolean visible) {
        Context c = view.getContext();
        // Without an input method service the call does nothing.
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        if (visible) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public final void showProgress() {
        // Any existing progress dialog is closed first, so only one "dialog_progress" is shown at
        // a time.
        dismissProgress();
        Bundle args = new Bundle();
        args.putInt("arg_message", R.string.status_loading);
        // Not cancelable, so the user cannot dismiss it while a request runs; it stays until
        // dismissProgress is called.
        args.putBoolean("arg_cancelable", false);
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setArguments(args);
        progressDialog.show(getChildFragmentManager(), "dialog_progress");
    }


    public final void dismissProgress() {
        // Dismiss any active progress dialogue
        Fragment progressDialog = getChildFragmentManager().findFragmentByTag("dialog_progress");
        // Only the fragment under the "dialog_progress" tag is dismissed, and only if it is a
        // DialogFragment.
        if (progressDialog != null && progressDialog instanceof DialogFragment) {
            ((DialogFragment) progressDialog).dismiss();
        }
    }


    @Override public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed());
    }

}
