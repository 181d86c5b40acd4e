/*
 * Binds the activity_routeplanner layout, exposing a FrameLayout container and a toolbar under a
 * LinearLayout root. The inflate overloads inflate the layout and delegate to bind. bind requires
 * both children and throws NullPointerException naming the missing one otherwise.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityRouteplannerBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final FrameLayout activityRouteplannerFragment;
    public final Toolbar toolbar;

    private ActivityRouteplannerBinding(LinearLayout linearLayout, FrameLayout frameLayout, Toolbar toolbar) {
        this.rootView = linearLayout;
        this.activityRouteplannerFragment = frameLayout;
        this.toolbar = toolbar;
    }

    /**
     * The frame container is looked up before the toolbar. id is updated before each lookup, so
     * the exception names activity_routeplanner_fragment or toolbar, whichever is absent first.
     * The root is cast to LinearLayout only after both lookups succeed, so a root of another type
     * fails with ClassCastException at that point.
     */
    public static ActivityRouteplannerBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.activity_routeplanner_fragment;
        FrameLayout activityRouteplannerFragment = (FrameLayout) ViewBindings.findChildViewById(inflate, id);
        if (activityRouteplannerFragment != null) {
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, id);
            if (toolbar != null) {
                return new ActivityRouteplannerBinding((LinearLayout) inflate, activityRouteplannerFragment, toolbar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Passes a null parent with no attach, so no parent layout parameters are applied and the
     * caller places the root.
     */
    public static ActivityRouteplannerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The parent supplies layout parameters during inflation. The view is added to it only when
     * attach is true, which requires a non-null parent.
     */
    public static ActivityRouteplannerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_routeplanner, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
