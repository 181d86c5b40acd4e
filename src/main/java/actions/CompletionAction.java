package actions;

import io.reactivex.functions.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The completion of a background job that leaves nothing to do but note it (kind 1: the SMS listening cleanup). */
public final class CompletionAction implements Action {

    public static final Logger LOG = LoggerFactory.getLogger(CompletionAction.class);

    public final int kind;

    public CompletionAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // The kind is the only detail logged; run never fails or signals anything else.
        LOG.debug("Job {} done", kind);
    }
}
