package data

import io.reactivex.functions.Function
import model.ProviderUris
import no.ralmelin.android.storage.ProductGroupRepository

/** Passes downloaded product groups on, or fails when groups came but none has products. */
class GroupsMapper(val repository: ProductGroupRepository) : Function<List<ProviderUris>, List<ProviderUris>> {

    override fun apply(groups: List<ProviderUris>): List<ProviderUris> {
        // An empty download passes; only a non-empty list whose every group lacks products fails.
        if (groups.isNotEmpty() && groups.all { it.products.isEmpty() }) {
            throw ProductGroupRepository.EmptyProductGroupException()
        }
        return groups
    }
}
