package policy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's privacy policy listeners (the started screens); post tells each a status. */
@Singleton
public final class PolicyRegistry {
    /**
     * Copy-on-write, so a listener may register or unregister while post loops; that loop sees the
     * list as it was when it began.
     */
    public final List<PolicyListener> listeners = new CopyOnWriteArrayList<>();

    @Inject
    public PolicyRegistry() {
    }

    public void post(PolicyEvent event) {
        // With no listeners a post does nothing.
        for (PolicyListener listener : listeners) {
            listener.onPolicyStatus(event);
        }
    }
}
