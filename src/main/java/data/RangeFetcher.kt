package data

import java.util.concurrent.Callable
import model.ProviderUris
import no.ralmelin.android.storage.ProductGroupRepository

/**
 * Downloads the groups of a product class for a zone pair (-1: none) and picks the one
 * with the given group id; fails if it is not among them.
 */
class RangeFetcher(
    val repository: ProductGroupRepository,
    val productClassId: Int,
    val groupId: Int,
    val fromZone: Int,
    val toZone: Int
) : Callable<ProviderUris> {

    override fun call(): ProviderUris {
        // -1 means no zone and becomes null for the request.
        val groups = ProductGroupFetch(repository, productClassId, fromZone.takeIf { it != -1 },
            toZone.takeIf { it != -1 }).call()
        // If the server lists the id more than once, the first group wins.
        val group = groups.firstOrNull { it.groupId == groupId }
            ?: throw NoSuchElementException("No product group $groupId")
        // A group of no zone pair is stored with zone ids -1, as the product data set stores it.
        if (group.fromZone == null) {
            group.fromZone = -1
            group.toZone = -1
        }
        return group
    }
}
