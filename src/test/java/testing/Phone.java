package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import bus.BusProvider;

/**
 * Runs the app as Android runs it on a phone, from the launcher: each activity that the app starts
 * comes on top of the one on screen, which pauses and stops (of several started at once, only the
 * top one is created until it goes); an activity that finishes goes, and the one below gets its
 * result (if it asked for one) and resumes. A service is created at its
 * first start and takes each start (an IntentService on its own thread). The main looper's clock
 * moves on 10 ms a round while the app's threads and the servers work. The user refuses the
 * permissions that the app asks for. A start of another app (an intent that names no component:
 * Vipps, the dialer) is recorded in othersStarted, the screen stopped below it until the test
 * answers it as that app would (answer: the screen gets its result and resumes).
 */
public final class Phone {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The activities, the one on screen last, each with the start that opened it. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Kept index for index with screens. It holds the start that opened each screen, which
     * closeFinished needs to deliver a result and to create a waiting screen.
     */
    private final List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
    /**
     * Keyed by class name: a service is created once, and later starts reach the same instance;
     * none is destroyed here.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The starts of other apps, in order. */
    public final List<Intent> othersStarted = new ArrayList<>();
    /**
     * Rises with every service start, from 1.
     */
    private int startId;

    /** Starts the app from its launcher icon, with an empty event bus (the screens of a test before gone), as a new process has. */
    public static Phone launch() {
        try {
            // Cleared field by field, because the handlers of old screens are not known here; a
            // renamed field fails the launch with an AssertionError.
            for (String registry : new String[]{"handlersByType", "producersByType"}) {
                Field field = Bus.class.getDeclaredField(registry);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(BusProvider.bus)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Phone phone = new Phone();
        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        // Request code -1, so no screen gets a result when the first one finishes.
        phone.open(new ShadowActivity.IntentForResult(launcher, -1, null));
        return phone;
    }

    /** The activity on screen. */
    public Activity screen() {
        return shown().get();
    }

    /** Runs the app until done holds, for at most the given seconds of the app's clock. */
    public void runUntil(BooleanSupplier done, int seconds) throws Exception {
        // One round is 10 ms of the app's clock, so 20 seconds is 2000 rounds. The real sleep
        // gives the app's threads and the servers time in each round.
        for (int round = 0; round < seconds * 100 && !done.getAsBoolean(); round++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            runStartedServices();
            closeFinished();
            openStarted();
        }
        // Checked once more, so a condition met in the last round passes.
        assertTrue("Not reached; on screen: " + screen().getClass().getName(), done.getAsBoolean());
    }

    /** Runs the app for the given seconds of its clock. */
    public void run(int seconds) throws Exception {
        long end = SystemClock.uptimeMillis() + seconds * 1000L;
        // One second of rounds beyond end, so the round limit never fails the run before end is
        // reached.
        runUntil(() -> SystemClock.uptimeMillis() >= end, seconds + 1);
    }

    /** Runs the app until the given activity is on screen, and returns it. */
    public <T extends Activity> T runUntilShown(Class<T> type) throws Exception {
        runUntil(() -> type.isInstance(screen()), 20);
        return type.cast(screen());
    }

    /** The user leaves the app (home) and comes back to the screen on top. */
    public void leaveAndReturn() {
        shown().pause().stop();
        shown().restart().resume();
    }

    /** The other app that start opened goes, back to the screen below it, which gets its result. */
    public void answer(Intent start, int resultCode, Intent data) {
        // The result comes before resume, as Android delivers it; the start stays in
        // othersStarted.
        shown().restart();
        shadowOf(screen()).receiveResult(start, resultCode, data);
        shown().resume();
    }

    /** The activity on screen's controller: the top one that has been created. */
    private ActivityController<? extends Activity> shown() {
        // Waiting activities are null entries, and the top non-null one is on screen. Gives null
        // when none has been created.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i) != null) {
                return screens.get(i);
            }
        }
        return null;
    }

    /** Creates a started activity; null if it finished in onCreate (it is then not started). */
    private static ActivityController<? extends Activity> create(ShadowActivity.IntentForResult start) {
        Class<? extends Activity> type;
        try {
            // Only a start that names its component gets here; open records the others before
            // calling this.
            type = Class.forName(start.intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, start.intent).create();
        // As on Android, an activity that finishes in onCreate is destroyed without being started
        // or resumed.
        if (opened.get().isFinishing()) {
            opened.destroy();
            return null;
        }
        return opened.start().postCreate(null).resume().visible();
    }

    private void open(ShadowActivity.IntentForResult start) {
        ActivityController<? extends Activity> below = shown();
        // Another app: nothing opens here, and the screen stays stopped until the test calls
        // answer.
        if (start.intent.getComponent() == null) {
            othersStarted.add(start.intent);
            below.pause().stop();
            return;
        }
        // A start for a single top that is on screen goes to it (onNewIntent), as an NFC card's does.
        if (below != null && (start.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && start.intent.getComponent().getClassName().equals(below.get().getClass().getName())) {
            below.newIntent(start.intent);
            return;
        }
        // Android's order: the one below pauses, the new one comes up, and only then does the one
        // below stop.
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> opened = create(start);
        if (opened == null) {
            // The one below stays on screen.
            if (below != null) {
                below.resume();
            }
            return;
        }
        // screens and starts grow together, keeping their indices aligned.
        screens.add(opened);
        starts.add(start);
        if (below != null) {
            below.stop();
        }
    }

    /**
     * Opens the activities started since the last round. Of several, only the last (on top) is
     * created; the others wait below until it goes, as Android has them.
     */
    private void openStarted() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult start;
        // Only the starts of the screen on top are read.
        while ((start = shadowOf(screen()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(start.intent.getAction())) {
                // The permission dialog: the user refuses.
                String[] names = start.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                // One denial for each permission asked for, in the same order.
                int[] results = new int[names.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                shadowOf(screen()).receiveResult(start.intent, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            } else {
                // Permission requests never open a screen.
                started.add(start);
            }
        }
        // Robolectric hands the newest first.
        Collections.reverse(started);
        // Three started at once, for example: the first two wait below as null entries with their
        // starts, and the third opens on top.
        for (int i = 0; i < started.size(); i++) {
            if (i < started.size() - 1) {
                screens.add(null);
                starts.add(started.get(i));
            } else {
                open(started.get(i));
            }
        }
    }

    private void closeFinished() {
        // Those below the screen that have finished go first; they are stopped.
        for (int i = screens.size() - 2; i >= 0; i--) {
            if (screens.get(i) != null && screens.get(i).get().isFinishing()) {
                screens.remove(i).destroy();
                starts.remove(i);
            }
        }
        // The bottom screen is never closed here, even when it finishes.
        while (screens.size() > 1 && screens.get(screens.size() - 1) != null && screen().isFinishing()) {
            ActivityController<? extends Activity> closing = screens.remove(screens.size() - 1);
            ShadowActivity.IntentForResult start = starts.remove(starts.size() - 1);
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            // The closing one pauses before the one below comes back, and it stops and is
            // destroyed only afterwards, as Android orders it.
            closing.pause();
            if (below == null) {
                // One that waited below comes now.
                below = create(starts.get(starts.size() - 1));
                screens.set(screens.size() - 1, below);
                if (below == null) {
                    screens.remove(screens.size() - 1);
                    starts.remove(starts.size() - 1);
                }
            } else {
                below.restart();
                // A negative request code asked for no result, as a plain startActivity records.
                if (start.requestCode >= 0) {
                    shadowOf(below.get()).receiveResult(start.intent, shadowOf(closing.get()).getResultCode(),
                            shadowOf(closing.get()).getResultIntent());
                }
                below.resume();
            }
            closing.stop().destroy();
        }
    }

    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // One named by its action within the app (as FCM binds its service) is resolved as Android does.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            // Each start, the first included, reaches onStartCommand with flags 0 and a new id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
