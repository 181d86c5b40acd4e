package app.ordersummary;

/** A screen that handles the back button itself; true when it did. */
public interface BackPressHandler {

    /**
     * false lets the caller run its own back handling.
     */
    boolean onBackPressed();
}
