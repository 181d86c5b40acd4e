package model;

/** How an ordered ticket is captured; the app picks its tickets up from the server. */
public enum CaptureType {
    /**
     * The only constant; the order request does not send it.
     */
    CAPTURE_PICKUP
}
