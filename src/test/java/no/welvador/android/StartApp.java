package no.welvador.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import no.priteria.routeplanner.common.activity.SplashActivity;
import salesserver.SalesServer;
import testing.AppSettings;
import testing.Phone;

/**
 * Starts the app under Robolectric as Android does, against the stand-in sales server: the
 * manifest's Application, then the launcher activity (the splash), then each activity started in
 * turn while the clock runs, until the first screen after the splash has settled (for a new user,
 * the sign-up wizard). Prints the activity on screen and saves a picture of its window as
 * target/start-screen.png. Run it alone with  mvn -q test -Dtest=StartApp
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void startsToTheFirstScreen() throws Exception {
        SalesServer server = SalesServer.start(0);
        try {
            // This must run before Phone.launch, because the lazy application reads the settings
            // file when it is created.
            AppSettings.pointAppAt(server.baseUrl());
            Phone phone = Phone.launch();
            // Waits, up to the bound of 10, for the splash to be replaced, then runs once more so
            // the next screen settles.
            phone.runUntil(() -> !(phone.screen() instanceof SplashActivity), 10);
            phone.run(1);

            Activity activity = phone.screen();
            System.out.println("On screen: " + activity.getClass().getName());
            View window = activity.getWindow().getDecorView();
            // The decor view needs its laid-out size. A zero width or height makes createBitmap
            // throw.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality argument is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Stopped in finally, so the server does not outlive a failed run.
            server.stop();
        }
    }
}
