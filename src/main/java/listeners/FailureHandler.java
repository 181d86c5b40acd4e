package listeners;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

import verification.ProfileManager;

/** A Play services task that failed (kind 19: the SMS Retriever did not start, so no code is read). */
public final class FailureHandler implements OnFailureListener {

    public final int kind;
    public final ProfileManager manager;

    public FailureHandler(int kind, ProfileManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Only logged with its kind; nothing retries here, so no SMS code is read this time.
        ProfileManager.LOG.warn("SMS Retriever not started (" + kind + ")", e);
    }
}
