/*
 * Updates the messages entry in the navigation drawer from a single-value Rx result holding an
 * unread count. A non-zero count is appended as a padded badge coloured with background and text
 * spans; zero shows the plain title, and an error leaves the item as it was.
 */
package app.callbacks;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import androidx.core.content.ContextCompat;
import no.welvador.android.R;
import io.reactivex.observers.DisposableSingleObserver;

public final class NavMessageCountCallback extends DisposableSingleObserver<Object> {

    public final NavigationView navigationView;

    public NavMessageCountCallback(final NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onError(final Throwable e) {
        // Leaves the menu title unchanged
    }

    @Override
    public final void onSuccess(final Object value) {
        final Context context = navigationView.getContext();
        final MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_messages);

        // The emitted value must be an Integer, because the unboxing cast fails on anything else.
        final int messageCount = (Integer) value;

        // Two trailing spaces separate the title from the badge and are kept even when no badge
        // follows.
        final String title = context.getString(R.string.item_nav_messages) + "  ";
        if (messageCount != 0) {
            final String badge = "  " + messageCount + "  ";
            final SpannableString badgedTitle = new SpannableString(title + badge);
            final int bgColor = ContextCompat.getColor(context, R.color.bg_shadow);
            final int fgColor = ContextCompat.getColor(context, R.color.text_primary_inverted);
            // The spans cover only the badge: with the title string Messages and a count of 3, the
            // text is "Messages    3  " and both spans run from 10 to 15.
            final int start = title.length();
            final int end = badgedTitle.length();
            badgedTitle.setSpan(new BackgroundColorSpan(bgColor), start, end, 0);
            badgedTitle.setSpan(new ForegroundColorSpan(fgColor), start, end, 0);
            menuItem.setTitle(badgedTitle);
        } else {
            menuItem.setTitle(title);
        }
    }
}
