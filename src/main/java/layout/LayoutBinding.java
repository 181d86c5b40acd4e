package layout;

import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

/**
 * Holds the button and frame views, with the layout passed to the constructor as the root.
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

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
