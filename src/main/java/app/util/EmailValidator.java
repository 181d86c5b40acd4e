/*
 * Checks a field's text against Android's e-mail pattern, while empty text is accepted only when
 * allowEmpty is set.
 */
package app.util;

import android.util.Patterns;
import android.widget.AutoCompleteTextView;

/** Accepts an e-mail address, and the empty text when allowEmpty. */
public final class EmailValidator implements AutoCompleteTextView.Validator {

    public final boolean allowEmpty;

    public EmailValidator(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    @Override
    public boolean isValid(CharSequence text) {
        return text.length() == 0 ? allowEmpty : Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        // Invalid text is handed back unchanged, so nothing is corrected.
        return invalidText;
    }
}
