package verification;

import com.google.android.gms.tasks.Task;

import io.reactivex.functions.Action;

/** Ends the SMS listening: unregisters the code receiver if the SMS Retriever had started and registered it. */
public final class ReceiverCleanup implements Action {

    public final ProfileManager manager;
    public final CodeReceiver receiver;
    public final Task<Void> task;

    public ReceiverCleanup(ProfileManager manager, CodeReceiver receiver, Task<Void> task) {
        this.manager = manager;
        this.receiver = receiver;
        this.task = task;
    }

    @Override
    public void run() {
        // The receiver is registered only if the retriever started; clearing manager keeps a
        // second run from unregistering twice, which would throw.
        if (task.isSuccessful() && receiver.manager != null) {
            manager.context.unregisterReceiver(receiver);
            receiver.manager = null;
        }
    }
}
