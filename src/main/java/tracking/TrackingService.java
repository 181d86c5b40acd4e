package tracking;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Own piece: the screens' tracking service; nothing is tracked in this build. */
@Singleton
public final class TrackingService {
    @Inject
    public TrackingService() {
    }
}
