/*
 * Immutable holder that wraps a single JobState in a final field.
 */
package app.coroutines;

public final class IncompleteState {
    public final JobState state;

    public IncompleteState(JobState jobState) {
        this.state = jobState;
    }
}
