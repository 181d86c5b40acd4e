package tb;

import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/** Sets a text view's typeface from a font resource. */
public final class FontUtils {

    private FontUtils() {
    }

    public static void setFont(TextView view, int fontRes) {
        // getFont throws Resources.NotFoundException when fontRes is not a font resource.
        view.setTypeface(ResourcesCompat.getFont(view.getContext(), fontRes));
    }
}
