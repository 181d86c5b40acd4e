package hb

import android.content.ContentResolver
import android.content.Context

/** What the order-history cleanup (purchase.DispatchTask, kind 3 and up) works on: the provider, its authority and a context for resources. */
class OrderHistoryCleaner(val contentResolver: ContentResolver, val authority: String, val contextHolder: ContextHolder) {
    /**
     * Holds only a context, which supplies resources; the provider goes through the resolver.
     */
    class ContextHolder(val context: Context)
}
