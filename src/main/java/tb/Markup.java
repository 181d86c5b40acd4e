package tb;

import androidx.core.text.HtmlCompat;

/** Turns the app's text markup (simple HTML: b, i, br) into styled text. */
public final class Markup {

    private Markup() {
    }

    public static CharSequence parse(String text) {
        // Legacy mode puts blank-line gaps between block elements.
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
