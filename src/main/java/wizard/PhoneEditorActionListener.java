package wizard;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's Next/Done on the phone page acts as the Next button once the number is valid. */
public final class PhoneEditorActionListener implements TextView.OnEditorActionListener {

    public final PhoneNumberFragment fragment;
    public final int kind;

    public PhoneEditorActionListener(PhoneNumberFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next runs only while the fragment's enabled flag is set.
        if (fragment.enabled) {
            fragment.onNext();
        }
        // Every editor action is consumed, even when Next does not run.
        return true;
    }
}
