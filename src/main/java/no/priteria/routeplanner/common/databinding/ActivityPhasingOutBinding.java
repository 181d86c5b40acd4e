/*
 * Binds the activity_phasing_out layout, giving typed access to a Button and a WebView under a
 * ConstraintLayout root. The inflate overloads inflate the layout and pass it to bind, which
 * requires both children.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityPhasingOutBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final Button buttonLater;
    public final WebView webView;

    private ActivityPhasingOutBinding(ConstraintLayout constraintLayout, Button button, WebView webView) {
        this.rootView = constraintLayout;
        this.buttonLater = button;
        this.webView = webView;
    }

    /**
     * buttonLater is looked up before webView. id is updated before each lookup, so a missing view
     * yields a message naming that exact child. The root is cast to ConstraintLayout only after
     * both are found.
     */
    public static ActivityPhasingOutBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.buttonLater;
        Button buttonLater = (Button) ViewBindings.findChildViewById(inflate, id);
        if (buttonLater != null) {
            id = R.id.webView;
            WebView webView = (WebView) ViewBindings.findChildViewById(inflate, id);
            if (webView != null) {
                return new ActivityPhasingOutBinding((ConstraintLayout) inflate, buttonLater, webView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * No parent is supplied, so the root is neither attached nor given parent layout parameters.
     */
    public static ActivityPhasingOutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * addView runs only when attach is true, and the parent must be non-null in that case.
     */
    public static ActivityPhasingOutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_phasing_out, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
