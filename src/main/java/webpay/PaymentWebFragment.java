/*
 * Shows a payment page in a web view and turns two redirect targets into callbacks. newInstance
 * puts the start URL and invoice id in the fragment's arguments and keeps the callbacks on the
 * instance. onCreateView loads the URL and checks each navigation: one target reports completion
 * with the invoice id, the other reports a close, and any other URL loads normally.
 */
package webpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.ralmelin.android.support.bundle.Fragment;

/**
 * The card issuer's authorization page in a web view. Reaching the payment's complete
 * URL ends it as completed, its cancel URL as closed (the URLs of payment2.CardPaymentRequest).
 */
public final class PaymentWebFragment extends Fragment {

    public Callbacks callbacks;

    /**
     * The URL and invoice id go into the arguments, which are read back when the view is built and
     * when the completing URL is reached; the callbacks are kept only in the field.
     */
    public static PaymentWebFragment newInstance(Callbacks callbacks, String url, String invoiceId) {
        PaymentWebFragment fragment = new PaymentWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("invoice_id", invoiceId);
        fragment.setArguments(args);
        fragment.callbacks = callbacks;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(requireContext());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match, so the target still counts with any path or query after it.
                // Returning true stops the web view from loading that URL.
                if (url.startsWith("http://payment.example/ok")) {
                    callbacks.onPaymentCompleted(requireArguments().getString("invoice_id"));
                    return true;
                }
                if (url.startsWith("http://payment.example/cancel")) {
                    callbacks.onClose();
                    return true;
                }
                // Returning false lets the web view load every other URL itself.
                return false;
            }
        });
        web.loadUrl(requireArguments().getString("url"));
        return web;
    }

    public interface Callbacks {
        void onPaymentCompleted(String invoiceId);

        void onClose();
    }
}
