package phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.callbacks.ActionCallback;

/**
 * The phone number hint of the onboarding's phone step (wizard.PhoneNumberFragment,
 * whose child it is): it asks Play services for the phone-number hint (request 8, ActionCallback
 * kind 5) and puts the number that the user chooses into the phone step (ActionCallback kind 4).
 * Without Play services, or when the user chooses none, the phone step stays as it is.
 */
public class VerifyPhoneNumberFragment extends Fragment {
    public static final Logger LOG = LoggerFactory.getLogger(VerifyPhoneNumberFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a configuration change the hint is not requested again, so
        // the picker does not open twice.
        if (savedInstanceState == null) {
            Identity.getSignInClient(requireActivity())
                    .getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder().build())
                    .addOnSuccessListener(hint -> new ActionCallback(5, this).accept(hint))
                    .addOnFailureListener(error -> LOG.info("No phone number hint", error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled picker, leaves the phone step unchanged.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            try {
                String number = Identity.getSignInClient(requireActivity()).getPhoneNumberFromIntent(data);
                // requireParentFragment throws unless this fragment is a child of the phone step.
                new ActionCallback(4, requireParentFragment()).accept(number);
            } catch (ApiException e) {
                LOG.info("No phone number chosen", e);
            }
        }
    }
}
