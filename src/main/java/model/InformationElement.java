package model;

import java.io.Serializable;

/**
 * An information text of the PTA (GET ptas/{pta}/informationElements). contentType is
 * the MIME type of text; text/vnd.no.fara.url marks a text that is a URL to show.
 */
public final class InformationElement implements Serializable {

    public String id;
    public String title;
    public String text;
    public String contentType;
}
