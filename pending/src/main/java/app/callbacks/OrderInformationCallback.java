package app.callbacks;

import android.content.Intent;
import android.os.Bundle;

import bundles.BundleArg;
import entities.InformationEntry;
import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.information.InformationActivity;
import observers.MaybeCallback;
import util.Preconditions;

/**
 * Opens the matching information entry; an empty result shows nothing.
 */
public final class OrderInformationCallback extends MaybeCallback {

    public final OrderActivity activity;

    public OrderInformationCallback(final OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        // No matching entry: nothing to show
    }

    @Override
    public final void onError(final Throwable e) {
        Preconditions.handleError(e);
    }

    @Override
    public final void onSuccess(final Object value) {
        final InformationEntry orderInformation = (InformationEntry) value;
        final Bundle args = new Bundle();
        // The entry is passed to InformationActivity under its element key.
        Preconditions.putArg(args, new BundleArg(InformationActivity.ARG_ELEMENT_KEY, orderInformation));
        activity.startActivity(new Intent(activity, InformationActivity.class).putExtras(args));
    }
}
