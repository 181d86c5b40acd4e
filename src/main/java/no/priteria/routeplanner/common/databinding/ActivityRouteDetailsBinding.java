/*
 * Binds the activity_route_details layout, exposing the header's text and image views, a toolbar,
 * two LinearLayout containers and a ScrollView under a LinearLayout root. The inflate overloads
 * inflate the layout and delegate to bind. bind finds all nine children in a fixed order and
 * builds the holder only when every one is present. The binding's fields are final and are set
 * once in the private constructor, so a returned instance always refers to the views found at bind
 * time.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


/**
 * Holds nine child views besides the root. Any child that was missing at bind time prevents
 * construction, so callers can use every field without null checks.
 */
public final class ActivityRouteDetailsBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView routeDetailMetadata;
    public final TextView routeDetailsDate;
    public final RelativeLayout routeDetailsHeader;
    public final TextView routeDetailsRoute;
    public final ImageView routeDetailsTypeImage;
    public final Toolbar toolbar;
    public final LinearLayout viewRouteDetailNotes;
    public final LinearLayout viewRouteDetailPoints;
    public final ScrollView viewRouteDetailScrollView;

    /**
     * The first argument becomes the root returned by getRoot. The remaining arguments map in
     * order to the nine public fields.
     */
    private ActivityRouteDetailsBinding(LinearLayout linearLayout, TextView textView, TextView textView2, RelativeLayout relativeLayout, TextView textView3, ImageView imageView, Toolbar toolbar, LinearLayout linearLayout2, LinearLayout linearLayout3, ScrollView scrollView) {
        this.rootView = linearLayout;
        this.routeDetailMetadata = textView;
        this.routeDetailsDate = textView2;
        this.routeDetailsHeader = relativeLayout;
        this.routeDetailsRoute = textView3;
        this.routeDetailsTypeImage = imageView;
        this.toolbar = toolbar;
        this.viewRouteDetailNotes = linearLayout2;
        this.viewRouteDetailPoints = linearLayout3;
        this.viewRouteDetailScrollView = scrollView;
    }

    /**
     * The nine lookups are nested nine levels deep. Each assigns id before calling
     * findChildViewById, and the next runs only if that call returned a view. The first null
     * therefore exits every enclosing block and reaches the throw with id still naming the failed
     * child. For example, if the first five views and the toolbar are found but
     * view_route_detail_notes is missing, the message names view_route_detail_notes and the points
     * and scroll-view lookups are skipped. The root is cast to LinearLayout only in the success
     * branch, after all nine children are found.
     */
    public static ActivityRouteDetailsBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.route_detail_metadata;
        TextView routeDetailMetadata = (TextView) ViewBindings.findChildViewById(inflate, id);
        if (routeDetailMetadata != null) {
            id = R.id.route_details_date;
            TextView routeDetailsDate = (TextView) ViewBindings.findChildViewById(inflate, id);
            if (routeDetailsDate != null) {
                id = R.id.route_details_header;
                RelativeLayout routeDetailsHeader = (RelativeLayout) ViewBindings.findChildViewById(inflate, id);
                if (routeDetailsHeader != null) {
                    id = R.id.route_details_route;
                    TextView routeDetailsRoute = (TextView) ViewBindings.findChildViewById(inflate, id);
                    if (routeDetailsRoute != null) {
                        id = R.id.route_details_type_image;
                        ImageView routeDetailsTypeImage = (ImageView) ViewBindings.findChildViewById(inflate, id);
                        if (routeDetailsTypeImage != null) {
                            id = R.id.toolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, id);
                            if (toolbar != null) {
                                id = R.id.view_route_detail_notes;
                                LinearLayout viewRouteDetailNotes = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                                if (viewRouteDetailNotes != null) {
                                    id = R.id.view_route_detail_points;
                                    LinearLayout viewRouteDetailPoints = (LinearLayout) ViewBindings.findChildViewById(inflate, id);
                                    if (viewRouteDetailPoints != null) {
                                        id = R.id.view_route_detail_scroll_view;
                                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(inflate, id);
                                        if (scrollView != null) {
                                            return new ActivityRouteDetailsBinding((LinearLayout) inflate, routeDetailMetadata, routeDetailsDate, routeDetailsHeader, routeDetailsRoute, routeDetailsTypeImage, toolbar, viewRouteDetailNotes, viewRouteDetailPoints, scrollView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its resource name so the error identifies the
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Uses no parent and no attach, so the caller must add the returned root to a hierarchy.
     */
    public static ActivityRouteDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflation itself never attaches the view. When attach is true, addView adds it to the
     * parent, which must then be non-null.
     */
    public static ActivityRouteDetailsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_route_details, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
