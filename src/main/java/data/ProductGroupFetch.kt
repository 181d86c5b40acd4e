package data

import java.util.concurrent.Callable
import model.Credentials
import model.ProviderUris
import no.ralmelin.android.storage.ProductGroupRepository

/**
 * Downloads the product groups of one product class (and zone pair, if given) for the
 * stored PTA's payment methods and product media, with the stored customer's credentials.
 */
class ProductGroupFetch(
    val repository: ProductGroupRepository,
    val productClassId: Int,
    val fromZone: Int?,
    val toZone: Int?
) : Callable<List<ProviderUris>> {

    @Suppress("UNCHECKED_CAST")
    override fun call(): List<ProviderUris> {
        // The PTA and the profile must both be stored, or the call fails before any request is
        // made.
        val pta = repository.ptaSyncManager.pta ?: throw IllegalStateException("No PTA stored")
        val profile = repository.settings.profileInfo() ?: throw IllegalStateException("No mobile profile stored")
        // The cast is unchecked, so a list of another element type fails only when an element is
        // used.
        return repository.oldSalesService.loadProductGroups(repository.ptaShortName, listOf(productClassId),
            ArrayList(pta.paymentMethods), pta.productMedia, fromZone, toZone,
            Credentials(profile.account, profile.key)) as List<ProviderUris>
    }
}
