/*
 * Shows a dialog with a grid of line numbers that the user can toggle, plus an OK button.
 * onCreateDialog reads two serializable HashSet arguments, the line numbers and the current
 * filter, and builds the StopSelectionAdapter from them. onStart then attaches that adapter to the
 * grid. The positive button gets a MultiDialogClickListener of kind 4 that holds this fragment.
 */
package app.stopmonitoring;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import sync.ArgKey;
import app.callbacks.MultiDialogClickListener;
import androidx.fragment.app.DialogFragment;

import bus.BusProvider;

import com.squareup.otto.Bus;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.welvador.android.R;

public final class LineSelectionDialog extends DialogFragment {

    public static final Logger LOG = LoggerFactory.getLogger(LineSelectionDialog.class);
    public static final ArgKey EXTRA_LINE_NUMBERS = new ArgKey("line_numbers", 2);
    public static final ArgKey EXTRA_EXISTING_FILTER = new ArgKey("existing_filter", 2);
    public Bus bus = BusProvider.bus;
    public StopSelectionAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both arguments must be set before the dialog is created, because getSerializableArg
        // throws when either is absent.
        HashSet<String> lineNumbers = getSerializableArg(EXTRA_LINE_NUMBERS);
        HashSet<String> existingFilter = getSerializableArg(EXTRA_EXISTING_FILTER);
        adapter = new StopSelectionAdapter(lineNumbers, existingFilter);
        return new AlertDialog.Builder(requireActivity()).setView(R.layout.dialog_line_selection)
            .setPositiveButton(R.string.ok, new MultiDialogClickListener(4, this))
            .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The grid only exists once the dialog has been shown, which super.onStart does, so it is
        // looked up here rather than in onCreateDialog.
        GridView gridView = (GridView) getDialog().findViewById(R.id.dls_gridview);
        gridView.setAdapter(adapter);
        // The adapter is also the click listener, so a tap toggles that name in the adapter's
        // selected set.
        gridView.setOnItemClickListener(adapter);
    }

    /**
     * Returns the argument with an unchecked cast, so a value of the wrong type fails only where
     * the caller assigns it. A missing bundle or key throws a NullPointerException that names the
     * key.
     */
    public final <T extends Serializable> T getSerializableArg(ArgKey argKey) {
        Bundle arguments = getArguments();
        Serializable serializable = null;
        if (arguments != null) {
            serializable = arguments.getSerializable(argKey.key);
        }
        String key = argKey.key;
        if (serializable != null) {
            return (T) serializable;
        }
        throw new NullPointerException(String.format("Argument '%s' is missing", key));
    }

    /**
     * Wraps a set of line names, storing the given set itself rather than a copy.
     */
    public static final class LineFilter {
        public final Set<String> names;

        public LineFilter(HashSet<String> names) {
            this.names = names;
        }
    }
}
