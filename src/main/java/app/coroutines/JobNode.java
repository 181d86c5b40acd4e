package app.coroutines;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Same-package piece of the copied kotlinx.coroutines job internals: a completion handler node,
 * invoked with the job's failure cause (null on normal completion); job is the job it is
 * installed in, set by that job.
 */
public abstract class JobNode implements Function1<Throwable, Unit> {
    /**
     * Null until the job that installs this node sets it; getJob() returns it as it stands.
     */
    public JobSupport job;

    public final JobSupport getJob() {
        return this.job;
    }
}
