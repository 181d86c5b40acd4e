/*
 * Runs one of three content-provider jobs chosen by op and hands the result back to the Callable's
 * caller. Op 0 reads every ticket that is inactive, active or waiting for delayed activation,
 * passes each row through TicketSync.parse and returns all results in one list. Op 1 applies
 * travel document operations for the given products, stamped with the trusted current time. Any
 * other op applies product group update operations. target and argument are cast per op, so
 * callers must pass the pair that matches op.
 */
package app.sync

import android.content.Context
import model.ProviderUris
import model.TicketContract
import no.ralmelin.android.storage.ProductGroupRepository
import no.ralmelin.android.utils.TrustedTime
import operations.TravelDocumentOperations
import model.IdEnum
import model.ProductClass
import product.Products
import java.util.concurrent.Callable

class BatchOperationCallable(
	val op : Int,
	val target : Any?,
	val argument : Any?
) : Callable<Any?> {

	override fun call() : Any? {
		when( op ) {
			0 -> {
				val ticketSync = target as TicketSync
				val context = argument as Context

				val logger = TicketSync.logger
				val projection = arrayOf(
					"_id",
					"orderId",
					"validFrom",
					"validTo",
					"productGroup",
					"status",
					"productClass"
				)
				val selection = "status=? OR status=? OR status=?"
				val arguments = arrayOf(
					TicketContract.Status.INACTIVE.name,
					TicketContract.Status.ACTIVE.name,
					TicketContract.Status.DELAYED_ACTIVATION.name
				)
				val cursor = ticketSync.contentResolver.query( TicketContract.contentUri( ticketSync.authority ), projection, selection, arguments, null )

				val results = ArrayList<Any?>()
				// When the cursor is null, an empty list is returned.
				if( cursor != null ) try {
					val timeFormatter = TrustedTime.formatter
					val idIndex = cursor.getColumnIndex( "_id" )
					val orderIdIndex = cursor.getColumnIndex( "orderId" )
					val validFromIndex = cursor.getColumnIndex( "validFrom" )
					val validToIndex = cursor.getColumnIndex( "validTo" )
					val productGroupIndex = cursor.getColumnIndex( "productGroup" )
					val statusIndex = cursor.getColumnIndex( "status" )
					val productClassIndex = cursor.getColumnIndex( "productClass" )
					var valid = cursor.moveToFirst()
					while( valid ) {

						// The finally block advances the cursor even after a continue, so a
						// skipped row cannot make the loop repeat the same row forever.
						try {
							val packageId = cursor.getInt( idIndex )
							val orderId = cursor.getString( orderIdIndex )
							val productGroup = cursor.getString( productGroupIndex )
							// An unrecognised status name throws IllegalArgumentException outside
							// the inner catches, which ends call() once the cursor has been
							// closed.
							val status = TicketContract.Status.valueOf( cursor.getString( statusIndex ) )
							val productClass = try {
								// If the class id maps to no ProductClass, or the lookup throws
								// IllegalArgumentException, a warning is logged and the row is
								// skipped.
								IdEnum.Lookup.fromId( ProductClass::class.java, cursor.getInt( productClassIndex ) ) ?: throw IllegalArgumentException()
							} catch( e : IllegalArgumentException ) {
								logger.w { "Unknown class, skipping parse()" }
								continue
							}

							val validFrom = try {
								timeFormatter.parseDateTime( cursor.getString( validFromIndex ) )
							} catch( e : NullPointerException ) {
								continue
							} catch( e : Exception ) {
								logger.w( e ) { "While parsing product from, skipping parse()" }
								continue
							}

							val validTo = try {
								timeFormatter.parseDateTime( cursor.getString( validToIndex ) )
							} catch( e : NullPointerException ) {
								continue
							} catch( e : Exception ) {
								logger.w( e ) { "While parsing product to, skipping parse()" }
								continue
							}

							val orderResults = TicketSync.parse(
								context,
								packageId,
								productGroup,
								status,
								orderId,
								validFrom,
								validTo,
								productClass
							)

							// Each row can add several results, and addAll flattens them into the
							// single returned list.
							results.addAll( orderResults )

						} finally {
							valid = cursor.moveToNext()
						}
					}
				} finally {
					cursor.close()
				}
				return results
			}
			1 -> {
				val ticketSync = target as TicketSync
				val products = argument as Products

				val now = TrustedTime.currentDateTime()
				val operations = TravelDocumentOperations.createOperations( ticketSync.ptaShortName, ticketSync.sqlDateFormatter, products, now, null )
				// All operations are applied in one batch, and the same products object is
				// returned.
				ticketSync.contentResolver.applyBatch( ticketSync.authority, operations )

				return products
			}
			else -> {
				val repository = target as ProductGroupRepository
				val productGroups = argument as List<ProviderUris>

				val updateOperations = ProviderUris.ops( productGroups, repository.ptaShortName, false )
				// The ContentProviderResult array from applyBatch is the value returned.
				return repository.contentResolver.applyBatch( repository.authority, updateOperations )
			}
		}
	}

}
