package model;

/** Own piece: an information text of the PTA (GET ptas/{pta}/informationElements). */
public final class InformationElement {

    public String id;
    public String title;
    public String text;
}
