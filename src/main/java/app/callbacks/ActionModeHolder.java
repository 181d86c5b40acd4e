package app.callbacks;

/** A screen that runs an action mode and can end it. */
public interface ActionModeHolder {

    /**
     * Nothing is returned, so callers cannot tell whether a mode was running.
     */
    void finishActionMode();
}
