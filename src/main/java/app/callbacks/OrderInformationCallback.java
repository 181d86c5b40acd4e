/*
 * Receives the outcome of the order screen's information lookup. A found element is put into a
 * bundle that opens the information screen; an empty result does nothing, and an error is only
 * logged.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;

import args.ArgValue;
import common.Preconditions;
import io.reactivex.observers.DisposableMaybeObserver;
import model.InformationElement;
import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.information.InformationActivity;

public final class OrderInformationCallback extends DisposableMaybeObserver<Object> {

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
        util.Preconditions.logError(e);
    }

    @Override
    public final void onSuccess(final Object value) {
        final InformationElement orderInformation = (InformationElement) value;
        final Bundle args = new Bundle();
        // Stored under the information screen's own argument key so that screen can read the
        // element back.
        Preconditions.putArg(args, new ArgValue(InformationActivity.ARG_ELEMENT_KEY, orderInformation));
        activity.startActivity(new Intent(activity, InformationActivity.class).putExtras(args));
    }
}
