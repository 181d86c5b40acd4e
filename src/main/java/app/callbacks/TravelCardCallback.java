/*
 * Shows the result of reading a travel card on the travel card screen. On success it builds a
 * fresh card view with status, a standard purse in its own slot and other purses in arrival order,
 * then puts that view in place of the container's contents and marks the card as shown. On failure
 * it chooses a message by error type. Both paths stop the reader progress and do nothing when the
 * activity is not active.
 */
package app.callbacks;

import android.animation.AnimatorSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import java.io.IOException;
import java.util.List;

import adapters.TravelCardViews;
import cards.PurseView;
import cards.TravelCardView;
import entities.PurseType;
import no.ralmelin.android.activity.TravelCardActivity;
import no.ralmelin.android.gui.view.CardReaderView;
import no.ralmelin.android.network2.sales.model.travelcard.Purse;
import no.ralmelin.android.network2.sales.model.travelcard.TravelCard;
import no.welvador.android.R;
import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.HttpException;

public final class TravelCardCallback extends DisposableSingleObserver<Object> {
    public final TravelCardActivity activity;

    public TravelCardCallback(final TravelCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(final Throwable e) {
        // When active is false the error is dropped, so no view is touched and no message appears.
        if (activity.active) {
            if (activity.cardReaderView != null) {
                activity.cardReaderView.setProgress(false);
            }
            // IOException is checked first and gets the card connection message, HttpException
            // gets the connection message, and any other error gets a status message naming the
            // server.
            if (e instanceof IOException) {
                TravelCardActivity.showError(activity, activity.getString(R.string.exception_travelcard_card_connection_error));
            } else if (e instanceof HttpException) {
                TravelCardActivity.showError(activity, activity.getString(R.string.exception_connection_to));
            } else {
                TravelCardActivity.showError(activity, activity.getString(R.string.exception_response_status, activity.eventBus.getServerName()));
            }
        }
    }

    @Override
    public final void onSuccess(final Object value) {
        final TravelCard travelCardInfo = (TravelCard) value;
        if (activity.active) {
            if (activity.cardReaderView != null) {
                activity.cardReaderView.setProgress(false);
            }
            activity.resetCardViews();
            final TravelCardView travelCardView = new TravelCardView(activity);
            travelCardView.setSerialnumber(travelCardInfo.getSerialNumber());
            final String status = travelCardInfo.getStatus();
            switch (status) {
                case "PENDING":
                    travelCardView.setStatus(TravelCardView.Status.PENDING);
                    break;
                case "BLOCKED":
                case "DISABLED":
                    travelCardView.setStatus(TravelCardView.Status.BLOCKED);
                    break;
                default:
                    // Unknown statuses leave the view's status unset
                    break;
            }

            final List<Purse> purses = travelCardInfo.getPurses();
            if (purses.size() > 0) {
                // Null purses are filtered out before the loop.
                for (final Purse purse : FluentIterable.from(purses).filter(Predicates.notNull()).toList()) {
                    // The standard purse goes into the card view's dedicated purse slot; every
                    // other type goes into the purse container.
                    if (PurseType.SVR_STANDARD == purse.getType()) {
                        travelCardView.setPurse(TravelCardViews.createPurseView(activity, purse));
                    } else {
                        final PurseView purseView = TravelCardViews.createPurseView(activity, purse);
                        // The first purse replaces the placeholder text
                        if (travelCardView.purseContainer.getChildCount() > 0 && travelCardView.purseContainer.getChildAt(0) instanceof TextView) {
                            travelCardView.purseContainer.removeAllViewsInLayout();
                            travelCardView.purseContainer.setGravity(Gravity.NO_GRAVITY);
                        }
                        // purseCount gives the insert index and then advances, so purses keep
                        // arrival order: the first goes at 0, the second at 1.
                        travelCardView.purseContainer.addView(purseView, travelCardView.purseCount++);
                    }
                }
            }
            activity.cardContainer.removeAllViews();
            activity.cardContainer.addView(travelCardView);
            activity.cardShown = true;
            if (activity.cardReaderView != null) {
                activity.cardReaderView.setProgress(false);
            }
            final CardReaderView cardReaderView = activity.cardReaderView;
            // If the reader's show animation is still running, it is flagged as cancelled on the
            // view rather than stopped here.
            final AnimatorSet animatorSet = cardReaderView == null ? null : cardReaderView.showAnimator;
            if (animatorSet != null && animatorSet.isRunning()) {
                cardReaderView.cancelled = true;
            }
        }
    }
}
