package app.ordersummary;

/** Own piece: a screen that handles the back button itself; true when it did. */
public interface BackPressHandler {

    boolean onBackPressed();
}
