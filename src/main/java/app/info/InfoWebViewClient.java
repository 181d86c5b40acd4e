package app.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.welvador.android.R;

/**
 * Switches between the loading, error and page views as pages finish, and hands PDF links to
 * another app.
 */
public final class InfoWebViewClient extends WebViewClient {
    public static final Logger LOG = LoggerFactory.getLogger(InfoWebViewClient.class);
    public final ProgressBar progressBar;
    public final TextView progressText;
    public boolean hasError = false;

    public InfoWebViewClient(ProgressBar progressBar, TextView textView) {
        this.progressBar = progressBar;
        this.progressText = textView;
    }

    /**
     * Returns true only when the URL's extension maps to application/pdf and an activity was
     * started. Otherwise it returns false, so the WebView loads the URL itself. Example:
     * ".../guide.pdf" returns true when a viewer is installed.
     */
    public static boolean openPdf(WebView webView, Uri uri) {
        boolean equals;
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (fileExtensionFromUrl == null) {
            equals = false;
        } else {
            equals = "application/pdf".equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl));
        }
        if (equals) {
            try {
                webView.getContext().startActivity(new Intent("android.intent.action.VIEW", uri));
                return true;
            } catch (ActivityNotFoundException e) {
                LOG.error("Can't open PDF because no app can handle intent", e);
            }
        }
        return false;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        LOG.getClass();
        // Once any error was received, the finished page is hidden and the no-internet message is
        // shown instead.
        if (this.hasError) {
            webView.setVisibility(8);
            // INVISIBLE (4) rather than GONE keeps the bar's layout space while the message shows.
            this.progressBar.setVisibility(4);
            this.progressText.setText(R.string.information_requires_internet);
            this.progressText.setVisibility(0);
            return;
        }
        webView.setVisibility(0);
        this.progressBar.setVisibility(8);
        this.progressText.setVisibility(8);
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
        LOG.getClass();
        this.hasError = true;
        // This tag stops ProgressChromeClient from replacing the error text with progress.
        this.progressText.setTag(Boolean.TRUE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return openPdf(webView, Uri.parse(str));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return openPdf(webView, webResourceRequest.getUrl());
    }
}
