package phone;

import androidx.fragment.app.Fragment;

/**
 * Own piece, a shell: the phone number verification page is not in the build; ActionCallback
 * kind 5 starts the phone number hint from it.
 */
public class VerifyPhoneNumberFragment extends Fragment {
}
