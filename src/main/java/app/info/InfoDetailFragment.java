/*
 * onViewCreated binds the progress bar, progress text and WebView, and installs InfoWebViewClient
 * and ProgressChromeClient. Those two clients later swap the loading views for the page or for an
 * error message. Each onStart returns the screen to its loading state and starts a load from the
 * argument element. The WebView's resume, pause and destroy calls follow the fragment lifecycle.
 */
package app.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.net.MediaType;


import model.InformationElement;

import no.welvador.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sync.ArgKey;

import ui.BaseFragment;

/**
 * Shows the InformationElement passed in arguments in a WebView. Content typed as CONTENT_TYPE is loaded
 * as a URL; anything else is rendered as inline data.
 */
public final class InfoDetailFragment extends BaseFragment {
    public static final Logger LOG = LoggerFactory.getLogger(InfoDetailFragment.class);
    public static final ArgKey ELEMENT_ARG = new ArgKey("ARG_ELEMENT", 2);
    public static final MediaType CONTENT_TYPE;
    /**
     * The three views stay null until onViewCreated. onStart and the lifecycle overrides below use
     * them without checks, so they rely on that order.
     */
    public TextView progressText = null;
    public ProgressBar progressBar = null;
    public WebView webView = null;

    static {
        // The range that onStart matches each element's content type against.
        CONTENT_TYPE = MediaType.create("text", "vnd.no.fara.url");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.fragment_info_details, viewGroup, false);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.progressBar = view.findViewById(R.id.fid_progress);
        this.progressText = view.findViewById(R.id.fid_progress_text);
        this.webView = view.findViewById(R.id.fid_webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new InfoWebViewClient(this.progressBar, this.progressText));
        this.webView.setWebChromeClient(new ProgressChromeClient(this.progressText));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Loading state: the progress views are shown and the WebView stays hidden until
        // InfoWebViewClient.onPageFinished reveals it.
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.GONE);
        InformationElement element = (InformationElement) getArgument(ELEMENT_ARG);
        String contentType = element == null ? "" : element.contentType;
        String content = element == null ? "" : element.text;
        MediaType mediaType;
        try {
            // An unparseable content type falls back to MediaType.ANY_TYPE.
            mediaType = MediaType.parse(contentType);
        } catch (IllegalArgumentException e) {
            mediaType = MediaType.ANY_TYPE;
        }
        MediaType range = CONTENT_TYPE;
        String subtype = mediaType.subtype();
        ImmutableListMultimap<String, String> parameters = mediaType.parameters();
        String type = mediaType.type();
        boolean isUrl;
        // Same test as MediaType.is(range): type and subtype must match or be wildcards in the
        // range, and the element must carry every range parameter, with extra ones allowed.
        // Example: CONTENT_TYPE itself, or CONTENT_TYPE with an added charset, matches.
        if (range.type().equals("*") || range.type().equals(type)) {
            String rangeSubtype = range.subtype();
            isUrl = (rangeSubtype.equals("*") || rangeSubtype.equals(subtype)) && parameters.entries().containsAll(range.parameters().entries());
        } else {
            isUrl = false;
        }
        if (isUrl) {
            // The element's text is used as the URL.
            this.webView.loadUrl(content);
            return;
        }
        // Uses the charset from the type, or UTF-8 if there is none. Example: "text/html;
        // charset=ISO-8859-1" gives encoding "ISO-8859-1" and, once the parameters are dropped,
        // MIME type "text/html".
        String name = mediaType.charset().or(Charsets.UTF_8).name();
        if (parameters.size() != 0) {
            // Strips the parameters so the MIME type argument is a bare type/subtype, and the
            // charset travels separately as the encoding.
            mediaType = MediaType.create(type, subtype);
        }
        String mimeType = mediaType.toString();
        this.webView.loadDataWithBaseURL("http://www.infoportal.example", content, mimeType, name, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    public final void onPause() {
        // The WebView is paused before the fragment's own onPause.
        this.webView.onPause();
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // The WebView is destroyed before the fragment's view is torn down by super.onDestroyView.
        this.webView.destroy();
        super.onDestroyView();
    }

}
