/*
 * Checks that a VIEW link with the app's scheme resolves to SplashActivity. After about two
 * seconds, the splash must start DataGrafikkActivity with the same data URI and finish itself.
 */
package no.priteria.routeplanner.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

import no.ralmelin.android.activity.DataGrafikkActivity;

/** The splash: the app's entry for links, and after two seconds it opens the main screen with the URI. */
@RunWith(AppRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheMainScreenWithTheIncomingUri() {
        Uri link = Uri.parse("fara://tickets?id=42");
        // A link of the app's scheme opens the splash.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name);
        Intent start = new Intent(Intent.ACTION_VIEW, link, RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup() takes the activity through create, start and resume, which posts the delayed
        // start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();

        // At 1900 ms, just short of the delay, nothing has been started and the splash is still
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 100 ms brings the clock to 2000 ms, so the delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(DataGrafikkActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getData());
        assertTrue(splash.isFinishing());
    }
}
