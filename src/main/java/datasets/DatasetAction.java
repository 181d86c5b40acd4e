package datasets;

/** The data sets DatasetIntentService downloads; the intent's action is the name. */
public enum DatasetAction {
    /**
     * Renaming a constant changes the intent action the service is started with.
     */
    BASE,
    PRODUCT,
    GEO
}
