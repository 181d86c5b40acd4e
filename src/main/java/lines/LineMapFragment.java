package lines;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;

/**
 * A shell: the line map screen is not in the build; it has only the member that the
 * line-filter menu toggle (PrivacyPolicyDialogRunnable, kind other than 0) uses.
 */
public class LineMapFragment extends Fragment {
    /** The menu item that opens the line filter, shown while lines can be filtered. */
    public MenuItem lineFilterItem;
}
