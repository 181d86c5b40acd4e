package tb;

import android.animation.ValueAnimator;

/** A colour animation whose listener gets each animated colour as an int. */
public class ColorAnimator {

    public final ValueAnimator animator;

    public ColorAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public interface Listener {
        void onColorChanged(int color);
    }

    /** Hands the animator's current colour to the listener on each frame. */
    public static final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {

        public final ColorAnimator colorAnimator;
        public final Listener listener;

        public UpdateListener(ColorAnimator colorAnimator, Listener listener) {
            this.colorAnimator = colorAnimator;
            this.listener = listener;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator must produce int colours, e.g. from ValueAnimator.ofArgb; a float
            // animator makes this cast throw ClassCastException.
            listener.onColorChanged((Integer) animation.getAnimatedValue());
        }
    }
}
