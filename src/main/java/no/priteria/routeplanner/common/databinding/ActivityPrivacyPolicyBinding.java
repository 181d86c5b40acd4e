/*
 * Binds the activity_privacy_policy layout: two buttons, a bottom bar, a WebView and a toolbar
 * under a ConstraintLayout root. The inflate overloads create the view tree and hand it to bind.
 * bind resolves all five children in order and fails with NullPointerException on the first that
 * is absent.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityPrivacyPolicyBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final Button acceptButton;
    public final LinearLayout bottomBar;
    public final Button laterButton;
    public final WebView privacyPolicyWebview;
    public final Toolbar toolbar;

    private ActivityPrivacyPolicyBinding(ConstraintLayout constraintLayout, Button button, LinearLayout linearLayout, Button button2, WebView webView, Toolbar toolbar) {
        this.rootView = constraintLayout;
        this.acceptButton = button;
        this.bottomBar = linearLayout;
        this.laterButton = button2;
        this.privacyPolicyWebview = webView;
        this.toolbar = toolbar;
    }

    /**
     * The lookup order is accept button, bottom bar, later button, web view, toolbar. Each step
     * runs only if the previous one succeeded, and id is set to the step's ID before its lookup.
     * The throw therefore reports the earliest missing child. If bottom_bar is absent, the message
     * names bottom_bar even when later views are also missing. getResourceName converts the
     * integer into a readable resource name.
     */
    public static ActivityPrivacyPolicyBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.accept_button;
        Button acceptButton = (Button) ViewBindings.findChildViewById(inflate, id);
        if (acceptButton != null) {
            id = R.id.bottom_bar;
            LinearLayout bottomBar = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
            if (bottomBar != null) {
                id = R.id.later_button;
                Button laterButton = (Button) ViewBindings.findChildViewById(inflate, id);
                if (laterButton != null) {
                    id = R.id.privacy_policy_webview;
                    WebView privacyPolicyWebview = (WebView) ViewBindings.findChildViewById(inflate, id);
                    if (privacyPolicyWebview != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, id);
                        if (toolbar != null) {
                            return new ActivityPrivacyPolicyBinding((ConstraintLayout) inflate, acceptButton, bottomBar, laterButton, privacyPolicyWebview, toolbar);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates with a null parent and no attach, leaving placement to the caller.
     */
    public static ActivityPrivacyPolicyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The parent is used for layout parameters during inflation. addView attaches only when attach
     * is true, so a null parent is allowed only when attach is false.
     */
    public static ActivityPrivacyPolicyBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_privacy_policy, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
