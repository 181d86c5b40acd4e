package wizard;

import io.reactivex.functions.Consumer;

/** Logs the failure of a wizard page's background job (kind 0: the SMS listening cleanup). */
public final class ErrorConsumer implements Consumer<Throwable> {

    public final int kind;

    public ErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        // Example: kind 0 logs "Wizard job 0 failed".
        WizardFragment.logger.error("Wizard job " + kind + " failed", error);
    }
}
