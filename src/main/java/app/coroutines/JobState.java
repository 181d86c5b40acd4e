/*
 * Job state that reports whether it is active and exposes its NodeList.
 */
package app.coroutines;

public interface JobState {
    boolean isActive();

    NodeList getList();
}
