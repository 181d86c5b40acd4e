package app.main2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter whose rows (views of type T) are made by createView and filled by
 * bindView.
 */
public abstract class SimpleListAdapter<T extends View> extends BaseAdapter {

    public abstract View createView(ViewGroup parent);

    public abstract View bindView(View view, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view that bindView returns is the row shown. convertView is a row that createView
        // made earlier.
        return bindView(convertView != null ? convertView : createView(parent), position);
    }
}
