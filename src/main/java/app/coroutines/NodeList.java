package app.coroutines;

/**
 * Same-package piece of the copied kotlinx.coroutines job internals: a job state's list of
 * handler nodes. The copies only hand it around as a type.
 */
public final class NodeList {
}
