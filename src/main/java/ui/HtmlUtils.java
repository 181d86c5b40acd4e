package ui;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/** Turns the server's HTML texts into styled text for a TextView. */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    public static Spanned fromHtml(String html) {
        // The same legacy mode as tb.Markup, so both put blank-line gaps between block elements.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
