package app.coroutines;

/**
 * Same-package piece of the copied kotlinx.coroutines job internals: the node a parent job keeps
 * for an attached child, and the handle the child gets back; getJob() is the parent.
 */
public abstract class ChildHandleNode extends JobNode implements ChildHandle {
}
