package testing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;

import app.config.ClientConfig;

/**
 * Points the app-to-be at a sales server: writes the base URL into the default SharedPreferences
 * file in the data directory Robolectric gives the app (<package>-dataDir under the test's
 * temporary directory), so the real InnApplication reads it when it builds its clients. Call it
 * before the application exists (@LazyApplication).
 */
public final class AppSettings {
    private AppSettings() {
    }

    public static void pointAppAt(String baseUrl) throws IOException {
        // The path must match the app's data directory and the default preferences file, package
        // name plus "_preferences.xml", or the app never reads it.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("no.welvador.android-dataDir")
                .resolve("shared_prefs/no.welvador.android_preferences.xml");
        Files.createDirectories(prefs.getParent());
        // Replaces any earlier file. Values are written unescaped, so they must not hold '<', '&'
        // or quotes.
        Files.write(prefs, ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"" + ClientConfig.BASE_URL_KEY + "\">" + baseUrl + "</string>\n"
                + "</map>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a string setting to those that pointAppAt wrote, e.g. another server's address. */
    public static void put(String key, String value) throws IOException {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("no.welvador.android-dataDir")
                .resolve("shared_prefs/no.welvador.android_preferences.xml");
        // Needs pointAppAt first, because reading a missing file throws. The entry goes before the
        // closing tag, and a repeated key adds a second entry.
        Files.write(prefs, new String(Files.readAllBytes(prefs), StandardCharsets.UTF_8).replace("</map>",
                "    <string name=\"" + key + "\">" + value + "</string>\n</map>").getBytes(StandardCharsets.UTF_8));
    }
}
