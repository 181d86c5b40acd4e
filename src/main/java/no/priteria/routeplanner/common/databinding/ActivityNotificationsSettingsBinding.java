/*
 * Binds the activity_notifications_settings layout, exposing its RecyclerView and toolbar under a
 * ConstraintLayout root. Both inflate overloads delegate to bind. bind throws NullPointerException
 * naming the first absent child instead of returning a partly filled binding.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ActivityNotificationsSettingsBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final RecyclerView notificationsSettingsRecycler;
    public final Toolbar toolbar;

    private ActivityNotificationsSettingsBinding(ConstraintLayout constraintLayout, RecyclerView recyclerView, Toolbar toolbar) {
        this.rootView = constraintLayout;
        this.notificationsSettingsRecycler = recyclerView;
        this.toolbar = toolbar;
    }

    /**
     * The recycler is checked first and the toolbar second. id tracks whichever lookup is current,
     * so the exception names notifications_settings_recycler if the recycler is missing, and
     * toolbar otherwise. The cast of the root to ConstraintLayout runs only on success.
     */
    public static ActivityNotificationsSettingsBinding bind(View rootView) {
        View inflate = rootView;
        int id = R.id.notifications_settings_recycler;
        RecyclerView notificationsSettingsRecycler = (RecyclerView) ViewBindings.findChildViewById(inflate, id);
        if (notificationsSettingsRecycler != null) {
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, id);
            if (toolbar != null) {
                return new ActivityNotificationsSettingsBinding((ConstraintLayout) inflate, notificationsSettingsRecycler, toolbar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Equivalent to inflating with no parent and no attach. The caller must place the root itself.
     */
    public static ActivityNotificationsSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflation never attaches by itself. The attach flag decides whether addView is called on the
     * parent, which must then be non-null.
     */
    public static ActivityNotificationsSettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View view = layoutInflater.inflate(R.layout.activity_notifications_settings, viewGroup, false);
        if (z) {
            viewGroup.addView(view);
        }
        return bind(view);
    }
}
