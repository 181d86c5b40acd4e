package tracking;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The screens' tracking service; nothing is tracked in this build. */
@Singleton
public final class TrackingService {
    /**
     * No state and no methods; being a singleton, one empty instance is shared by all screens.
     */
    @Inject
    public TrackingService() {
    }
}
