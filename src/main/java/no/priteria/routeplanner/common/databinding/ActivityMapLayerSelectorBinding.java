/*
 * Wraps the views of the activity_map_layer_selector layout so callers get a typed RecyclerView
 * and Toolbar instead of looking them up by ID. Both inflate overloads create the layout and pass
 * it to bind. Callers can also call bind directly on a view inflated elsewhere. bind checks that
 * each required child exists and then builds the holder, whose fields never change. The root
 * LinearLayout is stored twice, as the private root and as activityLineSelector.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityMapLayerSelectorBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final LinearLayout activityLineSelector;
    public final RecyclerView recyclerViewLayerSelector;
    public final Toolbar toolbar;

    private ActivityMapLayerSelectorBinding(LinearLayout linearLayout, LinearLayout linearLayout2, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = linearLayout;
        this.activityLineSelector = linearLayout2;
        this.recyclerViewLayerSelector = recyclerView;
        this.toolbar = toolbar;
    }

    /**
     * The root is cast to LinearLayout before any lookup, so a root of another type fails with
     * ClassCastException rather than the missing-view error. id starts as the recycler ID and
     * becomes toolbarId only when the toolbar lookup fails, so the message names the first missing
     * child.
     */
    public static ActivityMapLayerSelectorBinding bind(View rootView) {
        View inflate = rootView;
        LinearLayout linearLayout = (LinearLayout) inflate;
        int id = R.id.recycler_view_layer_selector;
        RecyclerView recyclerViewLayerSelector = (RecyclerView) ViewBindings.findChildViewById(inflate, id);
        if (recyclerViewLayerSelector != null) {
            int toolbarId = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, toolbarId);
            if (toolbar != null) {
                return new ActivityMapLayerSelectorBinding(linearLayout, linearLayout, recyclerViewLayerSelector, toolbar);
            }
            id = toolbarId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * With a null parent the inflater builds no layout parameters for the root, and nothing is
     * attached.
     */
    public static ActivityMapLayerSelectorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds
     * the view by hand when attach is true. The parent must be non-null in that case.
     */
    public static ActivityMapLayerSelectorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_map_layer_selector, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
