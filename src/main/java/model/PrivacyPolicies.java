package model;

import java.util.List;
import policy.PrivacyPolicy;

/** Own piece: the privacy policies of the PTA (GET ptas/{pta}/privacyPolicies). */
public final class PrivacyPolicies {

    public List<PrivacyPolicy> privacyPolicies;
}
