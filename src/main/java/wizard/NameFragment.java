/*
 * This is the name page of the setup wizard. It inflates a first-name and a last-name field and
 * enables Next whenever the first name changes and has content. On Next, it stores both trimmed
 * names in the wizard's shared savedState under the keys declared here, hides the keyboard and
 * moves forward.
 */
package wizard;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import no.welvador.android.R;

import ui.SimpleTextWatcher;

/**
 * The wizard page for the customer's name. Next needs a first name; the names are kept
 * for the e-mail page, which saves them in the profile.
 */
public final class NameFragment extends WizardFragment {

    /**
     * Later pages read these keys; the summary page reads them with an empty default.
     */
    public static final String WIZARD_SAVED_STATE_FIRST_NAME = "wizard_first_name";
    public static final String WIZARD_SAVED_STATE_LAST_NAME = "wizard_last_name";

    public EditText firstNameInput;
    public EditText lastNameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard_name, container, false);
        firstNameInput = v.findViewById(R.id.fwn_first_name);
        lastNameInput = v.findViewById(R.id.fwn_last_name);
        firstNameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only the first name decides, and whitespace alone does not count: "  " trims to
                // length 0 and turns Next off.
                setNextEnabled(s.toString().trim().length() > 0);
            }
        });
        return v;
    }

    @Override
    public void onNext() {
        savedState.putString(WIZARD_SAVED_STATE_FIRST_NAME, firstNameInput.getText().toString().trim());
        savedState.putString(WIZARD_SAVED_STATE_LAST_NAME, lastNameInput.getText().toString().trim());
        setKeyboardVisible(firstNameInput, false);
        navigate(true);
    }
}
