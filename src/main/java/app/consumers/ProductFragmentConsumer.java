package app.consumers;

import app.order.OrderEditFragment;
import app.values.CalendarLookupResult;
import no.welvador.android.R;
import app.order.ProductOrderFragment;
import io.reactivex.functions.Consumer;

/**
 * What the Buy tab does with an order's calendar lookup (kind 2, a submitted order):
 * it shows the order in the tab's order editor, whose Buy button opens the order screen
 * (ActionCallback kind 3).
 */
public final class ProductFragmentConsumer implements Consumer<Object> {
    public final int kind;
    public final ProductOrderFragment fragment;

    public ProductFragmentConsumer(int kind, ProductOrderFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object result) {
        // The result must be a CalendarLookupResult; any other type throws ClassCastException
        // here.
        OrderEditFragment editor = OrderEditFragment.newInstance((CalendarLookupResult) result);
        // As the tab swaps its list: at once while resumed, else in its onResume.
        if (fragment.isResumed()) {
            // A transaction committed after the state is saved throws, so it is committed only
            // while the tab is resumed.
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.fb_child_fragment, editor).commit();
            // Tracks which child the tab is showing now.
            fragment.currentFragment = editor;
        } else {
            // A later editor replaces any one still pending.
            fragment.pendingFragment = editor;
        }
    }
}
