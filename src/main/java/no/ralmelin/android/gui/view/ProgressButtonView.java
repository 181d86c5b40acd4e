package no.ralmelin.android.gui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** Own piece: a button that is disabled and says so while its work is in progress. */
public class ProgressButtonView extends AppCompatButton {
    private CharSequence idleText;

    public ProgressButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInProgress(boolean inProgress) {
        if (inProgress) {
            if (idleText == null) {
                idleText = getText();
            }
            setText("…");
        } else if (idleText != null) {
            setText(idleText);
            idleText = null;
        }
        setEnabled(!inProgress);
    }
}
