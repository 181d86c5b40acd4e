package za;

/**
 * Own piece: the two places of a route as DynamicDescriptionView describes them: each one's name and
 * detail (e.g. its zone); any of them may be null.
 */
public final class GeographySnapshot {

    public String name;
    public String detail;
    public String otherName;
    public String otherDetail;
}
