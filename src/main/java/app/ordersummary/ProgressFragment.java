/*
 * Builds in code a centred vertical layout with a spinner above a text line; setMessage may be
 * called before or after the view exists.
 */
package app.ordersummary;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The payment's progress page: a spinner and the step the payment is at. */
public final class ProgressFragment extends Fragment {
    public TextView messageView;
    /**
     * Keeps the text so that a message set before onCreateView is shown when the view is built.
     */
    public CharSequence message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(inflater.getContext()));
        messageView = new TextView(inflater.getContext());
        // Applies a message set before the view existed.
        messageView.setText(message);
        layout.addView(messageView);
        return layout;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // Before onCreateView the text is only stored.
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
