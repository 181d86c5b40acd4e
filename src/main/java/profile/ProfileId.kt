package profile

/** A mobile profile's id, as the stored login and the sales server give it; equal ids are one profile. */
data class ProfileId(val id: String?)
