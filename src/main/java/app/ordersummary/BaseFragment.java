package app.ordersummary;

import androidx.fragment.app.FragmentManager;

import javax.inject.Inject;

import app.sync.ProfileStore;
import prefs.DatasetPreferences;

/**
 * The base of the ticket definition steps, each ending with a result of type T. It gets
 * the app's settings and the profile store (which knows the product classes sold) injected, and
 * goes back a step.
 */
public abstract class BaseFragment<T> extends ui.BaseFragment {

    /**
     * Both fields are null until injection has run.
     */
    @Inject public DatasetPreferences settings;
    @Inject public ProfileStore productClassConfig;

    /** Asks the ticket definition host to go back from this step. */
    public void postCloseEvent() {
        // The event carries this step's class so the host knows which step to close.
        bus.post(new events.PopEvent(getClass()));
    }

    /** Shows the previous step again; the first step ends the wizard. */
    public void goBack() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // The steps are on the parent's back stack. An empty stack means the first step, so the
        // activity finishes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            requireActivity().finish();
        }
    }
}
