/*
 * The base for purchase screens. It inflates the shared purchase layout, looks up its content
 * container and progress bar, and offers helpers to show a child fragment over that content or to
 * finish through the bus.
 */
package purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import no.ralmelin.android.support.bundle.Fragment;
import no.welvador.android.R;

import ui.BaseFragment;

/**
 * Provides a base class for purchase fragments.
 */
public abstract class PurchaseBaseFragment extends BaseFragment {

    public ViewGroup containerView;
    public ProgressBar progressBar;

    /**
     * Adds the given fragment to the child container and hides this fragment's own content.
     */
    public final void showChildFragment(Fragment fragment) {
        // The content is made INVISIBLE rather than GONE, so it keeps its layout space.
        // containerView is set only in onViewCreated, so calling this earlier throws
        // NullPointerException.
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.add(R.id.child_container, fragment, null);
        transaction.commit();

        containerView.setVisibility(View.INVISIBLE);
    }

    public final void closeFragment() {
        finish(bus);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.purchase_fragment, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Overrides must call super before using containerView or progressBar, because they are
        // assigned only here.
        super.onViewCreated(view, savedInstanceState);

        containerView = (ViewGroup) view.findViewById(R.id.self);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        TextView textView = (TextView) view.findViewById(R.id.text);
    }

}
