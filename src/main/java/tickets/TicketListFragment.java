package tickets;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Bus;

import bus.BusProvider;

/**
 * Own piece, a shell: the stored-orders list is not in the build; it has only the members that
 * clearing the history and opening an order's details (MultiDialogClickListener kind 3,
 * MultiTaskConsumer kind 2) use.
 */
public class TicketListFragment extends Fragment {
    public final TicketListFragment host = this;
    public final Bus eventRelay = BusProvider.bus;

    /** Hands an order's details on to the list's event relay. */
    public final class DetailsCallback {
        public final TicketListFragment outer = TicketListFragment.this;
    }
}
