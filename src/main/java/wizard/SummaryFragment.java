package wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.ralmelin.android.activity.TransferActivity;
import no.welvador.android.R;

/**
 * The wizard's last page: shows what was set up (the phone number, name and e-mail);
 * its Next (Finish) starts the app.
 */
public final class SummaryFragment extends WizardFragment {

    public TextView summaryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wizard_summary, container, false);
        summaryView = v.findViewById(R.id.fws_summary);
        // This page has no input to check, so Next is always enabled.
        setNextEnabled(true);
        return v;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // The pager shows this page: the entries of the pages before it are final.
        if (visible && summaryView != null) {
            // Example: "+47 91234567". A missing phone or e-mail shows as empty. The names are
            // joined by a space, so with neither saved there is a lone space.
            summaryView.setText(getString(R.string.wizard_summary,
                    lastPhoneNumber == null ? "" : "+" + lastPhoneNumber.prefix + " " + lastPhoneNumber.number,
                    savedState.getString(NameFragment.WIZARD_SAVED_STATE_FIRST_NAME, "") + " "
                            + savedState.getString(NameFragment.WIZARD_SAVED_STATE_LAST_NAME, ""),
                    profileStore.current() == null || profileStore.current().email == null ? "" : profileStore.current().email));
        }
    }

    /** Starts the app; with a profile taken over from another phone, its tickets may come onto this one. */
    @Override
    public void onNext() {
        navigate(true);
        // navigate(true) runs first. TransferActivity starts only when a profile was created.
        if (profileCreated) {
            startActivity(new Intent(requireContext(), TransferActivity.class));
        }
    }
}
