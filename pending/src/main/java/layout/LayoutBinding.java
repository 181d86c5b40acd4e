package layout;

import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import binding.Binding;

/**
 * Holds the button and frame views; the layout passed to the constructor is not kept.
 */
public final class LayoutBinding implements Binding {
    public final Button button;
    public final FrameLayout frame;

    public LayoutBinding(ConstraintLayout layout, Button button, FrameLayout frame) {
        this.button = button;
        this.frame = frame;
    }
}
