package entities;

/**
 * The kind of a travel card's purse that the app knows: the standard stored-value
 * purse, which the card view shows in its own place. A kind that the app does not know reads as
 * null, and its purse is listed with the others.
 */
public enum PurseType {
    /**
     * The only kind the app knows; every other purse is listed with the rest.
     */
    SVR_STANDARD
}
