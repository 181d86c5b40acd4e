package steps;

import io.reactivex.functions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Marks a payment step as done in the log (kind 1: the card payment is confirmed). */
public final class StepAction implements Action {
    public static final Logger LOG = LoggerFactory.getLogger(StepAction.class);
    public final int kind;

    public StepAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // This only logs; the step's kind is written out and nothing else in the flow changes.
        LOG.info("Payment step {} done", kind);
    }
}
