package model;

import java.util.List;
import policy.PrivacyPolicy;

/** The privacy policies of the PTA (GET ptas/{pta}/privacyPolicies). */
public final class PrivacyPolicies {

    /**
     * Null until set; there is no default list.
     */
    public List<PrivacyPolicy> privacyPolicies;
}
