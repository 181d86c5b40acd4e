package app.stopmonitoring;

import android.view.View;

import lambdas.UnaryFunction;

/**
 * Builds a stop list view holder from an item view.
 */
public final class ViewHolderFactory implements UnaryFunction {
    @Override
    public final Object invoke(Object itemView) {
        return new StopListAdapter.ViewHolder((View) itemView);
    }
}
