package model;

import java.util.List;

/** The contact channels of the PTA (GET ptas/{pta}/contacts). */
public final class ContactList {

    /**
     * Stays null unless the response sets it.
     */
    public List<ContactDetail> contacts;
}
