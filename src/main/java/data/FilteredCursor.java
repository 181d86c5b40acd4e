/*
 * Shows only the rows of the wrapped cursor that a predicate accepts, using a list of wrapped
 * positions built once in the constructor. Every move method goes through moveToPosition, which
 * keeps the filtered position and the wrapped cursor in step: both before the first row, both
 * after the last, or both on the same kept row.
 */
package data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.google.common.base.Predicate;

import java.util.ArrayList;

/** A cursor showing only the rows of the wrapped cursor that a predicate keeps. */
public final class FilteredCursor extends CursorWrapper {

    /**
     * Filtered position i is wrapped position rows.get(i); if the predicate keeps wrapped rows 1
     * and 4, rows is [1, 4] and getCount is 2.
     */
    public final ArrayList<Integer> rows = new ArrayList<>();
    /**
     * Filtered position: -1 before the first row, rows.size() after the last.
     */
    public int position = -1;

    public FilteredCursor(Cursor cursor, Predicate<Cursor> keep) {
        super(cursor);
        // The predicate sees each wrapped row once, in order, while the wrapped cursor stands on
        // it.
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            if (keep.apply(cursor)) {
                rows.add(cursor.getPosition());
            }
        }
        // The scan leaves the wrapped cursor past its end, so both cursors are reset to before the
        // first row.
        moveToPosition(-1);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean moveToPosition(int position) {
        // Out-of-range positions are clamped to before-first or after-last and return false, as a
        // plain cursor does.
        if (position < 0) {
            this.position = -1;
            getWrappedCursor().moveToPosition(-1);
            return false;
        }
        if (position >= rows.size()) {
            this.position = rows.size();
            // Moving the wrapped cursor past its own end means column reads fail here as well.
            getWrappedCursor().moveToPosition(getWrappedCursor().getCount());
            return false;
        }
        this.position = position;
        // With rows [1, 4], position 1 puts the wrapped cursor on row 4.
        return getWrappedCursor().moveToPosition(rows.get(position));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(rows.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }

    @Override
    public boolean isFirst() {
        return position == 0 && !rows.isEmpty();
    }

    @Override
    public boolean isLast() {
        return position == rows.size() - 1 && !rows.isEmpty();
    }

    @Override
    public boolean isBeforeFirst() {
        // With no kept rows, the cursor is before the first row and after the last at the same
        // time.
        return rows.isEmpty() || position == -1;
    }

    @Override
    public boolean isAfterLast() {
        return rows.isEmpty() || position == rows.size();
    }
}
