package testing;

import org.koin.core.context.GlobalContext;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.main2.PtaSyncManager;
import no.ralmelin.android.database.FaraDatabase;
import no.ralmelin.android.dataset.DatasetIntentService;
import support.PermissionState;
import wizard.WizardFragment;

/**
 * Robolectric creates the app's Application once per test, but in one JVM: before each, this
 * clears what a new process would start without, the process-wide singletons that the app's
 * onCreate sets up once (Koin, the PTA sync manager), the message database, and the static state
 * of the app's screens and services (the wizard's pages, the location question asked, the data
 * sets pending); testing.Phone empties the event bus when it starts the app. (FirebaseApp keeps its first app: a second initializeApp returns it; its class
 * can't be touched this early, before the main looper.)
 */
public final class NewProcessPerApp implements TestEnvironmentLifecyclePlugin {

    /**
     * Robolectric calls this before each test's Application is created, so its onCreate finds
     * everything unset.
     */
    @Override
    public void onSetupApplicationState() {
        // Without this, starting Koin again in onCreate fails, because the last test's context is
        // still running.
        GlobalContext.INSTANCE.stopKoin();
        PtaSyncManager.instance = null;
        FaraDatabase.instance = null;
        WizardFragment.sessionToken = null;
        WizardFragment.lastPhoneNumber = null;
        WizardFragment.profileCreated = false;
        WizardFragment.savedState.clear();
        PermissionState.requested = false;
        DatasetIntentService.pendingActions.clear();
    }
}
