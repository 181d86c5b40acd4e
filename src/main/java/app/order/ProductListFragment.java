package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.events.ProductDefinitionRequest;
import app.main2.PtaSyncManager;
import app.ui.Refreshable;
import bus.BusProvider;
import model.ProductClass;
import model.PtaInfo;
import no.welvador.android.R;

/**
 * The Buy tab's list of what can be bought, single and period tickets (the product
 * classes); a tap asks the tab to open the ticket definition for that class, with the
 * tab's payment method. Under it, the order history (tickets.TicketListFragment).
 */
public final class ProductListFragment extends Fragment implements Refreshable {
    public ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_product_list, container, false);
        list = page.findViewById(R.id.product_list);
        refresh();
        // The position indexes ProductClass.values(), so the rows in refresh must keep the enum's
        // declared order.
        list.setOnItemClickListener((parent, view, position, id) -> BusProvider.bus.post(
                new ProductDefinitionRequest(ProductClass.values()[position].getId(), definition())));
        return page;
    }

    /**
     * What the ticket definition sells with: the payment method chosen on the Buy tab and the PTA's
     * product medium.
     */
    public Bundle definition() {
        // This must run inside a ProductOrderFragment, or the cast throws.
        ProductOrderFragment tab = (ProductOrderFragment) requireParentFragment();
        Bundle extras = new Bundle();
        int method = tab.paymentSpinner.getSelectedItemPosition();
        // With no payment method chosen, the extra is left out.
        if (method != AdapterView.INVALID_POSITION) {
            extras.putSerializable("extraPaymentMethod", tab.paymentAdapter.getPaymentMethod(method));
        }
        PtaInfo pta = PtaSyncManager.getInstance().getPta();
        // Without a PTA, the product medium is left out.
        if (pta != null) {
            extras.putInt("extraProductMedium", pta.productMedium());
        }
        return extras;
    }

    @Override
    public void refresh() {
        if (list != null) {
            // A new adapter is made on each refresh, so the texts are read again from the current
            // resources.
            list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1,
                    new String[]{getString(R.string.buy_single_ticket), getString(R.string.buy_period_ticket)}));
        }
    }
}
