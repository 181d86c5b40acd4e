/*
 * Abstract JobNode base with no members, extended by completion handlers such as
 * InvokeOnceHandler.
 */
package app.coroutines;

public abstract class CompletionHandlerBase extends JobNode {
}
