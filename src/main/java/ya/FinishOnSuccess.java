package ya;

import android.content.BroadcastReceiver;

import io.reactivex.functions.Action;

/** Ends a receiver's asynchronous work once it is done. */
public final class FinishOnSuccess implements Action {

    public final BroadcastReceiver.PendingResult result;

    public FinishOnSuccess(BroadcastReceiver.PendingResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        // Ending the async work lets the system release the receiver's broadcast.
        result.finish();
    }
}
