package app.order;

import androidx.fragment.app.Fragment;

/**
 * Own piece, a shell: the Buy tab's order editor is not in the build (orders are put together in
 * the ticket definition instead); it has only the members the Buy button reads: its order, none.
 */
public class OrderEditFragment extends Fragment {
    public final OrderHolder orderHolder = new OrderHolder();

    public OrderHolder getOrderHolder() {
        return orderHolder;
    }

    /** The order being edited. */
    public static final class OrderHolder {
        public profile.Checkout order;

        public profile.Checkout getOrder() {
            return order;
        }
    }
}
