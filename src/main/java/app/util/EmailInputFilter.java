/*
 * Drops white-space characters from text typed or pasted into an e-mail field.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps white space out of an e-mail field. */
public final class EmailInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (!Character.isWhitespace(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        // Null keeps the input as typed; for example "a b" becomes "ab", because only two of its
        // three characters were kept.
        return kept.length() == end - start ? null : kept;
    }
}
