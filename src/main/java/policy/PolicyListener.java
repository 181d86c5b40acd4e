package policy;

/** Told each privacy policy status that the registry posts. */
public interface PolicyListener {
    /**
     * Called on the thread that calls PolicyRegistry.post, once per post.
     */
    void onPolicyStatus(PolicyEvent policyEvent);
}
