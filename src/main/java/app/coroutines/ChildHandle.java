package app.coroutines;

/**
 * Same-package piece of the copied kotlinx.coroutines job internals: the handle a parent job
 * returns when a child attaches to it.
 */
public interface ChildHandle {
}
