/*
 * When op is 0, a refunded ticket's stored status is set to REFUNDED and a notification broadcast
 * is sent. When op is 1, login preferences, stored cards and the tickets of one product class are
 * cleared, but only if the stored profile does not match the given one. Any other op inserts a
 * checkout row and its product rows in one batch. target and argument are cast to different types
 * in each branch, so callers must pass the pair that matches op.
 */
package app.sync

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.os.Bundle
import android.content.Intent
import androidx.lifecycle.ArgumentsBuilder
import app.main2.CreditCardAdapter
import io.reactivex.functions.Action
import org.slf4j.LoggerFactory
import model.CheckoutTable
import model.CreditCardTable
import model.TicketContract
import no.ralmelin.android.notification.TicketNotificationBroadcastReceiver
import no.welvador.android.R
import notification.TicketNotification
import operations.TravelDocumentOperations
import model.ProductClass
import profile.ProfileId
import provider.ProviderContract
import repository.OrderRepository

/**
 * A target or argument of the wrong type for the chosen op fails with ClassCastException at the
 * first cast.
 */
class BackgroundTask(val op: Int, val target: Any?, val argument: Any?) : Action {

	override fun run() {
		when( op ) {
			0 -> {
				val ticketSync = target as TicketSync
				val ticket = argument as TicketSync.RefundedTicket

				val context = ticketSync.context

				// Update status of the ticket used for the ticket notification to refunded
				val contentValues = ContentValues()
				// Only the status column changes, and every row with that travelDocumentId is
				// updated, so zero or several rows may match.
				contentValues.put( "status", TicketContract.Status.REFUNDED.name )
				ticketSync.contentResolver.update(
					TicketContract.contentUri( ticketSync.authority ),
					contentValues,
					"travelDocumentId = ?",
					arrayOf( ticket.travelDocumentId )
				)

				// Create notification
				val title = context.getString( R.string.notification_title_refunded )
				val message = context.getString( R.string.notification_message_refunded )
				val notification = TicketNotification( Int.MAX_VALUE, title, message, ticket.orderId, ProductClass.STR_SINGLE, System.currentTimeMillis() )

				// The notification is put in as a Serializable under the receiver's key, and the
				// built bundle is then nested in the extras under "wrapped", so the receiver has
				// to unwrap both layers in that order.
				val args = ArgumentsBuilder()
				( args.bundle as Bundle ).putSerializable( TicketNotificationBroadcastReceiver.ticketNotificationKey.key, notification )
				val ticketNotificationBundle = args.build()

				// Issue broadcast
				val ticketNotificationIntent = Intent(
					context,
					TicketNotificationBroadcastReceiver::class.java
				)
					.setAction( "show_ticket_notification" )
					.putExtras(
						Bundle().apply {
							putBundle( "wrapped", ticketNotificationBundle )
						}
					)

				// The intent names the receiver class, so it is delivered only to
				// TicketNotificationBroadcastReceiver.
				context.sendBroadcast( ticketNotificationIntent )
			}
			1 -> {
				val accountCleaner = target as AccountCleaner
				val profileId = argument as ProfileId

				val prefs = accountCleaner.preferences
				val login = prefs.profileInfo()
				// Cleaning runs when nobody is logged in, or when the stored profile id, converted
				// by toProfileId, differs from the given one; matching ids only log a skip.
				if( login == null || profileId != AccountCleaner.toProfileId( login.profileId ) ) {

					val context = prefs.context

					// Remove login details
					prefs.preferences.edit()
						.remove( "ProfileId" )
						.remove( context.getString( no.welvador.android.R.string.pref_email_email ) )
						.remove( "Phone" )
						.remove( "Username" )
						.remove( "Password" )
						.remove( context.getString(no.welvador.android.R.string.pref_payment_method) )
						.remove( context.getString( R.string.pref_email_bool ) )
						.remove( "Active" )
						.remove( "DatasetsLastChecked" )
						.remove( context.getString( R.string.pref_activation_ticket_delayed ) )
						.apply()

					CreditCardAdapter.deleteAllCards()
					accountCleaner.contentResolver.delete(
						CreditCardTable.contentUri( "no.welvador.android.provider" ),
						null,
						null
					)

					CreditCardAdapter.deleteAllCards()
					// Collects the orderId of each ticket row that matches the product class
					// filter, so that those tickets can be deleted by order below.
					val results = accountCleaner.contentResolver.query(
						TicketContract.contentUri( "no.welvador.android.provider" ),
						arrayOf( "orderId" ),
						"productClass=?",
						arrayOf( 14.toString() ),
						null
					)
					val logger = TravelDocumentOperations.logger
					val orders = if( results == null ) {
						logger.d { "Cursor null" }
						// A null cursor, or no matching rows, ends run() early and skips the
						// ticket deletion; the preferences and cards have already been removed by
						// then.
						return
					} else {
						val arrayList =
							ArrayList<String>( results.count )
						val col = results.getColumnIndexOrThrow( "orderId" )
						var valid = results.moveToFirst()
						while( valid ) {
							arrayList += results.getString( col )
							valid = results.moveToNext()
						}
						results.close()
						arrayList
					}.toTypedArray()
					if( orders.size < 1 ) {
						logger.d { "hasItemizedTravels but selected orders == 0" }
						return
					}

					CreditCardAdapter.deleteAllCards()
					val ordersCount = orders.size
					// One placeholder is built per order, so three orders give "orderId IN
					// (?,?,?)" with the ids bound as arguments; the list cannot be empty here
					// because of the size check.
					accountCleaner.contentResolver.delete(
						TicketContract.contentUri( "no.welvador.android.provider" ),
						"orderId IN ${
							StringBuilder().append( "(" ).apply {
								for( i in 0 until ordersCount ) {
									if( i > 0 ) append( "," )
									append( "?" )
								}
							}.append( ")" ).toString()
						}",
						orders
					)

					logger.d { "Finished cleaning up data" }

				}
				else LoggerFactory.getLogger( AccountCleaner::class.java ).d { "Skipping cleaning up data, IDs match" }
			}
			else ->{
				val orderRepository = target as OrderRepository
				val checkoutInsert = argument as OrderRepository.CheckoutInsert
				val uri = OrderRepository.uri
				val authority = orderRepository.authority
				val ptaShortName = orderRepository.ptaShortName
				val sqlDateFormatter = orderRepository.sqlDateFormatter

				// The checkout insert must stay at index 0, because every product insert
				// back-references its result.
				val installOperations = arrayListOf(
					ContentProviderOperation.newInsert(
						CheckoutTable.contentUri(
							authority
						)
					)
						.withValues(
							ContentValues().apply {
								put( "pta", ptaShortName )
								put( "orderDate", sqlDateFormatter.print( checkoutInsert.orderDate ) )
								put( "paymentMethod", checkoutInsert.paymentMethod )
								put( "productMedium", checkoutInsert.productMedium )
								put( "productGroup", checkoutInsert.productGroup )
								// The stop and zone columns are written only when ticketParts is
								// present; otherwise they are left out of the insert.
								checkoutInsert.ticketParts?.let { ticketParts ->

									put( "fromStop", ticketParts.fromStop )
									put( "toStop", ticketParts.toStop )
									put( "fromZone", ticketParts.fromZone )
									put( "toZone", ticketParts.toZone )

								}
								put( "validDuration", checkoutInsert.validDuration )
								put( "productClassId", checkoutInsert.productClassId )
								put( "productGroupId", checkoutInsert.productGroupId )
								put( "hasIncludedProducts", false )
							}
						)
						.build()
				)
				// Products whose count is 0 or less get no row, so counts of 2, 0 and 1 produce
				// two product inserts after the checkout insert.
				checkoutInsert.products
					.filter { counted -> counted.count > 0 }
					.map { countedProduct ->
						ContentValues().apply {
							put(
								"productId",
								countedProduct.id
							)
							put( "name", countedProduct.name )
							put( "count", countedProduct.count )
						}
					}
					.mapTo( installOperations ) { value ->
						val orderProductInsert = ProviderContract.tableUri(
							authority, "OrderProductTable"
						)
						// orderId is set to the id parsed from operation 0's result URI, which
						// links each product row to the new checkout.
						ContentProviderOperation.newInsert( orderProductInsert )
							.withValueBackReference( "orderId", 0 )
							.withValues( value )
							.build()
					}
				orderRepository.contentResolver.applyBatch( authority, installOperations )
			}
		}
	}

}
