/*
 * Lists previously searched routes from the provider's named recent_routes view in a
 * CursorAdapter. A QueryHandler runs the query again in the background on every resume. onResume
 * also switches the activity's header back to input mode. A tapped row copies its stop names and
 * ids into the activity's search fields and click listener, then fires the search button's click.
 * Cursor columns are read by position: 1 and 2 are the stop ids, and 3 and 4 the stop names.
 */
package planner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import data.QueryHandler;
import no.ralmelin.android.activity.TravelPlannerActivity;
import no.welvador.android.R;
import provider.ProviderContract;

/**
 * The planner's first page, the routes searched before (provider table recent_routes),
 * the last used first. The header is in search mode here; a tapped route is searched again.
 */
public class RecentRoutesFragment extends ListFragment {
    /**
     * Created in onViewCreated, given a new cursor on each resume, and left without one in
     * onDestroyView.
     */
    private RecentRoutesAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RecentRoutesAdapter(requireContext());
        setListAdapter(adapter);
        setEmptyText(getString(R.string.atp_no_recent_routes));
    }

    @Override
    public void onResume() {
        super.onResume();
        TravelPlannerActivity activity = (TravelPlannerActivity) requireActivity();
        // Back from a route list: the header takes input again.
        for (int id : new int[]{R.id.tt_title, R.id.tt_swap_direction, R.id.tt_search_time, R.id.atp_search_button}) {
            activity.showView(id);
        }
        // The from and to fields become focusable and clickable again, so the user can type or
        // pick stops.
        for (TextView field : new TextView[]{activity.searchFrom, activity.searchTo}) {
            field.setFocusableInTouchMode(true);
            field.setClickable(true);
        }
        // Results arrive in onQueryComplete, and changeCursor closes the previous cursor. The
        // projection's order fixes the positions that bindView and onListItemClick read, and
        // MAX(recent_routes._id) AS _id supplies the _id column that CursorAdapter requires.
        new QueryHandler(activity.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                adapter.changeCursor(cursor);
            }
        }.startQuery(0, Uri.withAppendedPath(ProviderContract.getContentUri("no.welvador.android.provider", "recent_routes"), "named"),
                new String[]{"MAX(recent_routes._id) AS _id", "stopIdFrom", "stopIdTo", "fs.name AS fromName", "ts.name AS toName"},
                null, null, null);
    }

    @Override
    public void onDestroyView() {
        // Releases the current cursor when the view goes, because changeCursor closes the cursor
        // it replaces.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    /** Searches the tapped route again, as if its stops were picked in the fields. */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // getItem returns the adapter's cursor, already moved to the tapped row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        TravelPlannerActivity activity = (TravelPlannerActivity) requireActivity();
        activity.searchFrom.setText(cursor.getString(3), false);
        activity.searchTo.setText(cursor.getString(4), false);
        // The stop ids are set before onClick, so the search uses these stops rather than whatever
        // the fields last had.
        activity.searchClickListener.fromStopId = cursor.getInt(1);
        activity.searchClickListener.toStopId = cursor.getInt(2);
        activity.searchClickListener.onClick(activity.searchButton);
    }

    /** A recent route's row: "From – To". */
    public static final class RecentRoutesAdapter extends CursorAdapter {
        public final Context context;

        public RecentRoutesAdapter(Context context) {
            super(context, null, 0);
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // simple_list_item_1 has a TextView as its root, which bindView relies on when it
            // casts the view.
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        /**
         * Columns 3 and 4 fill the route format string as its from and to names.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(context.getString(R.string.atp_recent_route, cursor.getString(3), cursor.getString(4)));
        }

        /** Stores recent routes in the background. */
        public static final class RecentRouteHandler extends QueryHandler {
            /**
             * Adds nothing to QueryHandler apart from holding the resolver.
             */
            public RecentRouteHandler(ContentResolver resolver) {
                super(resolver);
            }
        }
    }
}
