package app.sync;

import io.reactivex.functions.Consumer;

/** Logs a privacy policy download that failed (after its retries). */
public final class ResultHandler implements Consumer<Throwable> {

    public final ProfileService service;

    public ResultHandler(ProfileService service) {
        this.service = service;
    }

    @Override
    public void accept(Throwable error) {
        // Only logged: nothing is rethrown or retried from here.
        ProfileService.log.error("Privacy policies not loaded", error);
    }
}
