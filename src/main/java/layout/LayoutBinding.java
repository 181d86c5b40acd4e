package layout;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

import no.welvador.android.R;

/**
 * Holds the button and frame views, with the layout passed to the constructor as the root: those of
 * the delete-profile screen (activity_delete_profile: its delete button and progress frame).
 */
public final class LayoutBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final Button button;
    public final FrameLayout frame;

    public LayoutBinding(ConstraintLayout layout, Button button, FrameLayout frame) {
        this.root = layout;
        this.button = button;
        this.frame = frame;
    }

    /** Inflates activity_delete_profile and binds its views. */
    public static LayoutBinding inflate(LayoutInflater inflater) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.activity_delete_profile, null, false);
        return new LayoutBinding(root, root.findViewById(R.id.delete_profile_button), root.findViewById(R.id.delete_profile_progress));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
