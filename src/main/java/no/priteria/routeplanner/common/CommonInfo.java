/*
 * Process-wide holder of the host app's ApplicationFeatures, reached through one eagerly created
 * instance.
 */
package no.priteria.routeplanner.common;

/**
 * Holds what the route-planner module reads from its host app.
 */
public final class CommonInfo {
    private static final CommonInfo INSTANCE = new CommonInfo();

    private ApplicationFeatures applicationFeatures;

    public static CommonInfo getInstance() {
        return INSTANCE;
    }

    public ApplicationFeatures getApplicationFeatures() {
        return applicationFeatures;
    }

    /**
     * Until this is called the getter returns null; there is no synchronization, so set it before
     * other threads read it.
     */
    public void setApplicationFeatures(ApplicationFeatures applicationFeatures) {
        this.applicationFeatures = applicationFeatures;
    }
}
