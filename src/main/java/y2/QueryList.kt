package y2

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

/** Queries the provider and maps every row of the result; a null cursor gives an empty list. */
fun <T> ContentResolver.queryList(
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?,
    mapper: (Cursor) -> T
): List<T> {
    val result = ArrayList<T>()
    // use closes the cursor even when the mapper throws. A null cursor skips the loop, and the
    // result is empty.
    query(uri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
        while (cursor.moveToNext()) {
            // The mapper sees the cursor on the current row. Moving it there would skip rows.
            result.add(mapper(cursor))
        }
    }
    return result
}
