package model;

import java.util.List;

/** Own piece: the contact channels of the PTA (GET ptas/{pta}/contacts). */
public final class ContactList {

    public List<ContactDetail> contacts;
}
