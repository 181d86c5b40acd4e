package app.coroutines;

public class ChildCompletionNode extends JobSupport {
    public final boolean active;

    /**
     * handlesException is computed once, here: true if this job or any ancestor reached through
     * ChildHandleNode links handles exceptions. Later changes to the chain are not seen.
     */
    public ChildCompletionNode(Job job) {
        super(true);
        boolean z = false;
        // The parent must be attached before its handle is read below.
        initParentJob(job);
        ChildHandle s = getParentHandle();
        JobNode node = null;
        // A null or non-ChildHandleNode parent handle skips the walk and leaves the flag false.
        if (s instanceof ChildHandleNode) {
            node = (ChildHandleNode) s;
        }
        // Walks up the parent chain until an ancestor reports true or the chain ends.
        if (node != null) {
            JobSupport parent = node.getJob();
            while (true) {
                if (parent.handlesException()) {
                    z = true;
                    break;
                }
                ChildHandle s2 = parent.getParentHandle();
                node = null;
                if (s2 instanceof ChildHandleNode) {
                    node = (ChildHandleNode) s2;
                }
                if (node == null) {
                    break;
                }
                parent = node.getJob();
            }
        }
        this.active = z;
    }

    @Override
    public final boolean handlesException() {
        return this.active;
    }

    @Override
    public final boolean isFinal() {
        return true;
    }
}
