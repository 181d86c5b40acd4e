package no.ralmelin.android.storage

import android.content.ContentResolver
import net.jalvovia.ApiClient
import prefs.DatasetPreferences
import data.GroupsMapper
import data.ProductGroupFetch
import data.RangeFetcher
import deferred.FromCallable
import geography.GeographySnapshot
import logging.LoggerFactory
import app.main2.PtaSyncManager
import reactive.MappedSingle
import reactive.SingleCreate
import scheduling.Scheduler
import wrappers.ErrorWrapper

class ProductGroupRepository(
    val ptaShortName: String,
    val authority: String,
    val ioScheduler: Scheduler,
    val contentResolver: ContentResolver,
    val settings: DatasetPreferences,
    val oldSalesService: ApiClient,
    val ptaAdapter: PtaSyncManager
) {
    val logger = LoggerFactory.getLogger(ProductGroupRepository::class.java)

    fun loadProductGroups(id: Int, zoneConnection: GeographySnapshot) =
        MappedSingle(
            SingleCreate(
                0,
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
            ),
            ErrorWrapper(3, GroupsMapper(this))
        )

    /**
     * Signals that groups were received but none held any products.
     */
    class EmptyProductGroupException :
        Exception("None of the received groups contained products!")

    /**
     * Runs the range fetch on ioScheduler; the callable only executes once subscribed.
     */
    fun fetchGroupsInRange(
        districtId: Int,
        stopId: Int,
        month: Int,
        day: Int
    ) = FromCallable(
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
