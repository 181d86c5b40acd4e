package listeners;

import android.view.View;
import android.widget.AdapterView;

/** A list's item-click listener that hands on the clicked item itself. */
public abstract class ItemClickAdapter implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands on the adapter's item at that position, so subclasses need no index.
        onItemClicked(parent.getItemAtPosition(position));
    }

    public abstract void onItemClicked(Object item);
}
