package app.coroutines;

/**
 * Same-package piece of the copied kotlinx.coroutines job internals: the base of a job that
 * attaches itself to its parent job and keeps the handle it gets back.
 */
public class JobSupport {
    private ChildHandle parentHandle;

    // The copies keep no job state, so whether the job starts active is not stored.
    public JobSupport(boolean active) {
    }

    /**
     * The parent is started before this job attaches to it; a null parent leaves getParentHandle()
     * null.
     */
    public final void initParentJob(Job parent) {
        if (parent != null) {
            parent.start();
            this.parentHandle = parent.attachChild(this);
        }
    }

    public final ChildHandle getParentHandle() {
        return this.parentHandle;
    }

    public boolean handlesException() {
        return true;
    }

    public boolean isFinal() {
        return false;
    }
}
