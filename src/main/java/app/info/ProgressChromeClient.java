/*
 * Shows the WebView's load progress in a TextView, formatted with Locale.ROOT so that 42 becomes
 * "42 %". Updates stop once InfoWebViewClient tags the text Boolean.TRUE after an error.
 */
package app.info;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProgressChromeClient extends WebChromeClient {
    public static final Logger LOG = LoggerFactory.getLogger(ProgressChromeClient.class);
    public final TextView progressText;

    public ProgressChromeClient(TextView textView) {
        this.progressText = textView;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // The tag must be null or a Boolean; any other tag type throws ClassCastException here.
        Boolean frozen = (Boolean) this.progressText.getTag();
        if (frozen == null || !frozen.booleanValue()) {
            this.progressText.setText(String.format(Locale.ROOT, "%d %%", Integer.valueOf(newProgress)));
        }
        super.onProgressChanged(webView, newProgress);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks every console message as handled, so the WebView's default console
        // handling is skipped.
        return true;
    }
}
