/*
 * Wraps product group and range lookups as RxJava Singles. The work is done by the
 * ProductGroupFetch, GroupsMapper and RangeFetcher helpers, and each is handed this repository for
 * its dependencies. Nothing runs until a Single is subscribed.
 */
package no.ralmelin.android.storage

import android.content.ContentResolver
import net.jalvovia.ApiClient
import prefs.DatasetPreferences
import data.GroupsMapper
import data.ProductGroupFetch
import data.RangeFetcher
import za.GeographySnapshot
import io.reactivex.Scheduler
import io.reactivex.Single
import org.slf4j.LoggerFactory
import app.main2.PtaSyncManager

class ProductGroupRepository(
    val ptaShortName: String,
    val authority: String,
    val ioScheduler: Scheduler,
    val contentResolver: ContentResolver,
    val settings: DatasetPreferences,
    val oldSalesService: ApiClient,
    val ptaSyncManager: PtaSyncManager
) {
    val logger = LoggerFactory.getLogger(ProductGroupRepository::class.java)

    /**
     * A zone value of -1 becomes null, so a snapshot with fromZone -1 and toZone 5 fetches with
     * null and 5. No subscribeOn is applied, so the fetch and the mapping run on the subscriber's
     * thread.
     */
    fun loadProductGroups(id: Int, zoneConnection: GeographySnapshot) =
        Single.fromCallable(
                ProductGroupFetch(
                    this,
                    id,
                    when (zoneConnection.fromZone) {
                        -1 -> null
                        else -> zoneConnection.fromZone
                    },
                    when (zoneConnection.toZone) {
                        -1 -> null
                        else -> zoneConnection.toZone
                    }
                )
            )
            .map(GroupsMapper(this))

    class EmptyProductGroupException :
        Exception("None of the received groups contained products!")

    /**
     * Unlike loadProductGroups, this Single subscribes on ioScheduler, so the range fetch runs
     * there.
     */
    fun fetchGroupsInRange(
        districtId: Int,
        stopId: Int,
        month: Int,
        day: Int
    ) = Single.fromCallable(
        RangeFetcher(
            this,
            districtId,
            stopId,
            month,
            day
        )
    )
        .subscribeOn(ioScheduler)
}
