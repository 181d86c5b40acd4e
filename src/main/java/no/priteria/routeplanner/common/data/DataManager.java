package no.priteria.routeplanner.common.data;

import no.priteria.routeplanner.model.DefaultValues;

/** The planner's default values, kept once the journey server has sent them (null before). */
public final class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    /**
     * Volatile, so a value set on one thread is seen by getters on others.
     */
    private volatile DefaultValues defaultValues;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public DefaultValues getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(DefaultValues defaultValues) {
        this.defaultValues = defaultValues;
    }
}
