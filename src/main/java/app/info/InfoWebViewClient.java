/*
 * Drives the loading UI for the information WebView and intercepts PDF links. onReceivedError
 * marks the load as failed, both in hasError and by tagging the progress text TRUE, which makes
 * ProgressChromeClient stop writing percentages. onPageFinished then shows either the page or an
 * offline message. Navigations to URLs whose extension maps to application/pdf are handed to
 * another app.
 */
package app.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.welvador.android.R;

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
     * Example: a URL ending in "/guide.pdf" has extension "pdf", which maps to application/pdf, so
     * an ACTION_VIEW intent starts and true tells the WebView not to load it. A non-PDF URL, or a
     * PDF with no app to open it, returns false, and the WebView loads the URL itself.
     */
    public static boolean openPdf(WebView webView, Uri uri) {
        boolean isPdf;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null) {
            isPdf = false;
        } else {
            isPdf = "application/pdf".equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        }
        if (isPdf) {
            try {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } catch (ActivityNotFoundException e) {
                LOG.error("Can't open PDF because no app can handle intent", e);
            }
        }
        return false;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (this.hasError) {
            webView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the bar's layout space while the message shows.
            this.progressBar.setVisibility(View.INVISIBLE);
            this.progressText.setText(R.string.information_requires_internet);
            this.progressText.setVisibility(View.VISIBLE);
            return;
        }
        webView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.progressText.setVisibility(View.GONE);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        this.hasError = true;
        // The tag freezes ProgressChromeClient's percentage text, so later progress updates cannot
        // overwrite the message shown in onPageFinished.
        this.progressText.setTag(Boolean.TRUE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return openPdf(webView, Uri.parse(url));
    }

    /**
     * Both overloads share openPdf, so the same rule holds whichever one the WebView calls.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return openPdf(webView, webResourceRequest.getUrl());
    }
}
