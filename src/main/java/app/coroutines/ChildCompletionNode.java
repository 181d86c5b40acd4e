/*
 * Builds a final job node whose exception handling is decided once, at construction. After
 * attaching to the given job, it follows ChildHandleNode parent handles upward. It stores true as
 * soon as any ancestor's handlesException returns true, or false when the handles run out.
 */
package app.coroutines;

public class ChildCompletionNode extends JobSupport {
    public final boolean handlesException;

    public ChildCompletionNode(Job job) {
        super(true);
        boolean handles = false;
        initParentJob(job);
        ChildHandle parentHandle = getParentHandle();
        JobNode node = null;
        // A parent handle of any other type, or none, skips the walk and leaves handles false.
        // Example: the parent reports false and the grandparent reports true, so the loop stops on
        // its second pass with handles true.
        if (parentHandle instanceof ChildHandleNode) {
            node = (ChildHandleNode) parentHandle;
        }
        // Walks up the parent chain until an ancestor reports true or the chain ends.
        if (node != null) {
            JobSupport parent = node.getJob();
            while (true) {
                if (parent.handlesException()) {
                    handles = true;
                    break;
                }
                ChildHandle ancestorHandle = parent.getParentHandle();
                node = null;
                if (ancestorHandle instanceof ChildHandleNode) {
                    node = (ChildHandleNode) ancestorHandle;
                }
                if (node == null) {
                    break;
                }
                parent = node.getJob();
            }
        }
        // Kept in a final field, so handlesException returns this snapshot even if ancestors
        // change later.
        this.handlesException = handles;
    }

    @Override
    public final boolean handlesException() {
        return this.handlesException;
    }

    @Override
    public final boolean isFinal() {
        return true;
    }
}
