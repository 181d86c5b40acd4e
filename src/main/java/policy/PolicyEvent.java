package policy;

/** A privacy policy status (e.g. PRIVACY_POLICY_NOT_ACCEPTED) told to the policy listeners. */
public final class PolicyEvent {
    /**
     * The status as posted; the constructor takes any string, null included.
     */
    public final String status;

    public PolicyEvent(String status) {
        this.status = status;
    }

    /**
     * Returns the same value as the public status field.
     */
    public String getStatus() {
        return status;
    }
}
