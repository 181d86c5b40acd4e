/*
 * Creates a StopListAdapter.ViewHolder wrapping the given item view, which must be a View.
 */
package app.stopmonitoring;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class ViewHolderFactory implements Function1 {
    @Override
    public final Object invoke(Object itemView) {
        return new StopListAdapter.ViewHolder((View) itemView);
    }
}
