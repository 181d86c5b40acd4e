/*
 * Binds the activity_notification_details layout: a progress bar, a notification RecyclerView and
 * a toolbar under a ConstraintLayout root. Both inflate overloads inflate the layout and delegate
 * to bind. bind requires every child and throws before building anything if one is missing.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityNotificationDetailsBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final ProgressBar notificationProgress;
    public final RecyclerView notificationRecycler;
    public final Toolbar toolbar;

    private ActivityNotificationDetailsBinding(ConstraintLayout constraintLayout, ProgressBar progressBar, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = constraintLayout;
        this.notificationProgress = progressBar;
        this.notificationRecycler = recyclerView;
        this.toolbar = toolbar;
    }

    /**
     * Looks children up in a fixed order: progress bar, recycler, toolbar. Each ID is written into
     * id before its lookup, so a failed lookup leaves id naming that child. For example, a missing
     * recycler makes the message name notification_recycler. The root is cast to ConstraintLayout
     * only after all three are found.
     */
    public static ActivityNotificationDetailsBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.notification_progress;
        ProgressBar notificationProgress = (ProgressBar) ViewBindings.findChildViewById(inflate, id);
        if (notificationProgress != null) {
            id = R.id.notification_recycler;
            RecyclerView notificationRecycler = (RecyclerView) ViewBindings.findChildViewById(inflate, id);
            if (notificationRecycler != null) {
                id = R.id.toolbar;
                Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, id);
                if (toolbar != null) {
                    return new ActivityNotificationDetailsBinding((ConstraintLayout) inflate, notificationProgress, notificationRecycler, toolbar);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Passes a null parent and no attach, so the caller must add the returned root to a hierarchy
     * itself.
     */
    public static ActivityNotificationDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The parent is given to the inflater only for layout parameters. Attaching is done separately
     * with addView, which requires a non-null parent when attach is true.
     */
    public static ActivityNotificationDetailsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_notification_details, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
