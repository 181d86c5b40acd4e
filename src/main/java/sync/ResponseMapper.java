package sync;

import java.util.List;

import io.reactivex.functions.Function;
import model.ContactDetail;
import model.ContactList;

/** Takes the list of contact channels out of the contacts reply. */
public final class ResponseMapper implements Function<ContactList, List<ContactDetail>> {

    @Override
    public List<ContactDetail> apply(ContactList reply) {
        // The reply's list is returned as is; a null contacts list stays null, not empty.
        return reply.contacts;
    }
}
