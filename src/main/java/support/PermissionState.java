package support;

/** Whether the stop picker has asked for the location permission in this process. */
public final class PermissionState {
    /**
     * Static, so it resets only when the process restarts, not with each screen.
     */
    public static boolean requested;

    private PermissionState() {
    }
}
