package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Own piece: a list adapter whose subclass creates an item view of type V and binds a position to it. */
public abstract class BaseViewAdapter<V extends View> extends BaseAdapter {

    public abstract View createView(ViewGroup parent);

    public abstract View bindView(View view, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView != null ? convertView : createView(parent), position);
    }
}
