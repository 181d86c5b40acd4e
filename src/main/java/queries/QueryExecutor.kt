package queries

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

/** Runs provider queries (ActionCallback kind 2). */
class QueryExecutor(private val resolver: ContentResolver) {
    /** One query of the provider. */
    class Query(val uri: Uri, val projection: Array<String>?, val selection: String?, val args: Array<String>?, val sortOrder: String?)

    /**
     * May return null, for example when the provider can't be reached. The caller must close any
     * cursor returned.
     */
    fun execute(query: Query): Cursor? = resolver.query(query.uri, query.projection, query.selection, query.args, query.sortOrder)
}
