package no.ralmelin.android.gui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that is disabled and says so while its work is in progress; afterwards it is
 * as enabled as it was before, or as it was last set while in progress.
 */
public class ProgressButtonView extends AppCompatButton {
    private CharSequence idleText;
    private boolean idleEnabled;

    public ProgressButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInProgress(boolean inProgress) {
        // A non-null idleText marks the button as in progress; repeating the current state does
        // nothing.
        if (inProgress && idleText == null) {
            idleText = getText();
            idleEnabled = isEnabled();
            setText("…");
            // super.setEnabled, since this class's setEnabled would now record false as the state
            // to return to.
            super.setEnabled(false);
        } else if (!inProgress && idleText != null) {
            setText(idleText);
            // Cleared before setEnabled, so that call reaches the button itself.
            idleText = null;
            setEnabled(idleEnabled);
        }
    }

    /** While in progress, the state is kept for the button's return from it. */
    @Override
    public void setEnabled(boolean enabled) {
        if (idleText != null) {
            idleEnabled = enabled;
        } else {
            super.setEnabled(enabled);
        }
    }
}
