/*
 * Shows a dialog that lists transport types, with an "all transports" entry on top, lets the user
 * toggle types, and returns the chosen types in a SearchOptions. The options come from the
 * arguments and the type names from the default values. Clicks are passed to the adapter, which
 * keeps the selection. When the positive button is pressed, the sorted selection is written into
 * the options and sent to the target fragment's onActivityResult.
 */
package no.priteria.routeplanner.common.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.priteria.routeplanner.common.CommonInfo;
import no.priteria.routeplanner.common.R;
import no.priteria.routeplanner.common.adapter.TransportTypesSelectorAdapter;
import no.priteria.routeplanner.common.data.DataManager;
import no.priteria.routeplanner.common.util.AnalyticsUtil;
import no.priteria.routeplanner.model.DefaultValues;
import no.priteria.routeplanner.model.SearchOptions;

public class TransportSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener, TrackedFragment {

    private SearchOptions searchOptions;
    private TransportTypesSelectorAdapter adapter;
    private List<String> transportTypeNames;

    @Override
    public String getScreenName() {
        return "Transport selector";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // The caller must put SearchOptions under this key. returnResult later writes into this
        // same object.
        searchOptions = (SearchOptions)getArguments().get("SearchOptions");

        DefaultValues defaultValues = DataManager.getInstance().getDefaultValues();
        if (defaultValues != null) {
            transportTypeNames = defaultValues.getTrafficTypeNames();
        } else {
            transportTypeNames = new ArrayList<>();
        }
        // The extra first entry moves each type name to its list position plus one, matching the
        // list view's positions, so onItemClick can look names up directly by position.
        transportTypeNames.add(0, getString(R.string.all_transports));

        adapter = new TransportTypesSelectorAdapter(getContext(), R.layout.view_line_selector, R.id.line_selector_text, transportTypeNames, searchOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        ListView lineSelectorView = new ListView(getContext());
        lineSelectorView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        lineSelectorView.setAdapter(adapter);
        lineSelectorView.setOnItemClickListener(this);

        // Cancel has no listener, so it only dismisses the dialog and leaves the options
        // unchanged.
        builder.setTitle(R.string.choose_transport_types)
                .setView(lineSelectorView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.choose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        returnResult();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "all transports" entry and clears every selection. Any other row
        // toggles that type by name.
        if(position == 0) {
            adapter.clearAll();
        } else {
            String transportType = transportTypeNames.get(position);
            adapter.toggle(transportType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CommonInfo.getInstance().getApplicationFeatures().enableFirebaseAnalytics() && getActivity() != null) {
            AnalyticsUtil.logScreen(getActivity(), this);
        }
    }

    public void returnResult() {
        searchOptions.setTransportTypes(adapter.getSelectedTypes());
        // Sorting makes the stored list independent of the order in which types were clicked.
        Collections.sort(searchOptions.getTransportTypes());
        Intent intent = new Intent();
        intent.putExtra("SearchOptions", searchOptions);
        // The caller must have set a target fragment. Both the request code and the result code
        // are 1.
        getTargetFragment().onActivityResult(1, 1, intent);
    }
}
