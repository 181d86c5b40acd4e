package no.welvador.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import no.priteria.routeplanner.common.CommonInfo;

/**
 * Starts the app under Robolectric as Android does: the manifest's Application (created by
 * Robolectric), then the manifest's launcher activity, then each activity started in turn while
 * the clock runs, until the main screen shows. Prints the activity on screen and saves a picture
 * of its window as target/start-screen.png. Run it alone with  mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void startsToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> mainScreen = CommonInfo.getInstance().getApplicationFeatures().getMainActivity();

        ActivityController<? extends Activity> onScreen =
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (long waited = 0; onScreen.get().getClass() != mainScreen; waited += 100) {
            assertTrue("No main screen after 10 s", waited < 10_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> previous = onScreen;
                onScreen = start(next);
                // The one it covers stops, and goes if it has finished.
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = onScreen.get();
        System.out.println("On screen: " + activity.getClass().getName());
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
