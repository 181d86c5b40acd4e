/*
 * Holds the mobile profile fields that an update can change: email, receipt choice and name.
 */
package profile;

/** Body of PUT ptas/{pta}/mobileProfiles/{id}. */
public final class UpdateMobileProfileRequest {

    public String email;
    /**
     * Boxed, so this can stay null instead of defaulting to false.
     */
    public Boolean sendReceipt;
    public String firstName;
    public String lastName;
}
