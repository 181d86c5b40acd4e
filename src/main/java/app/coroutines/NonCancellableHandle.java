/*
 * JobState that is never active and only carries the NodeList it was given. toString falls back to
 * Object's default identity string.
 */
package app.coroutines;

public final class NonCancellableHandle implements JobState {
    public final NodeList list;

    public NonCancellableHandle(NodeList list) {
        this.list = list;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final NodeList getList() {
        return this.list;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
