/*
 * Backs a list view with the items in a plain list. getView reuses a recycled row or asks the
 * subclass to create one, then has the subclass fill it with the item at that position. Nothing
 * here tells the list view when items changes.
 */
package app.main2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over items; a subclass creates a row view and binds an item to it. */
public abstract class ItemListAdapter extends BaseAdapter {

    public final List items = new ArrayList();

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindView(View view, Object item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(LayoutInflater.from(parent.getContext()), parent);
        bindView(view, getItem(position));
        return view;
    }
}
