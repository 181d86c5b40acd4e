package policy;

/** Own piece: told each privacy policy status that the registry posts. */
public interface PolicyListener {
    void onPolicyStatus(PolicyEvent policyEvent);
}
